package com.lordatra.smi.session;

import android.content.Context;
import android.os.Build;

import com.lordatra.smi.ContextProvider;
import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.report.CarrierInfoSender;
import com.lordatra.smi.report.HashUtils;
import com.lordatra.smi.report.StringDecoder;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts device information to a check endpoint and caches the outcome
 * for a configurable number of minutes.
 */
public class ConnectivityChecker {

    private static int stateCounter;
    private static long decodeKey;
    private static int tempIndex;
    private static char[] stringTable;
    private static ConnectivityChecker instance;
    static {
        stateCounter = 1;
        commandExecutor();
        instance = null;
        int mix = tempIndex + 47;
        stateCounter = mix % 128;
    }

    private int cacheDurationMinutes = 60;
    private long expiryTime = 0;
    // true when the last check failed or was redirected
    private boolean lastResult = false;
    private boolean enabled = false;
    private boolean forceCheck = false;
    private boolean checkRequested = false;

    private ConnectivityChecker() {
    }

    private static boolean processConnection() {
        boolean status = true;
        // the clean-up below differs slightly depending on how the request ended
        boolean completed = false;
        boolean failed = false;
        Writer wr_os = null;
        Writer os = null;
        decodeString(0, 16, '\u03f6').intern();
        HttpURLConnection connection = null;
        try {
            URL u = new URL(decodeString(180, 51, '\0').intern());
            connection = (HttpURLConnection) u.openConnection(Proxy.NO_PROXY);
            connection.setReadTimeout(3000);
            connection.setConnectTimeout(3000);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(decodeString(231, 4, '\0').intern());
            connection.setRequestProperty(decodeString(235, 13, '\0').intern(), SmiIntentService.getSdkKey());
            connection.setRequestProperty(decodeString(248, 19, '\0').intern(), HashUtils.currentToken());
            connection.setRequestProperty(decodeString(267, 9, '\0').intern(), StringDecoder.Constants.PKG + Build.VERSION.RELEASE);
            connection.setRequestProperty(decodeString(276, 12, '\ueef5').intern(), decodeString(288, 16, '\0').intern());

            Context context = ContextProvider.getInstance().getContext();
            CarrierInfoSender carrierInfo = new CarrierInfoSender(context);
            JSONObject obj = carrierInfo.createJson();
            OutputStream outputStream = connection.getOutputStream();
            wr_os = new OutputStreamWriter(outputStream);
            os = new BufferedWriter(wr_os);

            os.write(obj.toString());
            os.flush();

            int rCode = connection.getResponseCode();
            decodeString(304, 15, '\ufd48').intern();
            // only redirects count as a failed check
            if (rCode != HttpURLConnection.HTTP_OK) {
                if (rCode != HttpURLConnection.HTTP_MOVED_TEMP) {
                    int mix = tempIndex + 61;
                    stateCounter = mix % 128;
                    int parity = mix % 2;
                    if (rCode == HttpURLConnection.HTTP_MOVED_PERM) {
                        status = false;
                    }
                } else {
                    status = false;
                }
            }
            completed = true;
        } catch (Exception ex) {
            decodeString(330, 12, '\uba38').intern();
            status = false;
            failed = true;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (wr_os != null) {
                    if (failed) {
                        int closing = stateCounter + 119;
                        tempIndex = closing % 128;
                        int closingParity = closing % 2;
                    }
                    wr_os.close();
                    if (failed) {
                        int closed = stateCounter + 7;
                        tempIndex = closed % 128;
                        int closedParity = closed % 2;
                    }
                }
                if (connection != null) {
                    if (!completed && !failed) {
                        int aborting = tempIndex + 19;
                        stateCounter = aborting % 128;
                        int abortingParity = aborting % 2;
                    }
                    connection.disconnect();
                }
            } catch (Exception e) {
                decodeString(319, 11, '\0').intern();
            }
        }
        decodeString(342, 19, '\0').intern();
        return status;
    }

    public static synchronized ConnectivityChecker getInstance() {
        if (instance == null) {
            synchronized (ConnectivityChecker.class) {
                if (instance == null) {
                    instance = new ConnectivityChecker();
                }
            }
        }
        return instance;
    }

    private static String decodeString(int offset, int length, char mask) {
        int mix = stateCounter + 21;
        tempIndex = mix % 128;
        boolean odd = mix % 2 != 0;
        char[] array;
        int index;
        if (!odd) {
            array = new char[length];
            index = 0;
        } else {
            array = new char[length];
            index = 1;
        }
        int next = tempIndex + 3;
        stateCounter = next % 128;
        int parity = next % 2;
        while (index < length) {
            int step = tempIndex + 89;
            stateCounter = step % 128;
            if (step % 2 != 0) {
                array[index] = (char) (stringTable[offset + index] ^ index * decodeKey ^ mask);
                ++index;
            } else {
                array[index] = (char) ((stringTable[offset / index] & index * decodeKey) + mask);
                index += 97;
            }
        }
        return new String(array);
    }

    static void commandExecutor() {
        decodeKey = 4714920725448319779L;
        stringTable = new char[] {
        };
    }

    private boolean refreshStatus() {
        int mix = stateCounter + 23;
        tempIndex = mix % 128;
        if (needsRefresh()) {
            boolean result;
            int next = tempIndex + 97;
            stateCounter = next % 128;
            int parity = next % 2;
            if (processConnection()) {
                int passed = tempIndex + 125;
                stateCounter = passed % 128;
                int passedParity = passed % 2;
                result = false;
            } else {
                result = true;
            }
            this.lastResult = result;
            this.expiryTime = System.currentTimeMillis() + this.cacheDurationMinutes * 60000;
            decodeString(0, 16, '\u03f6').intern();
            decodeString(42, 25, '\0').intern();
            int done = stateCounter + 3;
            tempIndex = done % 128;
        }
        decodeString(0, 16, '\u03f6').intern();
        decodeString(129, 20, '\u5230').intern();
        return lastResult;
    }

    private boolean needsRefresh() {
        if (checkRequested) {
            int mix = tempIndex + 119;
            stateCounter = mix % 128;
            int parity = mix % 2;
            decodeString(0, 16, '\u03f6').intern();
            decodeString(92, 22, '\0').intern();
            checkRequested = false;
            return true;
        }
        decodeString(0, 16, '\u03f6').intern();
        decodeString(114, 15, '\0').intern();
        if (System.currentTimeMillis() > expiryTime) {
            return true;
        }
        int mix = stateCounter + 47;
        tempIndex = mix % 128;
        return false;
    }

    public final void requestRecheck() {
        int mix = tempIndex + 43;
        stateCounter = mix % 128;
        int parity = mix % 2;
        checkRequested = true;
        int next = stateCounter + 95;
        tempIndex = next % 128;
    }

    protected final void setEnabled(boolean value) {
        int mix = tempIndex + 71;
        stateCounter = mix % 128;
        int offset;
        int length;
        if (mix % 2 != 0) {
            decodeString(0, 16, '\u03f6').intern();
            offset = 67;
            length = 25;
        } else {
            decodeString(1, 116, '\u03f6').intern();
            offset = 53;
            length = 4;
        }
        decodeString(offset, length, '\0').intern();
        enabled = value;
        int next = stateCounter + 81;
        tempIndex = next % 128;
    }

    protected final void setForceCheck(boolean value) {
        int mix = tempIndex + 27;
        stateCounter = mix % 128;
        forceCheck = value;
        int next = stateCounter + 119;
        tempIndex = next % 128;
    }

    protected final boolean shouldCheck() {
        boolean shouldCheck = true;
        int mix = tempIndex + 49;
        stateCounter = mix % 128;
        int parity = mix % 2;
        if (!forceCheck) {
            int next = stateCounter + 121;
            tempIndex = next % 128;
            int nextParity = next % 2;
            if (enabled && !refreshStatus()) {
                int last = tempIndex + 95;
                stateCounter = last % 128;
            } else {
                shouldCheck = false;
            }
        } else {
            shouldCheck = false;
        }
        decodeString(0, 16, '\u03f6').intern();
        decodeString(149, 31, '\u11e0').intern();
        return shouldCheck;
    }

    protected final void setCacheDuration(int minutes) {
        int mix = tempIndex + 107;
        stateCounter = mix % 128;
        int parity = mix % 2;

        decodeString(0, 16, '\u03f6').intern();
        decodeString(16, 26, '\u1b92').intern();
        cacheDurationMinutes = minutes;
        int next = tempIndex + 7;
        stateCounter = next % 128;
    }

    public final boolean isEnabled() {
        int mix = stateCounter + 39;
        tempIndex = mix % 128;
        int parity = mix % 2;
        boolean enabled = this.enabled;
        int next = stateCounter + 73;
        tempIndex = next % 128;
        return enabled;
    }

}
