/*
 * Keeps a send deadline on the elapsed-realtime clock for uploading usage data, and arms an
 * AlarmManager alarm that fires the service send intent at that deadline. When flush runs after
 * the deadline, it builds a JSON payload from UsageReporter and posts it to the client host. On
 * HTTP 200 it clears the reporter and moves the deadline one interval ahead. A failed post stores
 * the payload in PrefsStore, marks a send as pending and restarts the interval, and sendStoredData
 * later retries that stored payload. The deadline, pending flag and last time are restored from
 * PrefsStore when an instance is created.
 */
package com.lordatra.smi.usage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.lordatra.smi.ContextProvider;
import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.net.HttpRequester;
import com.lordatra.smi.net.RequestMode;
import com.lordatra.smi.report.SdkStartupThread;
import com.lordatra.smi.session.ClientContext;
import com.lordatra.smi.session.SessionState;
import com.lordatra.smi.session.StreamConfig;
import com.lordatra.smi.util.PrefsStore;

import java.net.HttpURLConnection;

/**
 * Manages scheduling and sending of analytics data to the server.
 *
 * <p>Uses {@link AlarmManager} for scheduling and {@link HttpRequester} for
 * sending.</p>
 */
public final class AnalyticsScheduler {

    /**
     * Fetched lazily from the context the first time scheduleAlarm runs, then reused.
     */
    private AlarmManager alarmManager;
    /**
     * Deadline in SystemClock.elapsedRealtime milliseconds; a value of zero or less makes isDue
     * report false.
     */
    private long scheduledTime;
    /**
     * True while a failed payload is held in PrefsStore; the constructor rebuilds it from whether
     * that key exists.
     */
    private boolean pendingSend;
    /**
     * Wall-clock milliseconds, persisted in PrefsStore; flush sets it to now minus the session
     * interval.
     */
    private long lastTime;

    public AnalyticsScheduler() {
        final StreamConfig config = SessionState.getConfig();
        // Width counts minutes, so a width of 15 gives 15 * 60 * 1000 = 900000 ms.
        final long intervalMs = config.getWidth() * 60 * 1000;

        scheduledTime = SystemClock.elapsedRealtime() + intervalMs;
        pendingSend = PrefsStore.contains(decodeString(33, 20, (char)0x0).intern());
        // A stored deadline overrides the fresh one; scheduleAlarm later pulls it back if it is
        // more than one interval out, since elapsedRealtime restarts at boot.
        scheduledTime = PrefsStore.getLong(decodeString(53, 18, (char)0xc91).intern(), scheduledTime);
        lastTime = PrefsStore.getLong(decodeString(71, 22, (char)0x2fba).intern(), System.currentTimeMillis());

        // The constructor arms the alarm itself, so each new instance replaces any alarm set for
        // the same intent.
        scheduleAlarm();
    }

    /**
     * Ignores null or empty input, which is how flush queues nothing when it failed before a
     * payload existed. Otherwise it saves the payload under the key sendStoredData reads, clears
     * the reporter so its data is not built again, and restarts the interval.
     */
    private void queueData(String value) {
        if (value != null && value.length() > 0) {
            decodeString(5, 11, (char)0x0).intern();
            decodeString(367, 25, (char)0x1b48).intern();

            PrefsStore.putString(decodeString(33, 20, (char)0x0).intern(), value);
            pendingSend = true;
            UsageReporter.getInstance().reset();
            updateNextRunTime();
        }
    }

    /**
     * Update the next scheduled run time.
     */
    private void updateNextRunTime() {
        final StreamConfig config = SessionState.getConfig();
        final long intervalMs = config.getWidth() * 60 * 1000;
        // Counts from now rather than from the old deadline, so a late flush never yields a
        // deadline that has already passed.
        scheduledTime = SystemClock.elapsedRealtime() + intervalMs;
        PrefsStore.putLong(decodeString(53, 18, (char)0xc91).intern(), scheduledTime);

        decodeString(5, 11, (char)0x0).intern();
        decodeString(93, 28, (char)0xd821).intern();
    }

    /**
     * Check if it's time to send data.
     *
     * @return true if the scheduled time has passed
     */
    private boolean isDue() {
        // The clock must be strictly later than the deadline, and a deadline of zero or below
        // never counts as due.
        final boolean due = scheduledTime > 0 && SystemClock.elapsedRealtime() > scheduledTime;
        decodeString(5, 11, (char)0x0).intern();
        decodeString(121, 19, (char)0x0).intern();
        return due;
    }

    /**
     * Schedule the next analytics sync via AlarmManager.
     */
    private void scheduleAlarm() {
        final long intervalMs = SessionState.getConfig().getWidth() * 60 * 1000;
        final long scheduleTime = SystemClock.elapsedRealtime() + intervalMs;
        // Pull the stored time back if it lies too far in the future
        if (scheduledTime > scheduleTime) {
            // Example: an interval of 900000 with now at 1000000 gives 1900000; a stored 3000000
            // is 1100000 ahead and is reset, while 2500000 is kept.
            if (scheduledTime - scheduleTime > intervalMs) {
                scheduledTime = scheduleTime;
            }
        }

        final Context context = ContextProvider.getInstance().getContext();
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(decodeString(0, 5, (char)0xe704).intern());
        }

        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call, so
        // the cancel below removes the previous alarm before the new one is set.
        final PendingIntent pendingIntent = PendingIntent.getService(
                context,
                0,
                SmiIntentService.getBaAnalyticsSendIntent(),
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        alarmManager.cancel(pendingIntent);
        // ELAPSED_REALTIME does not wake the device; the alarm is delivered once the device is
        // awake after scheduledTime.
        alarmManager.set(
                AlarmManager.ELAPSED_REALTIME,
                scheduledTime,
                pendingIntent
        );

        decodeString(5, 11, (char)0x0).intern();
        decodeString(16, 17, (char)0x9d69).intern();
    }

    /**
     * Send any stored data to the server.
     *
     * @throws Exception if host is not set
     */
    public final synchronized void sendStoredData() throws Exception {
        // Reads the payload that queueData saved; if nothing is stored, the else branch runs and
        // no request is made.
        final String payload = PrefsStore.getString(decodeString(33, 20, (char)0x0).intern(), null);

        if (payload != null && !payload.isEmpty()) {
            final String host = ClientContext.getHost();

            // An empty host clears the reporter and throws before any request, leaving the stored
            // payload in place.
            if (host.isEmpty()) {
                UsageReporter.getInstance().reset();
                throw new Exception(decodeString(186, 36, (char)0x5dd1).intern());
            }

            final boolean debugEnabled = SdkStartupThread.config != null && SdkStartupThread.config.isEnabled();

            HttpRequester.postJson(
                    ContextProvider.getInstance().getContext(),
                    host,
                    payload,
                    debugEnabled,
                    RequestMode.POST
            );

            // Only HTTP 200 clears the stored payload and the pending flag; any other status keeps
            // both for the next try.
            if (HttpRequester.getLastStatus() == HttpURLConnection.HTTP_OK) {
                PrefsStore.remove(decodeString(33, 20, (char)0x0).intern());
                pendingSend = false;

                decodeString(5, 11, (char)0x0).intern();
                decodeString(222, 19, (char)0x0).intern();
                decodeString(283, 19, (char)0x91fd).intern();
            }
        } else {
            decodeString(5, 11, (char)0x0).intern();
            decodeString(337, 30, (char)0x0).intern();
        }
    }

    /**
     * Send current analytics data to the server.
     */
    public final synchronized void flush() {
        // Before the deadline nothing is sent and the alarm is not re-armed.
        if (isDue()) {

            String host = null;
            boolean debugEnabled = false;
            String json = null;
            String payload = null;

            try {
                host = ClientContext.getHost();
                if (host.isEmpty()) {
                    UsageReporter.getInstance().reset();
                    // The interval restarts here and payload is still null, so the catch below
                    // queues nothing and the next try waits a full interval.
                    updateNextRunTime();
                    throw new Exception(decodeString(186, 36, (char)0x5dd1).intern());
                }

                debugEnabled = SdkStartupThread.config != null && SdkStartupThread.config.isEnabled();

                json = UsageReporter.getInstance().buildPayload();

                decodeString(5, 11, (char)0x0).intern();
                decodeString(222, 19, (char)0x0).intern();
                decodeString(5, 11, (char)0x0).intern();
                decodeString(222, 19, (char)0x0).intern();

                if (json == null || json.isEmpty()) {
                    // An empty build also lands in the catch with payload still null, so nothing
                    // is queued.
                    throw new Exception(decodeString(241, 42, (char)0x0).intern());
                }

                payload = json;

                HttpRequester.postJson(
                        ContextProvider.getInstance().getContext(),
                        host,
                        payload,
                        debugEnabled,
                        RequestMode.POST
                );

                if (HttpRequester.getLastStatus() == HttpURLConnection.HTTP_OK) {
                    UsageReporter.getInstance().reset();
                    updateNextRunTime();
                    decodeString(5, 11, (char)0x0).intern();
                    decodeString(222, 19, (char)0x0).intern();
                    decodeString(283, 19, (char)0x91fd).intern();
                } else {
                    // A non-200 reply keeps the built JSON; queueData also clears the reporter and
                    // restarts the interval.
                    queueData(json);
                }

                final long intervalMs = SessionState.getInstance().getInterval();
                // Set after either outcome of the post, but skipped when an exception is thrown
                // above.
                lastTime = System.currentTimeMillis() - intervalMs;
                PrefsStore.putLong(decodeString(71, 22, (char)0x2fba).intern(), lastTime);
            } catch (Exception e) {
                // payload is non-null only once the post is reached, so a throw from postJson
                // queues the JSON, while earlier failures queue nothing.
                queueData(payload);
                decodeString(5, 11, (char)0x0).intern();
                decodeString(302, 35, (char)0xe9fd).intern();
            } finally {
                // Re-arms the alarm on every due path, including after exceptions, using whatever
                // deadline the steps above left.
                scheduleAlarm();
            }
        } else {
            decodeString(5, 11, (char)0x0).intern();
            decodeString(140, 46, (char)0x736f).intern();
        }
    }

    protected final synchronized boolean isPendingSend() {
        return pendingSend;
    }

    protected final long getLastTime() {
        return lastTime;
    }

    /**
     * Like updateNextRunTime, but it also re-arms the alarm; unlike flush, it is not synchronized.
     */
    public final void resetInterval() {
        final StreamConfig config = SessionState.getConfig();
        scheduledTime = SystemClock.elapsedRealtime() + config.getWidth() * 60 * 1000;

        PrefsStore.putLong(decodeString(53, 18, (char)0xc91).intern(), scheduledTime);

        decodeString(5, 11, (char)0x0).intern();
        decodeString(93, 28, (char)0xd821).intern();

        scheduleAlarm();
    }

    /**
     * Each output char is encodedChars[startIndex + i] XORed with the low 16 bits of i * xorKey
     * and with key; startIndex + length must not exceed 392, or the array read throws.
     */
    private static String decodeString(int startIndex, int length, char key) {
        char[] arr = new char[length];
        for (int i = 0; i < length; i++) {
            arr[i] = (char)((encodedChars[startIndex + i] ^ (i * xorKey)) ^ key);
        }
        return new String(arr);
    }

    private static long xorKey = 1456666017191202166L;
    private static char[] encodedChars = new char[392];
}
