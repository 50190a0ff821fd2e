package com.lordatra.smi.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lordatra.smi.session.ClientContext;
import com.lordatra.smi.session.SessionState;
import com.lordatra.smi.upload.Logger;
import com.lordatra.smi.upload.PendingReportTask;
import com.lordatra.smi.upload.ReportUploadTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Queues reported events and schedules the tasks that handle them
 */
public final class EventReporter {

    private static long decodeKey;
    // Counters that steer the branch choices below
    private static int flowShadow;
    private static char[] encodedChars;
    private static ScheduledFuture flushFuture = null;
    private static ScheduledFuture taskFuture = null;
    private static int flowCounter;

    static {
        flowCounter = 1;
        initDecoder();
        decode(5, '\0', 359).intern();
        int seq = flowShadow + 7;
        flowCounter = seq % 128;
    }

    private static String decode(int length, char key, int offset) {
        char[] chars = new char[length];
        int seq = flowCounter + 7;
        flowShadow = seq % 128;
        for (int index = 0; index < length; index++) {
            int step = flowCounter + 59;
            flowShadow = step % 128;
            chars[index] = (char) (int) (encodedChars[offset + index] ^ index * decodeKey ^ key);
        }
        return new String(chars);
    }

    static void initDecoder() {
        decodeKey = 4228671956355455967L;
        encodedChars = new char[364];
    }

    public static String currentTimestamp() {
        DateFormat df = new SimpleDateFormat(decode(19, '\0', 335).intern());
        df.setTimeZone(TimeZone.getTimeZone(decode(3, '\0', 354).intern()));
        String stamp = df.format(new Date()).replace(decode(1, '\0', 357).intern(), decode(1, '\0', 358).intern());
        int seq = flowCounter + 75;
        flowShadow = seq % 128;
        return stamp;
    }


    /**
     * Schedule a dispatch task
     *
     * @param context :  app context
     */
    public static void scheduleUpload(Context context) {
        int seq = flowShadow + 115;
        flowCounter = seq % 128;
        int delay = SessionState.getConfig().getTimeout();
        if (ClientContext.isSessionActive()) {
            seq = flowShadow + 67;
            flowCounter = seq % 128;
            if (ClientContext.isNetworkReady()) {
                seq = flowCounter + 87;
                flowShadow = seq % 128;
                if ((flushFuture == null ? 'G' : 'N') == 'G') {
                    decode(17, '\u7ac8', 179).intern();
                    decode(32, '\0', 233).intern();
                    decode(5, '\0', 228).intern();
                    flushFuture = ClientContext.scheduler.scheduleWithFixedDelay(
                            new ReportUploadTask(context),
                            delay, delay, TimeUnit.MINUTES
                    );
                } else {
                }
            }
        } else {
        }
    }

    public static void scheduleRetry(Context context) {
        if ((!ClientContext.isSessionActive() ? '5' : '-') == '-') {
            int seq = flowCounter + 111;
            flowShadow = seq % 128;
            if (ClientContext.isNetworkReady()) {
                decode(17, '\u7ac8', 179).intern();
                decode(45, '\0', 265).intern();
                ClientContext.scheduler.schedule(
                        new ReportUploadTask(context),
                        20L, TimeUnit.SECONDS);
            }
        } else {
        }
        int seq = flowShadow + 63;
        flowCounter = seq % 128;
        if (seq % 2 != 0) {
            return;
        }
        // invoked on null, so this path ends in a NullPointerException
        ((EventReporter) null).baseHashCode();
    }

    public static void onEventReceived(Intent intent, Context context) {
        Bundle bundle = intent.getExtras();

        String topic = bundle.getString(decode(9, '\0', 0).intern());
        HashMap info = (bundle.containsKey(decode(12, '\0', 9).intern()) ? (HashMap) bundle.get(decode(12, '\0', 9).intern()) : null);
        String message = (bundle.containsKey(decode(5, '\u7bb7', 21).intern()) ? bundle.getString(decode(5, '\u7bb7', 21).intern()) : "");
        if ((bundle.containsKey(decode(11, '\u67cd', 26).intern()) ? '[' : 'h') == '[') {
            bundle.getString(decode(11, '\u67cd', 26).intern());
        } else {
        }
        boolean log = bundle.containsKey(decode(4, '\0', 37).intern()) ? bundle.getBoolean(decode(4, '\0', 37).intern()) : true;
        boolean retry = bundle.containsKey(decode(3, '\0', 41).intern()) ? bundle.getBoolean(decode(3, '\0', 41).intern()) : false;

        decode(16, '\0', 44).intern();
        decode(14, '\0', 60).intern();
        decode(7, '\0', 74).intern();
        decode(13, '\u9bd7', 81).intern();
        decode(15, '\u19d8', 94).intern();
        decode(8, '\0', 109).intern();
        String ts = currentTimestamp();
        Logger event = new Logger(ts, topic, info, message, log);

        if ((retry ? '}' : '3') == '3') {
            synchronized (ClientContext.eventQueue) {
                if (ClientContext.eventQueue.size() == 1000) {
                    decode(20, '\0', 117).intern();
                    decode(21, '\0', 137).intern();
                    ClientContext.eventQueue.poll();
                }
                ClientContext.eventQueue.offer(event);
            }

            int nextRetry = SessionState.getConfig().getRetries();
            if (ClientContext.isRetryEnabled()) {
                if ((taskFuture == null || taskFuture.isCancelled() || taskFuture.isDone() ? '5' : '\\') == '5') {
                    decode(17, '\u7ac8', 179).intern();
                    decode(32, '\udbfe', 196).intern();
                    decode(5, '\0', 228).intern();
                    taskFuture = ClientContext.scheduler.schedule(
                            new PendingReportTask(context),
                            nextRetry, TimeUnit.MINUTES);
                } else {
                }
            } else {
            }
        } else {
            synchronized (ClientContext.retryQueue) {
                if ((ClientContext.retryQueue.size() == 1000 ? 'I' : '.') == 'I') {
                    decode(20, '\0', 117).intern();
                    decode(21, '\0', 158).intern();
                    ClientContext.retryQueue.poll();
                } else {
                }
                ClientContext.retryQueue.offer(event);
            }

            scheduleUpload(context);
        }
    }

    public static void cancelScheduled() {
        int seq = flowCounter + 15;
        flowShadow = seq % 128;
        if (seq % 2 != 0) {
            ScheduledFuture task = flushFuture;
            // invoked on null, so this path ends in a NullPointerException
            ((EventReporter) null).baseHashCode();
            if (task == null) {
                return;
            }
        } else if (flushFuture == null) {
            return;
        }
        seq = flowShadow + 33;
        flowCounter = seq % 128;
        decode(17, '\u7ac8', 179).intern();
        decode(25, '\u12bf', 310).intern();
        flushFuture.cancel(false);
        flushFuture = null;
    }

    private int baseHashCode() {
        return super.hashCode();
    }
}
