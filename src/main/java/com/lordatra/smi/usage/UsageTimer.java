/*
 * Measures real time elapsed between successive calls and passes each interval to one of two
 * trackers. The last and current timestamps are static, so every instance shares them. recordIdle,
 * tick and recordActive therefore each take the interval since the previous call made through any
 * instance. recordIdle feeds the primary UsageTracker and tick feeds the SessionUsageTracker.
 * recordActive chooses the session tracker when ClientContext reports ready, and the primary
 * tracker otherwise. getMinutes adds the two trackers' totals and divides the sum by 60.
 */
package com.lordatra.smi.usage;

import android.os.SystemClock;

import java.io.UnsupportedEncodingException;

import com.lordatra.smi.session.ClientContext;

public final class UsageTimer 
{
	private UsageTracker primary;

	private SessionUsageTracker secondary;

	private static volatile long last = 0l;

	private static volatile long current = 0l;
	
	private static char[] keyTable;

	private static int keyShift;

	private static boolean charInput;

	private static boolean byteInput;

	public UsageTimer() {
		// Both fields are null on a new instance, so these checks always create fresh trackers.
		if(primary == null) primary = new UsageTracker();
		if(secondary == null) secondary = new SessionUsageTracker();
	}

	static {
		// Sets the flags so that decode reads its key as bytes; last is set to 0 to mark that no
		// interval has been measured yet.
		initKeyTable();
		last = 0l;
		current = 0l;
	}

	/**
	 * Get combined usage in minutes
	 * @return - minutes, or the raw total if it is not positive
	 */
	public final long getMinutes() 
	{
		final long total = primary.getDailyUsage() + secondary.getAccumulatedSeconds();
		// A total that is zero or negative is returned unchanged; a positive total is truncated,
		// so 150 gives 2 and 59 gives 0.
		if(total <= 0L) return total;
		return total / 60L;
	}

	protected final UsageTracker getPrimary() { 
		return primary; } 

	protected final SessionUsageTracker getSecondary() {
		return secondary; }

	protected final void recordIdle(boolean commit) {
		final long time = elapsedSinceLast();
		primary.recordUsage(commit, time);
    }
    
	protected final void tick() {
        	final long time = elapsedSinceLast();
		secondary.trackDuration(time);
    }
    
	protected final void recordActive(boolean suspend) 
    {
        final long time = elapsedSinceLast();
        boolean isReady;
        // Any exception from isReady is treated as not ready, so the interval still goes to the
        // primary tracker.
        try { 
            isReady = ClientContext.isReady();
        } catch(final Exception e) {
            // Decoded values are not used.
            decode(null, null, 127, "").intern();
            decode(null, null, 127, "").intern();
            isReady = false;
        }
        if(isReady) {
            secondary.recordDuration(suspend, time);
        } else {
            primary.recordTime(suspend, time);
        } 
    }
    	
    static void initKeyTable() {
    	byteInput = true;
    	keyTable = new char[] {};
    	keyShift = 194;
    	charInput = true;
	}
	
	/**
	 * Returns milliseconds since the previous call, or 0 on the first call.
	 */
	private static long elapsedSinceLast() 
    {
    	long time = 0l;
    	final long now;
    	// A last of 0 means this is the first call, so the interval is 0 and current is left
    	// unchanged; with last 5000 and now 7500 the call returns 2500.
    	if(0 != last) {
    		now = current = SystemClock.elapsedRealtime();
    		time = now - last;
    	} else {
    		now = SystemClock.elapsedRealtime();
    	}
        // Always updated, so the next call measures from this moment.
        last = now;
        // Decoded values are not used.
        decode(null, null, 127, "").intern();
        decode(null, null, 127, "").intern();
        return time;
    }

    /**
     * Decodes an obfuscated string constant from indices, chars or bytes, depending on the input flags.
     */
    private static String decode(int[] ind, String str, int offset, String key)
    {
        byte[] bytes = null;
        if(key!=null) {
            try {
                // ISO-8859-1 maps each char to one byte; the checked exception is rethrown
                // unwrapped through sneakyThrow.
                bytes = key.getBytes("ISO-8859-1");
            } catch(final UnsupportedEncodingException e) {
                throw UsageTimer.<RuntimeException>sneakyThrow(e);
            }
        }
        char[] chars = null;
        if(str!=null) { chars = str.toCharArray(); }
        final char[] ckeys = keyTable; 
        final int shift = keyShift;
        if(!byteInput) {
            if(!charInput) {
                final int len = ind.length;
                final char[] decoded = new char[len];
                for(int i = 0; i < len; i++)
                    decoded[i] = (char)(ckeys[ind[len-1-i]-offset]-shift);
                return new String(decoded);
            }
            final int len1 = chars.length;
            final char[] decoded1 = new char[len1];
            for(int i = 0; i < len1; i++)
                decoded1[i] = (char)(ckeys[chars[len1-1-i]-offset]-shift);
            return new String(decoded1);
        }
        // Walks the bytes from last to first; each signed byte plus offset indexes keyTable, and
        // keyShift is subtracted from the char found there.
        final int len = bytes.length;
        final char[] decoded = new char[len];
        for(int i = 0; i < len; i++)
            decoded[i] = (char)(ckeys[bytes[len-1-i]+offset]-shift);
        return new String(decoded);
    }

    /**
     * Rethrows a checked exception without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so the checked exception propagates as it is; the
        // RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }
}
