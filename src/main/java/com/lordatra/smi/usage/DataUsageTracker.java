/*
 * Keeps two static byte totals, chosen by a boolean flag, and saves each under its own PrefsStore
 * key. The constructor loads saved totals, update and refresh pass through accumulate, which adds
 * the growth of TrafficCounter's total to one of them, and getUsageMb reports megabytes. Every key
 * string comes from decode, so initTable must have filled table and key first.
 */
package com.lordatra.smi.usage;

import com.lordatra.smi.ContextProvider;
import com.lordatra.smi.nio.TrafficCounter;
import com.lordatra.smi.session.ClientContext;
import com.lordatra.smi.util.PrefsStore;

public final class DataUsageTracker {
    private static char[] table;
    private static long key;

    static {
        initTable();
    }

    private static volatile long pSK = 0;
    private static volatile long pUS = 0;
    /**
     * Last TrafficCounter reading seen by accumulate; it starts at 0, so the first call counts the
     * whole current counter as delta.
     */
    private static volatile long pLT = 0;

    static void initTable() {
        key = 2416589641296063675L;
        table = new char[277];
    }

    // Decodes an obfuscated string stored in the character table.
    private static String decode(int offset, int length, char mask) {
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            // Each output char is the table char XOR index times key XOR mask, cut to 16 bits by
            // the cast; offset plus length must stay within the 277 entries.
            out[i] = (char) (table[offset + i] ^ (i * key) ^ mask);
        }
        return new String(out);
    }

    public DataUsageTracker() {
        initTotals();
    }

    private void initTotals() {
        // Loads only while both totals are zero, so a later instance does not overwrite totals
        // already grown in memory.
        if (pSK == 0 && pUS == 0 && ContextProvider.getInstance().getContext() != null) {
            if (PrefsStore.contains(decode(0, 13, '\ud660').intern())) {
                pUS = PrefsStore.getLong(decode(0, 13, '\ud660').intern(), 0);
            }

            if (!PrefsStore.contains(decode(13, 13, '\0').intern()))
                return;

            pSK = PrefsStore.getLong(decode(13, 13, '\0').intern(), 0);
            return;
        }
        decode(26, 14, '\0').intern();
        decode(40, 54, '\0').intern();
        decode(94, 21, '\0').intern();
    }

    public static void update(boolean viaCarrier) {
        try {
            if (ClientContext.isConnected()) {
                decode(26, 14, '\0').intern();
                decode(198, 17, '\u9913').intern();
                return;
            }
            // Accumulates only while not connected, and inverts the flag, so true here adds to
            // pSK; refresh passes it unchanged.
            accumulate(!viaCarrier);
        } catch (Exception e) {
            decode(26, 14, '\0').intern();
            decode(215, 38, '\0').intern();
        }
    }

    private static void accumulate(boolean viaCarrier) {
        long v = TrafficCounter.getTotalBytes();
        // Example: pLT 1000 and a reading of 1500 give delta 500; a reading below pLT adds nothing
        // but still resets pLT to it.
        long delta = v - pLT;
        if (delta > 0) {
            String k;
            long now;
            if (viaCarrier) {
                pUS += delta;
                k = decode(0, 13, '\ud660').intern();
                now = pUS;
            } else {
                pSK += delta;
                k = decode(13, 13, '\0').intern();
                now = pSK;
            }
            store(k, now);
        }
        pLT = v;
    }

    private static void store(String k, long v) {
        // Writes only positive totals and only with a context, otherwise the in-memory total runs
        // ahead of the saved one.
        if (v > 0) {
            if (ContextProvider.getInstance().getContext() == null) {
                decode(26, 14, '\0').intern();
                decode(138, 51, '\ucd4e').intern();
                return;
            }
            PrefsStore.putLong(k, v);
            decode(26, 14, '\0').intern();
            decode(189, 2, '\0').intern();
            decode(191, 7, '\0').intern();
        } else {
            decode(26, 14, '\0').intern();
            decode(115, 23, '\0').intern();
        }
    }

    public static long getUsageMb() {
        long bytes = pSK + pUS;
        long v = TrafficCounter.getTotalBytes();
        // Takes the larger value, then divides by 1048576: 3145728 bytes give 3, and under one
        // megabyte gives 0.
        bytes = v >= bytes ? v : bytes;
        bytes = bytes > 0 ? (bytes / (1024L * 1024L)) : bytes;
        return bytes;
    }

    public static void refresh(boolean viaCarrier) {
        accumulate(viaCarrier);
    }

    public static void logState() {
        decode(26, 14, '\0').intern();
        decode(253, 24, '\u613d').intern();
    }

    private int hashCodeOfSuper() {
        return super.hashCode();
    }
}
