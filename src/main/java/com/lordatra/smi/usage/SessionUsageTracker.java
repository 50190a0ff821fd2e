/*
 * Keeps usage totals (accumulated seconds, stored seconds and a count of short durations) plus
 * three strings held by a UsageLog, and writes each to PrefsStore so it survives a restart. The
 * constructor reloads whatever values already exist under their keys. recordDuration and
 * trackDuration convert a millisecond duration to whole seconds and route it to one of three
 * private updaters. The log strings change only while the ConnectionState flag is set, and reset
 * clears everything only under that same flag. Every preference key is rebuilt on each use by
 * decode from a fixed offset and length.
 */
package com.lordatra.smi.usage;

import com.lordatra.smi.ContextProvider;
import com.lordatra.smi.report.ConnectionState;
import com.lordatra.smi.session.ClientContext;
import com.lordatra.smi.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionUsageTracker {

    private static int decodeCursor;
    private static int decodeCursorAlt = 1;
    private static long decodeKey = 7258152745209662741L;
    private static char[] decodeTable = new char[167];

    /**
     * Created in the constructor and replaced only by reset; the getters and toJson dereference it
     * without a null check.
     */
    private UsageLog session;
    private volatile int count = 0;
    private volatile long accumulatedSeconds;
    private volatile long storedSeconds;

    public SessionUsageTracker() {
        // Each total is loaded only while it is still zero and its key exists; otherwise it keeps
        // its field default.
        if (0 == accumulatedSeconds && PrefsStore.contains(decode(0, 30, '\0').intern())) {
            accumulatedSeconds = PrefsStore.getLong(decode(0, 30, '\0').intern(), 0);
        }

        if (0 == storedSeconds && PrefsStore.contains(decode(30, 30, '\0').intern())) {
            storedSeconds = PrefsStore.getLong(decode(30, 30, '\0').intern(), 0);
        }

        if (count == 0 && PrefsStore.contains(decode(60, 28, '\uf7d0').intern())) {
            count = PrefsStore.getInt(decode(60, 28, '\uf7d0').intern(), 0);
        }

        // Any log string whose key is absent is passed to UsageLog as null.
        if (session == null) {
            String events = null;
            if (PrefsStore.contains(decode(88, 26, '\u8bde').intern())) {
                events = PrefsStore.getString(decode(88, 26, '\u8bde').intern(), null);
            }

            String timestamps = null;
            if (PrefsStore.contains(decode(114, 26, '\0').intern())) {
                timestamps = PrefsStore.getString(decode(114, 26, '\0').intern(), null);
            }

            String hours = null;
            if (PrefsStore.contains(decode(140, 27, '\ubd72').intern())) {
                hours = PrefsStore.getString(decode(140, 27, '\ubd72').intern(), null);
            }

            session = new UsageLog(events, timestamps, hours);
        }
    }

    /**
     * Non-positive values and any value that UsageReporter.isWithinDay rejects are dropped. An
     * accepted value is always added to the total and persisted, but it reaches the events and
     * hours strings only under the connection flag.
     */
    private void addAccumulatedSeconds(int seconds) {
        if (seconds <= 0) {
            return;
        }

        UsageReporter.getInstance();
        if (!UsageReporter.isWithinDay(seconds)) {
            return;
        }

        accumulatedSeconds += seconds;
        PrefsStore.putLong(decode(0, 30, '\0').intern(), accumulatedSeconds);

        if (ConnectionState.getInstance().getFlag()) {
            session.addEvent(seconds);
            PrefsStore.putString(decode(88, 26, '\u8bde').intern(), session.getEvents());
            PrefsStore.putString(decode(140, 27, '\ubd72').intern(), session.getHours());

        }
    }

    /**
     * The count is persisted after every increment, so a restart resumes from the last value.
     */
    private void incrementCount() {
        count++;
        PrefsStore.putInt(decode(60, 28, '\uf7d0').intern(), count);
    }

    /**
     * The total is updated and persisted whatever the flag; only the timestamps string depends on
     * it.
     */
    private void recordStoredSeconds(int seconds) {
        if (seconds <= 0) {
            return;
        }
        storedSeconds += seconds;
        PrefsStore.putLong(decode(30, 30, '\0').intern(), storedSeconds);

        if (!ConnectionState.getInstance().getFlag()) return;

        session.addTimestamp(seconds);
        PrefsStore.putString(decode(114, 26, '\0').intern(), session.getTimestamps());
    }

    /**
     * Records a duration given in milliseconds.
     *
     * @param networkPresent when set, the duration goes to the stored seconds
     * @param duration the duration in milliseconds
     */
    protected final void recordDuration(boolean networkPresent, long duration) {
        // Seconds come from integer division, so 1999 ms becomes 1 s and 500 ms becomes 0 s. On
        // the networkPresent path, recordStoredSeconds ignores 0.
        if (duration > 0) {
            if (networkPresent) {
                recordStoredSeconds((int) (duration / 1000));
            } else {
                // A duration below the minimum counts as one short use and adds no time. With a
                // minimum of 5, 4500 ms gives 4 s and the count rises by one.
                if ((duration / 1000) < ClientContext.getMinUsageSeconds()) {
                    incrementCount();
                } else {
                    addAccumulatedSeconds((int) (duration / 1000));
                }
            }
        }
    }

    /**
     * Records a duration given in milliseconds.
     *
     * @param duration the duration in milliseconds
     */
    protected final void trackDuration(long duration) {
        // This routes durations like recordDuration, except that the choice comes from
        // ContextProvider.isEnabled: when it is disabled, the seconds go to the stored total.
        if (duration > 0) {
            if (!ContextProvider.getInstance().isEnabled()) {
                recordStoredSeconds((int) (duration / 1000));
            } else {
                // A duration exactly equal to the minimum is accumulated rather than counted.
                if ((duration / 1000) >= ClientContext.getMinUsageSeconds()) {
                    addAccumulatedSeconds((int) (duration / 1000));
                } else {
                    incrementCount();
                }
            }

        }
    }

    /**
     * When the flag is clear, nothing changes. Otherwise all six keys are removed before the
     * in-memory values are zeroed, so the preferences and the fields end up matching.
     */
    protected final void reset() {
        if (ConnectionState.getInstance().getFlag()) {
            List<String> keys = new ArrayList<>();
            keys.add(decode(88, 26, '\u8bde').intern());
            keys.add(decode(114, 26, '\0').intern());
            keys.add(decode(140, 27, '\ubd72').intern());

            keys.add(decode(0, 30, '\0').intern());
            keys.add(decode(30, 30, '\0').intern());
            keys.add(decode(60, 28, '\uf7d0').intern());
            PrefsStore.removeKeys(keys);

            session = new UsageLog();
            count = 0;
            accumulatedSeconds = 0;
            storedSeconds = 0;
        }
    }

    /**
     * Returns the timestamps string of the log, the one filled by recordStoredSeconds.
     */
    public final String getToken() {
        return session.getTimestamps();
    }

    public final int getCount() {
        return count;
    }

    public final long getAccumulatedSeconds() {
        return accumulatedSeconds;
    }

    /**
     * Returns the events string of the log, the one filled by addAccumulatedSeconds.
     */
    public final String getSessionKey() {
        return session.getEvents();
    }

    public final JSONObject toJson() throws JSONException {
        return session.toJson();
    }

    // Decodes a string stored in the XOR-encoded table.
    private static String decode(int offset, int length, char key) {
        decodeCursorAlt = (decodeCursor + 3) % 128;

        char[] block = new char[length];
        for (int i = 0; i < length; i++) {
            decodeCursorAlt = (decodeCursor + 17) % 128;

            // The char cast keeps only the low 16 bits of decodeKey * i; those bits, the table
            // entry at offset + i and the given key are XORed to produce each character.
            long rotatedKey = decodeKey * i;
            block[i] = (char) (decodeTable[offset + i] ^ rotatedKey ^ key);
            decodeCursor = (decodeCursorAlt + 65) % 128;
        }
        return new String(block);
    }
}
