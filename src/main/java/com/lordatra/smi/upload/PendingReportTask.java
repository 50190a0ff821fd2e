/*
 * Timer task that, while holding the lock on ClientContext.uploadBuffer, turns the buffered
 * entries into a JSON report through Logger.buildPendingReport and posts it with the session key
 * through HttpRequester. The buffer is cleared only after an HTTP 200. Any other status, or any
 * exception, goes to Logger.logFailure and leaves the buffer as it was for the next run. The
 * private decode helper rebuilds string constants from slices of a shared char table.
 */
package com.lordatra.smi.upload;

import android.content.Context;

import com.lordatra.smi.net.HttpRequester;
import com.lordatra.smi.net.RequestMode;
import com.lordatra.smi.report.SdkStartupThread;
import com.lordatra.smi.session.ClientContext;

import java.net.HttpURLConnection;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Periodically flushes pending reports from buffer.
 */
public final class PendingReportTask extends TimerTask {

    private static int decodeCounter;
    private static long keyMultiplier = 183246453760305106L;
    private static int loopCounter = 1;
    /**
     * Static, so all instances share it, and the Context passed to the most recently constructed
     * task is the one every run posts with.
     */
    private static Context context;
    /**
     * The decode calls in run read slices that tile this table exactly: offsets 0, 17, 50, 70, 82,
     * 118, 132, 151, 158 and 191 with lengths 17, 33, 20, 12, 36, 14, 19, 7, 33 and 20, the last
     * ending at 211.
     */
    private static char[] encodedChars = new char[211];

    public PendingReportTask(Context appContext) {
        context = appContext;
    }

    @Override
    public final void run() {
        decode(20, '\0', 50).intern();
        decode(17, '\uec29', 0).intern();
        decode(33, '\0', 17).intern();

        // The lock is held through building, posting and clearing, so other code synchronizing on
        // the buffer cannot add entries between the send and the clear.
        synchronized (ClientContext.uploadBuffer) {
            if (ClientContext.uploadBuffer.isEmpty()) {
                decode(20, '\u32bc', 191).intern();
                return;
            }

            try {
                JSONObject report = Logger.buildPendingReport();
                decode(12, '\0', 70).intern();
                String sessionKey = ClientContext.getSessionKey();

                boolean useTls = false;
                if (SdkStartupThread.config != null) {
                    useTls = SdkStartupThread.config.isTlsEnabled();
                }

                if (sessionKey.isEmpty()) {
                    // An empty key becomes an exception so that the catch block logs it with
                    // status -1 instead of posting.
                    throw new Exception(decode(36, '\u581b', 82).intern());
                }

                decode(14, '\0', 118).intern();
                HttpRequester.postJson(context, sessionKey, report.toString(), useTls,
                    RequestMode.DEFAULT);
                decode(19, '\0', 132).intern();
                if (HttpRequester.getLastStatus() == HttpURLConnection.HTTP_OK) {
                    ClientContext.uploadBuffer.clear();
                } else {
                    Logger.logFailure(
                        Logger.UploadTag.UPLOAD.name(),
                        Logger.UploadLevel.RESPONSE.name(),
                        decode(7, '\uc10c', 151).intern(),
                        HttpRequester.getLastStatus()
                    );
                }
            } catch (Exception exception) {
                // -1 marks a failure that has no HTTP status; when the exception has no message,
                // its simple class name is logged instead.
                Logger.logFailure(
                    Logger.UploadTag.UPLOAD.name(),
                    Logger.UploadLevel.EXCEPTION.name(),
                    (exception.getMessage() != null ? exception.getMessage() :
                        exception.getClass().getSimpleName()),
                    -1
                );
                decode(33, '\ub8e8', 158).intern();
                exception.getMessage();
            }
        }
    }

    /**
     * Decodes an obfuscated string constant by XOR-ing a slice of the encoded
     * table with a position-dependent key.
     */
    private static String decode(int length, char key, int offset) {
        // 67 and 49 are both odd and mod 128 keeps parity, so decodeCounter stays even; from its
        // start value 0, next is 67, which is odd, so filling begins at index 0.
        int next = decodeCounter + 67;
        loopCounter = next % 128;
        int index = 0;
        char[] chars;
        if (next % 2 == 0) {
            chars = new char[length];
            index = 1;
        } else {
            chars = new char[length];
        }
        for (; index < length; index++) {
            // Each char is the table entry XORed with index times keyMultiplier and with key; the
            // cast keeps the low 16 bits of the long result.
            chars[index] = (char) (int) (encodedChars[offset + index] ^ index * keyMultiplier ^ key);
        }
        String result = new String(chars);
        int after = loopCounter + 49;
        decodeCounter = after % 128;
        return result;
    }
}
