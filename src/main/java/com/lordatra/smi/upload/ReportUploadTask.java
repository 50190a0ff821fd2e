/*
 * Timer task that first takes a Metrics snapshot and, if it has any entries, adds it to
 * ClientContext under the REPORT tag. Then, under the lock on ClientContext.uploadQueue, it builds
 * a JSON report, posts it with the session key, and clears the queue only on HTTP 200. On any
 * other status it logs the server response with that status. On an exception it logs the message
 * or class name with -1. In both failure cases the queue is kept. The private decode helper
 * rebuilds strings by shifting, rotating and optionally reversing chars.
 */
package com.lordatra.smi.upload;

import android.content.Context;

import com.lordatra.smi.net.HttpRequester;
import com.lordatra.smi.net.RequestMode;
import com.lordatra.smi.report.SdkStartupThread;
import com.lordatra.smi.session.ClientContext;
import com.lordatra.smi.usage.Metrics;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Periodically collects SDK metrics and uploads reports if there is a session.
 */
public final class ReportUploadTask extends TimerTask {

    /**
     * Static, so the Context passed to the most recently constructed task is the one every run
     * posts with.
     */
    private static Context context;
    private static int decodeCounter;
    /**
     * Subtracted from every char after shift is added, so a shift of 145 nets +100 per char.
     */
    private static int charOffset = 45;
    private static int loopCounter = 1;

    public ReportUploadTask(Context appContext) {
        context = appContext;
    }

    @Override
    public final void run() {
        decode("", 8, false, 145, 20).intern();
        decode("", 1, false, 145, 17).intern();
        decode("", 18, false, 143, 37).intern();

        HashMap<String, String> collectedMetrics = Metrics.getInstance().collect();

        // Only write report if there's actually something
        if (collectedMetrics.size() > 0) {
            ClientContext.addReport(Logger.UploadTag.REPORT.name(), collectedMetrics);
        }

        // Holding the lock across the network call keeps other code that synchronizes on the queue
        // from changing it between the send and the clear.
        synchronized (ClientContext.uploadQueue) {
            if (ClientContext.uploadQueue.isEmpty()) {
                decode("", 12, true, 140, 20).intern();
                return;
            }
            try {
                JSONObject report = Logger.buildReport();
                decode("", 10, true, 129, 12).intern();
                String sessionKey = ClientContext.getSessionKey();
                if (sessionKey.isEmpty()) {
                    // An empty key becomes an exception so that the catch block logs it with
                    // status -1 rather than posting.
                    throw new Exception(decode("", 10, true, 141, 36).intern());
                }

                decode("", 14, false, 133, 14).intern();
                boolean useTls = false;
                if (SdkStartupThread.config != null) {
                    useTls = SdkStartupThread.config.isTlsEnabled();
                }
                JSONObject res = HttpRequester.postJson(context, sessionKey, report.toString(), useTls,
                    RequestMode.DEFAULT);
                decode("", 17, true, 143, 19).intern();
                if (HttpRequester.getLastStatus() == HttpURLConnection.HTTP_OK) {
                    ClientContext.uploadQueue.clear();
                } else {
                    // On a non-200 reply, the JSON body returned by postJson is logged together
                    // with the status code.
                    Logger.logFailure(
                        Logger.UploadTag.UPLOAD.name(),
                        Logger.UploadLevel.RESPONSE.name(),
                        res.toString(),
                        HttpRequester.getLastStatus()
                    );
                }
            } catch (Exception exception) {
                // When the exception has no message, its simple class name is logged instead, with
                // -1 standing for no HTTP status.
                Logger.logFailure(
                    Logger.UploadTag.UPLOAD.name(),
                    Logger.UploadLevel.EXCEPTION.name(),
                    (exception.getMessage() != null ? exception.getMessage() :
                        exception.getClass().getSimpleName()),
                    -1
                );
                decode("", 12, false, 139, 33).intern();
                exception.getMessage();
            }
        }
    }

    /**
     * Decodes an obfuscated string constant: shifts each char, then optionally
     * rotates and reverses the result.
     */
    private static String decode(String encoded, int rotation, boolean reverse, int shift, int length) {
        Object source = encoded;
        if (encoded != null) {
            // loopCounter starts odd and is only set to decodeCounter plus an odd number, while
            // decodeCounter is only set to loopCounter plus an odd number, so decodeCounter stays
            // even and loopCounter odd.
            int next = decodeCounter + 99;
            loopCounter = next % 128;
            source = encoded.toCharArray();
        }
        char[] chars = (char[]) source;
        char[] shifted = new char[length];
        int start = 0;
        int index = 0;
        while (index < length) {
            shifted[index] = (char) (chars[index] + shift);
            shifted[index] -= charOffset;
            index++;
            int next = loopCounter + 111;
            decodeCounter = next % 128;
        }
        // This is a left rotation by rotation places: with length 5 and rotation 2, split is 3, so
        // "abcde" becomes "cdeab". rotation must not exceed length, or split goes negative and
        // arraycopy throws; when they are equal, as in the 14/14 call, the text is unchanged.
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(shifted, 0, copy, 0, length);
            int split = length - rotation;
            System.arraycopy(copy, 0, shifted, split, rotation);
            System.arraycopy(copy, rotation, shifted, 0, split);
        }
        char[] result;
        if (!reverse) {
            result = shifted;
        } else {
            // Because decodeCounter is always even, next is odd here, so reversal starts at index
            // 0.
            int next = decodeCounter + 9;
            loopCounter = next % 128;
            if (next % 2 == 0) {
                result = new char[length];
                start = 1;
            } else {
                result = new char[length];
            }
            for (; start < length; start++) {
                // This mirrors the array: with length 4, result[0] takes shifted[3] and result[3]
                // takes shifted[0].
                result[start] = shifted[length - start - 1];
            }
        }
        return new String(result);
    }
}
