/*
 * Keeps persisted usage counters in PrefsStore: two running totals in seconds (daily and monthly),
 * session and launch counts, and two UsageLog objects (daily and monthly), each built from three
 * stored strings. The constructor reloads all of them from PrefsStore. recordUsage and recordTime
 * turn a duration in milliseconds into whole seconds and pass it to one of four private add
 * methods, chosen by visibility, ContextProvider activity or ClientContext settings. Each add
 * method writes its new value back to PrefsStore straight away. Log updates and reset only happen
 * while ConnectionState's flag is set. Every PrefsStore key comes from decryptString.
 */
package com.lordatra.smi.usage;

import com.lordatra.smi.ContextProvider;
import com.lordatra.smi.report.ConnectionState;
import com.lordatra.smi.session.ClientContext;
import com.lordatra.smi.util.PrefsStore;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UsageTracker maintains counters for daily and monthly usage as well as launch counts.
 */
public final class UsageTracker {

    /**
     * Running total in seconds, stored under one key that addTotalTime and addDailyTime both
     * write; reset leaves it unchanged.
     */
    private volatile long dailyUsage;
    /**
     * Running total in seconds, stored under one key that addMonthlyTime and addMonthlyOnlyTime
     * both write; reset leaves it unchanged.
     */
    private volatile long monthlyUsage;
    /**
     * Goes up only in recordTime's short-duration branch, and only when ClientContext is disabled
     * and the flag is set; reset sets it back to zero.
     */
    private volatile int launchCount = 0;
    /**
     * Goes up through incrementSessionCount, which both record methods call for durations below
     * the session threshold.
     */
    private volatile int sessionCount = 0;

    /**
     * Gets events and hours from addDailyTime and timestamps from addMonthlyOnlyTime; reset
     * replaces it with an empty log.
     */
    private UsageLog dailyStore;
    /**
     * Gets events and hours from addTotalTime and timestamps from addMonthlyTime.
     */
    private UsageLog monthlyStore;

    /**
     * Used only inside decryptString, where each result is cast to char, so only the low 16 bits
     * of each mixed value remain.
     */
    private static long xorKey = -5900318184049818406L;

    /**
     * Source characters for decryptString; callers pass ranges inside 0 to 863, for example pos
     * 838 with length 25 ends exactly at 863.
     */
    private static char[] stringTable;
    /**
     * Shared static state that decryptString advances once per loop pass; flowCounter starts at 0.
     */
    private static int flowCounter, flowState = 1;

    static {
        try {
            // Reads the 1726 bytes as 863 big-endian two-byte chars, which is ByteBuffer's default
            // order.
            char[] buffer = new char[863];
            ByteBuffer.wrap(new byte[1726]).asCharBuffer().get(buffer, 0, 863);
            stringTable = buffer;
        } catch (Throwable runtimeException) {
            // Rethrows the failure as it is rather than wrapping it, so class initialization fails
            // with the original throwable.
            throw rethrow(runtimeException);
        }
    }

    /**
     * Decodes a string from stringTable; some callers discard the result.
     */
    private static String decryptString(int pos, int length, char key) {
        // Builds length chars starting at pos, then returns them as a new String; each caller
        // interns the result so that equal keys share one instance.
        char[] result = new char[length];
        int i = 0;
        while (i < length) {
            // flowCounter starts at 0 and grows by 40 (19 then 21) modulo 128 on each pass, so it
            // stays even (0, 40, 80, 120, 32, ...). That makes state odd, so every char is
            // stringTable[pos + i] XOR i*xorKey XOR key, and i advances by one.
            int state = flowCounter + 19;
            flowState = state % 128;
            boolean useXor = (state % 2 != 0);
            if (useXor) {
                result[i] = (char) (stringTable[pos + i] ^ i * xorKey ^ key);
                i++;
            } else {
                result[i] = (char) (stringTable[pos >>> i] - (i + xorKey) - key);
                i += 93;
            }
            int s2 = flowState + 21;
            flowCounter = s2 % 128;
            int s3 = s2 % 2;
        }
        return new String(result);
    }


    /**
     * Each counter is loaded only while it is still zero and its key exists, with 0 as the
     * fallback value. When a key is missing, the field keeps its Java default.
     */
    public UsageTracker() {
        // Restore daily
        if (0 == dailyUsage && PrefsStore.contains(decryptString(0, 32, (char) 8713).intern())) {
            dailyUsage = PrefsStore.getLong(decryptString(0, 32, (char) 8713).intern(), 0);
        }

        if (0 == monthlyUsage && PrefsStore.contains(decryptString(32, 32, (char) 0).intern())) {
            monthlyUsage = PrefsStore.getLong(decryptString(32, 32, (char) 0).intern(), 0);
        }
        if (0 == sessionCount && PrefsStore.contains(decryptString(64, 42, (char) 51255).intern())) {
            sessionCount = PrefsStore.getInt(decryptString(64, 42, (char) 51255).intern(), 0);
        }
        if (0 == launchCount && PrefsStore.contains(decryptString(106, 43, (char) 0).intern())) {
            launchCount = PrefsStore.getInt(decryptString(106, 43, (char) 0).intern(), 0);
        }
        // A log string that is not stored stays null, and the UsageLog constructor receives that
        // null.
        if (null == dailyStore) {
            String events = null;
            if (PrefsStore.contains(decryptString(149, 28, (char) 0).intern()))
                events = PrefsStore.getString(decryptString(149, 28, (char) 0).intern(), null);

            String timestamps = null;
            if (PrefsStore.contains(decryptString(177, 28, (char) 5284).intern()))
                timestamps = PrefsStore.getString(decryptString(177, 28, (char) 5284).intern(), null);

            String hours = null;
            if (PrefsStore.contains(decryptString(205, 25, (char) 0).intern()))
                hours = PrefsStore.getString(decryptString(205, 25, (char) 0).intern(), null);
            dailyStore = new UsageLog(events, timestamps, hours);
        } else {
            // Both strings are built here and then discarded.
            decryptString(230, 20, (char) 25992).intern();
            decryptString(250, 44, (char) 46485).intern();
        }
        if (null == monthlyStore) {
            String events = null;
            if (PrefsStore.contains(decryptString(294, 29, (char) 8381).intern()))
                events = PrefsStore.getString(decryptString(294, 29, (char) 8381).intern(), null);

            String timestamps = null;
            if (PrefsStore.contains(decryptString(323, 29, (char) 55300).intern()))
                timestamps = PrefsStore.getString(decryptString(323, 29, (char) 55300).intern(), null);

            String hours = null;
            if (PrefsStore.contains(decryptString(352, 26, (char) 18821).intern()))
                hours = PrefsStore.getString(decryptString(352, 26, (char) 18821).intern(), null);
            // Built in the same way as the daily log, from events, timestamps and hours keys of
            // its own.
            monthlyStore = new UsageLog(events, timestamps, hours);
        } else {
            decryptString(230, 20, (char) 25992).intern();
            decryptString(378, 48, (char) 24348).intern();
        }

    }

    /**
     * Add to the monthly total and, when the flag is set, to the monthly log's timestamps.
     *
     * @param duration in seconds
     */
    private void addMonthlyTime(int duration) {
        // Zero or negative seconds are ignored. For example, a 999 ms duration becomes 0 seconds
        // and ends here.
        if (duration <= 0) return;
        monthlyUsage += duration;
        PrefsStore.putLong(decryptString(32, 32, (char) 0).intern(), monthlyUsage);
        decryptString(230, 20, (char) 25992).intern();
        decryptString(726, 28, (char) 0).intern();

        // The total is stored whatever the flag says; only the log timestamp depends on it.
        if (ConnectionState.getInstance().getFlag()) {
            monthlyStore.addTimestamp(duration);
            PrefsStore.putString(decryptString(323, 29, (char) 55300).intern(), monthlyStore.getTimestamps());

            decryptString(230, 20, (char) 25992).intern();
            decryptString(754, 28, (char) 45258).intern();
            // The return value is discarded; the stored copy was already taken on the putString
            // line.
            monthlyStore.getTimestamps();

        }
    }

    /**
     * Increment and store the session count.
     */
    private void incrementSessionCount() {
        // No flag check: the count goes up and is stored every time this runs.
        sessionCount++;
        PrefsStore.putInt(decryptString(64, 42, (char) 51255).intern(),
                sessionCount);
        decryptString(230, 20, (char) 25992).intern();
        decryptString(523, 35, (char) 43977).intern();

    }

    /**
     * Add time to the day's total and, when the flag is set, to the monthly log.
     *
     * @param duration in seconds.
     */
    private void addTotalTime(int duration) {
        // Both the duration and UsageReporter's isWithinDay must pass; otherwise nothing changes,
        // not even the total.
        if (duration > 0 && UsageReporter.getInstance().isWithinDay(duration)) {
            dailyUsage += duration;
            PrefsStore.putLong(decryptString(0, 32, (char) 8713).intern(), dailyUsage);
            decryptString(230, 20, (char) 25992).intern();
            decryptString(782, 28, (char) 0).intern();
            if (ConnectionState.getInstance().getFlag()) {
                // Adds to the monthly log even though the total updated above is the daily one.
                monthlyStore.addEvent(duration);
                PrefsStore.putString(decryptString(294, 29, (char) 8381).intern(), monthlyStore.getEvents());
                PrefsStore.putString(decryptString(352, 26, (char) 18821).intern(), monthlyStore.getHours());

                decryptString(230, 20, (char) 25992).intern();
                decryptString(810, 28, (char) 0).intern();
                monthlyStore.getEvents();

                decryptString(230, 20, (char) 25992).intern();
                decryptString(838, 25, (char) 0).intern();
                monthlyStore.getHours();
            }
        }
    }

    /**
     * Update the daily total and, when the flag is set, the daily log.
     *
     * @param duration in seconds.
     */
    private void addDailyTime(int duration) {
        // Same gate as addTotalTime, and the same dailyUsage key, but this method writes
        // dailyStore's events and hours instead of monthlyStore's.
        if (duration > 0 && UsageReporter.getInstance().isWithinDay(duration)) {
            dailyUsage += duration;
            PrefsStore.putLong(decryptString(0, 32, (char) 8713).intern(), dailyUsage);
            decryptString(230, 20, (char) 25992).intern();
            decryptString(648, 27, (char) 9109).intern();
            if (ConnectionState.getInstance().getFlag()) {
                dailyStore.addEvent(duration);
                PrefsStore.putString(decryptString(149, 28, (char) 0).intern(), dailyStore.getEvents());
                PrefsStore.putString(decryptString(205, 25, (char) 0).intern(), dailyStore.getHours());

                decryptString(230, 20, (char) 25992).intern();
                decryptString(675, 27, (char) 0).intern();
                dailyStore.getEvents();
                decryptString(230, 20, (char) 25992).intern();
                decryptString(702, 24, (char) 36926).intern();
                dailyStore.getHours();


            }
        }
    }

    /**
     * Add time to the month total and, when the flag is set, to the daily log's timestamps.
     *
     * @param duration time in seconds.
     */
    private void addMonthlyOnlyTime(int duration) {
        // Updates monthlyUsage under the same key as addMonthlyTime, but its log step adds a
        // timestamp to dailyStore.
        if (duration <= 0) return;
        monthlyUsage += duration;
        PrefsStore.putLong(decryptString(32, 32, (char) 0).intern(), monthlyUsage);
        decryptString(230, 20, (char) 25992).intern();
        decryptString(594, 27, (char) 0).intern();
        // When the flag is clear, the monthly total is already stored and the method stops here.
        if (!ConnectionState.getInstance().getFlag()) return;
        dailyStore.addTimestamp(duration);
        PrefsStore.putString(decryptString(177, 28, (char) 5284).intern(), dailyStore.getTimestamps());
        decryptString(230, 20, (char) 25992).intern();
        decryptString(621, 27, (char) 60264).intern();
        dailyStore.getTimestamps();

    }


    /**
     * Record usage.
     *
     * @param duration in milliseconds.
     */
    protected void recordUsage(boolean isVisible, long duration) {
        decryptString(230, 20, (char) 25992).intern();
        decryptString(504, 19, (char) 50122).intern();

        // Zero or negative durations stop here; positive ones go on to integer division, which
        // drops the leftover milliseconds, for example 90500 ms becomes 90 s.
        if (duration <= 0) {
            decryptString(230, 20, (char) 25992).intern();
            decryptString(445, 37, (char) 32243).intern();
            return;
        }
        long seconds = duration / 1000;
        // Visible: addTotalTime when ContextProvider is active, otherwise addMonthlyTime. Not
        // visible: addMonthlyOnlyTime when inactive, otherwise session counting or addDailyTime,
        // decided by the threshold.
        if (isVisible) {
            if (ContextProvider.getInstance().isActive()) {
                addTotalTime((int) seconds);
            } else {
                addMonthlyTime((int) seconds);
            }
        } else if (ContextProvider.getInstance().isActive()) {
            // below the threshold it only counts as a session
            if (seconds < ClientContext.getMinSessionSeconds()) {
                // With a threshold of 5, a 4999 ms duration (4 s) is counted as one session, and
                // no time is added.
                incrementSessionCount();
            } else {
                addDailyTime((int) seconds);
            }
        } else {
            addMonthlyOnlyTime((int) seconds);
        }
    }


    /**
     * Record time; durations below the session threshold only count as a session or launch.
     *
     * @param duration in milliseconds
     */
    protected void recordTime(boolean isVisible, long duration) {
        decryptString(230, 20, (char) 25992).intern();
        decryptString(482, 22, (char) 0).intern();
        // Unlike recordUsage, this routes on ClientContext.isEnabled() instead of ContextProvider
        // activity.
        if (duration > 0) {
            long seconds = duration / 1000;   // convert to seconds
            // Visible time goes to one of the two monthly adders: addMonthlyOnlyTime when enabled,
            // addMonthlyTime when not.
            if (isVisible) {
                if (!ClientContext.isEnabled()) {
                    addMonthlyTime((int) seconds);
                } else {
                    addMonthlyOnlyTime((int) seconds);
                }
            } else {
                // Durations at or above the threshold go to addDailyTime when enabled and to
                // addTotalTime when not.
                if (seconds >= ClientContext.getMinSessionSeconds()) {
                    if (ClientContext.isEnabled())
                        addDailyTime((int) seconds);
                    else
                        addTotalTime((int) seconds);
                } else if (ConnectionState.getInstance().getFlag()) {
                    // Short durations count only while the flag is set; they become a session when
                    // enabled and a launch when not.
                    if (ClientContext.isEnabled()) {
                        incrementSessionCount();
                    } else {
                        // The new count is stored under the launch key at once, like the other
                        // counters.
                        launchCount++;
                        PrefsStore.putInt(decryptString(106, 43, (char) 0).intern(), launchCount);
                        decryptString(230, 20, (char) 25992).intern();
                        decryptString(558, 36, (char) 0).intern();
                    }
                }
            }
        } else {
            decryptString(230, 20, (char) 25992).intern();
            decryptString(445, 37, (char) 32243).intern();

        }
    }

    /**
     * Returns the daily log's timestamps string, which addMonthlyOnlyTime feeds.
     */
    public String getDailyToken() {
        return dailyStore.getTimestamps();
    }

    public long getDailyUsage() {
        return dailyUsage;
    }

    /**
     * Returns the daily log's events string, which addDailyTime feeds.
     */
    public String getDailyLabel() {
        return dailyStore.getEvents();
    }

    /**
     * Passes the JSONException from UsageLog.toJson straight to the caller.
     */
    public JSONObject getDailyJson() throws JSONException {
        return dailyStore.toJson();
    }

    /**
     * Returns the monthly log's timestamps string, which addMonthlyTime feeds.
     */
    public String getMonthlyToken() {
        return monthlyStore.getTimestamps();
    }

    /**
     * Returns the monthly log's events string, which addTotalTime feeds.
     */
    public String getMonthlyLabel() {
        return monthlyStore.getEvents();
    }

    public JSONObject getMonthlyJson() throws JSONException {
        return monthlyStore.toJson();
    }

    public int getSessionCount() {
        return sessionCount;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    protected void reset() {
        // With the flag clear, nothing is removed or reset.
        if (!ConnectionState.getInstance().getFlag()) return;
        final List<String> keys = new ArrayList<String>();
        keys.add(decryptString(149, 28, (char) 0).intern());  // daily events
        keys.add(decryptString(177, 28, (char) 5284).intern());  // daily timestamps
        keys.add(decryptString(294, 29, (char) 8381).intern()); // monthly events
        keys.add(decryptString(323, 29, (char) 55300).intern());  // monthly timestamps
        keys.add(decryptString(205, 25, (char) 0).intern()); // daily hours
        keys.add(decryptString(352, 26, (char) 18821).intern()); // monthly hours
        keys.add(decryptString(64, 42, (char) 51255).intern());    // sessions
        keys.add(decryptString(106, 43, (char) 0).intern());  // launches


        // Removes the six log keys and the session and launch keys in one call; the two usage
        // total keys are not in the list.
        PrefsStore.removeKeys(keys);
        // Fresh empty logs take the place of the ones loaded in the constructor, so later add
        // calls start from nothing.
        dailyStore = new UsageLog();
        monthlyStore = new UsageLog();

        launchCount = 0;
        sessionCount = 0;

    }

    /**
     * The unchecked cast to T is erased at runtime, so the original throwable, checked or not,
     * leaves here without being wrapped; the declared RuntimeException return type only lets
     * callers write "throw rethrow(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable origin) throws T {
        throw (T) origin;
    }
}
