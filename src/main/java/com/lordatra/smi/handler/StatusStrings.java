/*
 * Keeps, in static fields, the user-visible status texts, the context and the most recently
 * reported status, and maps status codes to texts. The static initializer sets up the cipher
 * table, assigns one decoded default to all seven error texts, and decodes the general text and
 * the usage template. setStrings replaces all of them. For the available code, the general text
 * gets a data usage suffix on mobile or roaming networks. isReady and getLastStatus read and
 * change the shared lastStatus and availableShown flags. flowCounter and flowState are advanced by
 * nearly every method.
 */
package com.lordatra.smi.handler;

import android.content.Context;

import com.lordatra.smi.SdState;
import com.lordatra.smi.session.NetworkType;
import com.lordatra.smi.session.SessionState;
import com.lordatra.smi.usage.DataUsageTracker;
import com.lordatra.smi.usage.UsageReporter;

public final class StatusStrings {

    /**
     * decodeString reads cipherData[shift .. shift + length - 1], so every call must stay within
     * its 206 entries; the template decode reads up to index 166.
     */
    private static char[] cipherData;
    private static Context context;
    private static int flowCounter = 1;
    private static long cipherKey;
    private static String general;
    private static String unknownError;
    private static String deviceNotSupported;
    private static String disabledByServer;
    private static String serverError;
    private static String licenseError;
    private static String licenseDeleteError;
    private static String bootLoaderLocked;
    private static String dataTextTemplate;
    /**
     * -1 means no status has been recorded yet, and isReady treats it as not ready.
     */
    private static int lastStatus;
    /**
     * Set by lookupStatusText when it produces the available text, and set or cleared by
     * getLastStatus depending on parity.
     */
    private static boolean availableShown;
    private static int flowState = 0;

    static {
        // Must run before the decodeString calls below, which read cipherKey and cipherData.
        initCipher();
        String defaultText = decodeString(25, '\u5074', 133).intern();
        decodeString(5, '\0', 100).intern();
        general = decodeString(28, '\u92ce', 105).intern();
        // The seven error texts share the same default until setStrings replaces them.
        unknownError = defaultText;
        deviceNotSupported = defaultText;
        disabledByServer = defaultText;
        serverError = defaultText;
        licenseError = defaultText;
        licenseDeleteError = defaultText;
        bootLoaderLocked = defaultText;
        dataTextTemplate = decodeString(9, '\u1085', 158).intern();
        lastStatus = -1;
        availableShown = false;
        int i = flowCounter + 39;
        flowState = i % 128;
        int i2 = i % 2;
    }

    /**
     * Unlike lookupStatusText, the available path here adds usage text without setting
     * availableShown; both paths record the status as lastStatus.
     */
    protected static String getStatusMessage(int status) {
        String message;
        if (status != SdState.SD_AVAILABLE.getStatusCode()) {
            message = lookupStatusText(status);
        } else {
            int i2 = flowState + 121;
            flowCounter = i2 % 128;
            int i = i2 % 2;
            message = general;
            NetworkType network = SessionState.getInstance().getNetworkType();
            if (network == NetworkType.MOBILE || network == NetworkType.ROAMING) {
                message = appendUsage(message);
                int i3 = flowCounter + 39;
                flowState = i3 % 128;
                int i4 = i3 % 2;
            }
        }
        decodeString(18, '\0', 17).intern();
        lastStatus = status;
        return message;
    }

    // Appends the formatted data usage text to the message when a template and values are present.
    private static String appendUsage(String message) {
        // Returns the message unchanged if the template is null or empty, the total is not
        // positive, usageMb is not positive, or either decoded marker is missing from the
        // template. Otherwise both markers are replaced with one decoded token and the template is
        // formatted with the total and then usageMb. The message and that text are combined
        // through a further decoded format string.
        int i2 = flowState + 97;
        flowCounter = i2 % 128;
        long total;
        long usageMb;
        if (i2 % 2 == 0) {
            total = UsageReporter.getInstance().getDataStats().getMinutes();
            UsageReporter.getInstance().getTrafficCounts();
            usageMb = DataUsageTracker.getUsageMb();
            if (dataTextTemplate == null) {
                return message;
            }
        } else {
            total = UsageReporter.getInstance().getDataStats().getMinutes();
            UsageReporter.getInstance().getTrafficCounts();
            usageMb = DataUsageTracker.getUsageMb();
            if (dataTextTemplate == null) {
                return message;
            }
        }
        if (!dataTextTemplate.isEmpty() && total > 0L) {
            int i3 = flowCounter + 7;
            flowState = i3 % 128;
            int i4 = i3 % 2;
            if (usageMb > 0L && dataTextTemplate.contains(decodeString(2, '\ud780', 35).intern())
                    && dataTextTemplate.contains(decodeString(2, '\ud232', 37).intern())) {
                int i5 = flowState + 49;
                flowCounter = i5 % 128;
                int i6 = i5 % 2;
                String format = String.format(dataTextTemplate.replace(decodeString(2, '\ud780', 35).intern(), decodeString(2, '\0', 39).intern())
                        .replace(decodeString(2, '\ud232', 37).intern(), decodeString(2, '\0', 39).intern()), Long.valueOf(total), Long.valueOf(usageMb));
                message = String.format(decodeString(5, '\u40a7', 41).intern(), message, format);
            }
        }
        return message;
    }

    static void initCipher() {
        // These values are what decodeString combines with each character index and mask.
        cipherKey = 682074553765452542L;
        cipherData = new char[206];
    }

    /**
     * Returns true only when the available text has been produced and the last status is neither
     * the available code nor -1; with availableShown true and lastStatus 6 it is true.
     */
    public static boolean isReady() {
        boolean z = true;
        int i2 = flowState + 17;
        flowCounter = i2 % 128;
        int i = i2 % 2;
        if (!availableShown || lastStatus == SdState.SD_AVAILABLE.getStatusCode() || lastStatus == -1) {
            z = false;
        } else {
            int i3 = flowCounter + 111;
            flowState = i3 % 128;
            int i4 = i3 % 2;
        }
        decodeString(26, '\u2065', 46).intern();
        return z;
    }

    // Decodes a string from the cipher table.
    private static String decodeString(int length, char mask, int shift) {
        // Each output character is (i * cipherKey) XOR (cipherData[i + shift] XOR mask), cut to 16
        // bits by the char cast; at i 0 only the table entry and the mask remain.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            int i2 = flowCounter + 9;
            flowState = i2 % 128;
            int i3 = i2 % 2;
            chars[i] = (char) ((i * cipherKey) ^ ((long) (cipherData[i + shift] ^ mask)));
        }
        String result = new String(chars);
        int i4 = flowState + 91;
        flowCounter = i4 % 128;
        int i5 = i4 % 2;
        return result;
    }

    /**
     * Parity only changes which decode runs first, and the given status is always stored.
     */
    public static void setLastStatus(int status) {
        int i = flowCounter + 95;
        flowState = i % 128;
        boolean z = i % 2 != 0;
        decodeString(z ? 118 : 18, '\0', z ? 88 : 17).intern();
        lastStatus = status;
    }

    /**
     * DialogRunnable later casts this value to Activity, so a non-Activity context makes that cast
     * throw.
     */
    public static void setContext(Context context) {
        int i = flowCounter + 1;
        flowState = i % 128;
        int i1 = i % 2;
        StatusStrings.context = context;
        int i2 = flowState + 7;
        flowCounter = i2 % 128;
        int i3 = i2 % 2;
    }

    /**
     * Values are stored without null checks; a null template makes appendUsage return the message
     * unchanged.
     */
    public static void setStrings(String general, String unknownError, String deviceNotSupported, String disabledByServer, String serverError, String licenseError, String licenseDeleteError, String bootLoaderLocked, String dataTextTemplate) {
        int i = flowState + 89;
        flowCounter = i % 128;
        int i1 = i % 2;
        StatusStrings.general = general;
        StatusStrings.unknownError = unknownError;
        StatusStrings.deviceNotSupported = deviceNotSupported;
        StatusStrings.disabledByServer = disabledByServer;
        StatusStrings.serverError = serverError;
        StatusStrings.licenseError = licenseError;
        StatusStrings.bootLoaderLocked = bootLoaderLocked;
        StatusStrings.licenseDeleteError = licenseDeleteError;
        StatusStrings.dataTextTemplate = dataTextTemplate;
        int i2 = flowState + 81;
        flowCounter = i2 % 128;
        int i3 = i2 % 2;
    }

    public static Context getContext() {
        int i = flowState + 7;
        flowCounter = i % 128;
        int i1 = i % 2;
        Context result = context;
        int i2 = flowCounter + 123;
        flowState = i2 % 128;
        int i3 = i2 % 2;
        return result;
    }

    /**
     * Records the code as lastStatus before branching. Codes 4 to 9 map to their own texts, and
     * any other code except the available one gives unknownError: 5 gives disabledByServer and 3
     * gives unknownError. The available check comes first, so it wins if its code is in that
     * range.
     */
    public static String lookupStatusText(int statusCode) {
        decodeString(17, '\0', 0).intern();
        decodeString(18, '\0', 17).intern();
        lastStatus = statusCode;
        String str;
        if (statusCode != SdState.SD_AVAILABLE.getStatusCode()) {
            int i;
            if (statusCode != 4) {
                if (statusCode == 5) {
                    return disabledByServer;
                }
                if (statusCode == 6) {
                    return serverError;
                }
                if (statusCode == 7) {
                    return licenseError;
                }
                if (statusCode != 8) {
                    if (statusCode == 9) {
                        str = bootLoaderLocked;
                        int i2 = flowState + 5;
                        flowCounter = i2 % 128;
                        int i3 = i2 % 2;
                        return str;
                    }
                    return unknownError;
                }
                str = licenseDeleteError;
                i = flowState + 87;
                flowCounter = i % 128;
            } else {
                str = deviceNotSupported;
                i = flowCounter + 75;
                flowState = i % 128;
            }
            int i4 = i % 2;
        } else {
            int i9 = flowState + 105;
            flowCounter = i9 % 128;
            str = general;
            NetworkType network = SessionState.getInstance().getNetworkType();
            if (network == NetworkType.MOBILE || network == NetworkType.ROAMING) {
                str = appendUsage(str);
            }
            availableShown = true;
        }
        return str;
    }

    /**
     * Besides returning lastStatus, sets availableShown to true or false according to parity, so
     * calling it can change what isReady returns.
     */
    public static int getLastStatus() {
        int i;
        int shift;
        int i2 = flowState + 79;
        flowCounter = i2 % 128;
        if (!(i2 % 2 != 0)) {
            availableShown = true;
            i = 89;
            shift = 62;
        } else {
            availableShown = false;
            i = 28;
            shift = 72;
        }
        decodeString(i, '\ubc1e', shift).intern();
        return lastStatus;
    }
}
