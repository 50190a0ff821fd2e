/*
 * Keeps three growing text lists of events, timestamps and hours of day, with each entry followed
 * by the same separator string that decrypt returns for one fixed set of arguments. Each addEvent
 * call appends one entry to the events list and one to the hours list. The hour is taken from the
 * current time moved back by the session timeout. toJson splits the events and hours lists and
 * stores them as integer arrays under two keys. Timestamps are kept apart and are only read
 * through getTimestamps. The mutators and toJson lock on the instance, while the getters read
 * without locking.
 */
package com.lordatra.smi.usage;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import com.strings.cipher.CharArrayMixer;
import com.lordatra.smi.session.SessionState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects events, timestamps and hours of day as separator-terminated lists.
 */
public final class UsageLog 
{
	private volatile StringBuilder events;

	private volatile StringBuilder timestamps;

	private volatile StringBuilder hours;

	/**
	 * Static values XORed into every char that decrypt produces; keyChar and keyInt start at zero.
	 */
	private static char keyChar = (char) 0;
    private static long keySeed = -5463723170741390907L;
    private static int keyInt = 0;

	public UsageLog() 
	{
		events = new StringBuilder();
		timestamps = new StringBuilder();
		hours = new StringBuilder();
	}

	/**
	 * A null or empty argument gives an empty builder; any other text is kept as is, so it should
	 * already be in the separator-terminated form that splitList expects.
	 */
	public UsageLog(final String events, final String timestamps, final String hours) 
	{
        if(events == null || events.isEmpty()) {
            this.events = new StringBuilder();
        } else {
            this.events = new StringBuilder(events);
        }
        if(timestamps == null || timestamps.isEmpty()) {
            this.timestamps = new StringBuilder();
        } else {
            this.timestamps = new StringBuilder(timestamps);
        }
        if(hours == null || hours.isEmpty()) {
            this.hours = new StringBuilder();
        } else {
            this.hours = new StringBuilder(hours);
        }
    }

	/**
	 * Builds the JSON form of the recorded hours and events, or returns null when either list is empty.
	 */
	protected final synchronized JSONObject toJson() throws JSONException 
	{
        final String eventsTxt = events.toString();
        final String hoursTxt = hours.toString();
        // Both events and hours must be non-empty; if either list is empty the method returns null
        // instead of an object with empty arrays.
        if(eventsTxt != null && eventsTxt.length() > 0 && hoursTxt != null && hoursTxt.length() > 0)
        {
            final JSONObject obj = new JSONObject();
            final JSONArray jsonhours = new JSONArray();
            final JSONArray jsonevents = new JSONArray();
            // Entries 3 and 14, each followed by the separator, split to ["3", "14"];
            // Integer.valueOf throws NumberFormatException on any entry that is not an integer.
            final String[] harr = splitList(hoursTxt);
            for(int j = harr.length, i = 0; i < j; i++)
                jsonhours.put(Integer.valueOf(harr[i]));
            final String[] earr = splitList(eventsTxt);
            for(int l = earr.length, k = 0; k < l; k++)
                jsonevents.put(Integer.valueOf(earr[k]));
            // Both JSON keys come from decrypt, so the hours array and the events array sit under
            // two fixed names.
            obj.put(decrypt(0, "", '\u461c', "", "").intern(), jsonhours);
            obj.put(decrypt(0, "", '\u2444', "", "").intern(), jsonevents);
            // Decoded values are not used.
            decrypt(1435496672, "", '\0', "", "").intern();
            decrypt(377897529, "", '\u8f92', "", "").intern();
            return obj;
        }
        // Decoded values are not used.
        decrypt(1435496672, "", '\0', "", "").intern();
        decrypt(-741900902, "", '\0', "", "").intern();
        return null;
    }

	protected final synchronized void addTimestamp(final long timestamp)
    {
        // Appends the value plus the separator; unlike addEvent, this adds no matching hour entry.
        timestamps.append((new StringBuilder()).append(timestamp).append(decrypt(1693863834, "", '\ud223', "", "").intern()).toString());
    }

	protected final String getTimestamps() 
	{
		return timestamps.toString();
	}

	protected final synchronized void addEvent(final long event)
    {
        events.append((new StringBuilder()).append(event).append(decrypt(1693863834, "", '\ud223', "", "").intern()).toString());
        // Uses the default time zone; at 10:05 with a timeout of 600000 ms the time read is 09:55,
        // which gives hour 9 (range 0 to 23).
        final Calendar calendar = new GregorianCalendar();
        final long offset = SessionState.getInstance().getTimeout();
        calendar.setTimeInMillis(System.currentTimeMillis() - offset);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Decoded values are not used.
        decrypt(1435496672, "", '\0', "", "").intern();
        decrypt(1679022367, "", '\ucb88', "", "").intern();
        // Appended in the same locked call as the event, so the i-th hour belongs to the i-th
        // event.
        hours.append((new StringBuilder()).append(hour).append(decrypt(1693863834, "", '\ud223', "", "").intern()).toString());
    }

	protected final String getHours() 
	{
		return hours.toString();
	}

	protected final String getEvents() 
	{
		return events.toString();
	}

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decrypt(int shift, String input, char mask, String key, String state)
    {
        char[] stateChars = state != null ? state.toCharArray() : null;
        char[] keyChars = key != null ? key.toCharArray() : null;
        char[] inputChars = input != null ? input.toCharArray() : null;
        char[] mixKey = keyChars.clone();
        char[] mixState = stateChars.clone();
        mixKey[0] = (char) (mask ^ mixKey[0]);
        mixState[2] += (char) shift;
        int length = inputChars.length;
        char[] result = new char[length];
        // For each position, CharArrayMixer.mix updates the key and state copies, then the input
        // char is XORed with key char (i + 3) % 4 and with the three static key values.
        for(int i = 0; i < length; i++) {
            CharArrayMixer.mix(mixKey, mixState, i);
            result[i] = (char) (int) (inputChars[i] ^ mixKey[(i + 3) % 4] ^ keySeed ^ keyInt ^ keyChar);
        }
        return new String(result);
    }

    /**
     * Drops the trailing separator and splits the list on the separator.
     */
    private static String[] splitList(String arr1) {
    	StringBuilder builder = new StringBuilder(arr1);
    	// Removes the single char at the last occurrence of the separator; a list without the
    	// separator makes lastIndexOf return -1, and deleteCharAt then throws.
    	builder.deleteCharAt(builder.lastIndexOf(decrypt(1693863834, "", '\ud223', "", "").intern()));
    	String fullStr = builder.toString();
    	// TextUtils.split returns an empty array when the remaining text is empty, which happens
    	// when the list held only a separator.
    	return TextUtils.split(fullStr, decrypt(1693863834, "", '\ud223', "", "").intern());
    }
}
