package com.lordatra.smi.report;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lordatra.smi.ContextProvider;
import com.lordatra.smi.session.ClientContext;
import com.lordatra.smi.session.ConnectivityChecker;
import com.lordatra.smi.util.PrefsStore;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkStartupThread extends Thread {
    // Counters whose parity selects the branch taken in many methods below.
    private static int rotationState = 1;
    private static int rotationNext;
    private final Context context;
    private boolean abortFlag = false;
    private String simOperator;

    private static char[] keyChars;
    private static long keyMultiplier;
    private static boolean enabled = false;
    private static boolean allowRun = true;

    public static ConfigRecord config = null;
    public static RemoteSettings proxyConfig = null;
    public static ServerConfig serverInfo = null;
    protected static int resultCode = 1;

    public static String androidId;

    private static String sessionTag;

    static {
        initKeyTable();
        androidId = Settings.Secure.getString(
                ContextProvider.getInstance().getContext().getContentResolver(),
                decodeString(929, 10, '\u0000').intern());
        sessionTag = decodeString(939, 2, '\u0000').intern();
        rotationState = (rotationNext + 7) % 128;
    }

    public static String getProxyAddress() {
        rotationNext = (rotationState + 15) % 128;
        String addr = proxyConfig.getServerUrl();
        rotationNext = (rotationState + 63) % 128;
        if (rotationNext % 2 != 0) {
            ((SdkStartupThread) null).baseHashCode();
        }
        return addr;
    }

    public static void persistValue(String id) {
        ClientContext.setClientId(id);
        ClientContext.refresh();
        ConnectivityChecker.getInstance().requestRecheck();
        List<String> cleanupList = new ArrayList<>();
        cleanupList.add(PrefsStore.prefixKey(
                decodeString(304, 4, '\u0000').intern(), id));
        cleanupList.add(PrefsStore.prefixKey(
                decodeString(595, 9, '\u7925').intern(), id));
        cleanupList.add(PrefsStore.prefixKey(
                decodeString(604, 15, '\uc7b8').intern(), id));
        PrefsStore.removeKeys(cleanupList);
        rotationState = (rotationNext + 63) % 128;
    }

    public static void dispatchEntries(final List<String> entries) {
        if (entries != null && !entries.isEmpty()) {
            Iterator<String> entryIter;
            rotationState = (rotationNext + 17) % 128;
            if (rotationState % 2 != 0) {
                entryIter = entries.iterator();
            } else {
                entryIter = entries.iterator();
                ((SdkStartupThread) null).baseHashCode();
            }
            rotationState = (rotationNext + 55) % 128;
            while (entryIter.hasNext()) {
                String item = entryIter.next();
                decodeString(0, 21, '\u240e').intern();
                decodeString(546, 21, '\u8776').intern();
                reportEvent(item);
            }
        }
        String sid = ContextProvider.getInstance().getSessionKey();
        decodeString(0, 21, '\u240e').intern();
        decodeString(567, 28, '\u0000').intern();
        reportEvent(sid);
    }

    public static int getProxyToken() {
        decodeString(0, 21, '\u240e').intern();
        if (PrefsStore.getPreferences() == null) {
            rotationState = (rotationNext + 115) % 128;
        } else {
            long exp = CarrierInfoSender.getExpiresAt();
            if (exp == 0L) {
                decodeString(779, 19, '\ufa4f').intern();
                return 100004;
            }
            String clientId = ContextProvider.getInstance().getSessionKey();
            String pathPart = PrefsStore.prefixKey(
                    decodeString(604, 15, '\uc7b8').intern(), clientId);
            int cached = PrefsStore.getInt(pathPart, -1);
            if (cached > 0) {
                rotationState = (rotationNext + 3) % 128;
                if (rotationState % 2 == 0) {
                    decodeString(8478, 14, '\u0000').intern();
                } else {
                    decodeString(798, 35, '\u0000').intern();
                }
                return cached;
            }
            if (exp != -1L) {
                String storedValue = PrefsStore.getString(
                        PrefsStore.prefixKey(decodeString(295, 5, '\u0000').intern(), clientId),
                        "");
                if (storedValue.isEmpty()) {
                    decodeString(833, 96, '\u0000').intern();
                    return 100001;
                }
                return cached;
            }
        }
        decodeString(706, 73, '\uaf40').intern();
        return 100000;
    }

    public static void setSessionTag(String tag) {
        rotationNext = (rotationState + 71) % 128;
        if (rotationNext % 2 != 0) {
            sessionTag = tag;
            decodeString(0, 9, '\u240e').intern();
            decodeString(66, 85, '\u0000').intern();
        } else {
            sessionTag = tag;
            decodeString(0, 21, '\u240e').intern();
            decodeString(36, 15, '\u0000').intern();
        }
        rotationState = (rotationNext + 57) % 128;
    }

    public static boolean isEnabled() {
        rotationNext = (rotationState + 51) % 128;
        boolean match = enabled;
        rotationState = (rotationNext + 107) % 128;
        if (rotationState % 2 == 0) {
            ((SdkStartupThread) null).baseHashCode();
        }
        return match;
    }

    private static boolean hasServerAddress() {
        rotationState = (rotationNext + 13) % 128;
        if (null != serverInfo && null != serverInfo.host) {
            rotationState = (rotationNext + 23) % 128;
            if (!serverInfo.host.isEmpty()) {
                rotationState = (rotationNext + 111) % 128;
                return true;
            }
        }
        return false;
    }

    private boolean readSimOperator() throws Exception {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(
                decodeString(646, 5, '\u0b2a').intern());
        if (tm == null) {
            throw new Exception(decodeString(651, 31, '\u0000').intern());
        }
        simOperator = tm.getSimOperator();
        StringDecoder.keyName = simOperator;
        StringDecoder.keyPath = tm.getSimOperatorName();
        String stored = PrefsStore.getString(
                decodeString(682, 7, '\u0000').intern(), "");
        boolean changed;
        if (stored.equals(simOperator)) {
            changed = false;
        } else {
            rotationState = (rotationNext + 29) % 128;
            changed = true;
            if (stored.isEmpty()) {
                changed = false;
            } else {
                rotationState = (rotationNext + 13) % 128;
                rotationState = (rotationNext + 9) % 128;
            }
            PrefsStore.putString(
                    decodeString(682, 7, '\u0000').intern(), simOperator);
        }
        decodeString(0, 21, '\u240e').intern();
        decodeString(689, 17, '\u7b20').intern();
        rotationNext = (rotationState + 105) % 128;
        return changed;
    }

    // Decodes a string from the key table with a position-dependent XOR.
    private static String decodeString(int offset, int length, char mask) {
        rotationState = (rotationNext + 65) % 128;
        char[] output;
        int idx;
        if (rotationState % 2 != 0) {
            output = new char[length];
            idx = 0;
        } else {
            output = new char[length];
            idx = 1;
        }
        while (idx < length) {
            rotationState = (rotationNext + 37) % 128;
            output[idx] = (char) (keyChars[offset + idx]
                    ^ (idx * keyMultiplier)
                    ^ mask);
            idx++;
        }
        return new String(output);
    }

    public static void saveDeviceData(String sessionId) {
        List<String> purgeKeys = new ArrayList<>();
        purgeKeys.add(PrefsStore.prefixKey(
                decodeString(288, 3, '\u6343').intern(), sessionId));
        purgeKeys.add(PrefsStore.prefixKey(
                decodeString(291, 4, '\u6db5').intern(), sessionId));
        purgeKeys.add(PrefsStore.prefixKey(
                decodeString(295, 5, '\u0000').intern(), sessionId));
        purgeKeys.add(PrefsStore.prefixKey(
                decodeString(300, 4, '\u0000').intern(), sessionId));
        purgeKeys.add(PrefsStore.prefixKey(
                decodeString(308, 9, '\u3ad8').intern(), sessionId));
        purgeKeys.add(PrefsStore.prefixKey(
                decodeString(398, 4, '\u0000').intern(), sessionId));
        purgeKeys.add(PrefsStore.prefixKey(
                decodeString(419, 3, '\u6f8f').intern(), sessionId));
        purgeKeys.add(PrefsStore.prefixKey(
                decodeString(619, 10, '\u0000').intern(), sessionId));
        purgeKeys.add(PrefsStore.prefixKey(
                decodeString(629, 17, '\u376e').intern(), sessionId));
        PrefsStore.removeKeys(purgeKeys);
        CarrierInfoSender.clearExpiry(sessionId);
        rotationNext = (rotationState + 75) % 128;
    }

    public static void setAllowRun(boolean flag) {
        rotationNext = (rotationState + 99) % 128;
        allowRun = flag;
    }

    public static boolean isReadyToRun() {
        rotationNext = (rotationState + 57) % 128;
        if (!hasServerAddress() && !hasPolicyProxy()) {
            rotationNext = (rotationState + 11) % 128;
            return false;
        }
        rotationNext = (rotationState + 107) % 128;
        return true;
    }

    private boolean checkRegistration() {
        if (!CarrierInfoSender.isOptedIn()) {
            rotationState = (rotationNext + 59) % 128;
            if (!abortFlag) {
                boolean registered = false;
                if (PrefsStore.contains(decodeString(304, 4, '\u0000').intern())) {
                    rotationNext = (rotationState + 47) % 128;
                    try {
                        if (!DeviceReporter.getTag().isEmpty()) {
                            registered = true;
                        } else {
                            rotationState = (rotationNext + 83) % 128;
                            String ciphertext;
                            if (rotationState % 2 != 0) {
                                ciphertext = PrefsStore.getString(
                                        PrefsStore.prefixKey(
                                                decodeString(304, 4, '\u0000').intern(),
                                                ContextProvider.getInstance().getSessionKey()),
                                        "");
                            } else {
                                ciphertext = PrefsStore.getString(
                                        PrefsStore.prefixKey(
                                                decodeString(22301, 2, '\u0000').intern(),
                                                ContextProvider.getInstance().getSessionKey()),
                                        "");
                            }
                            String sessionKey = PbeCipher.getInstance().decrypt(ciphertext);
                            if (!sessionKey.isEmpty()) {
                                DeviceReporter.setTag(sessionKey);
                            }
                            registered = true;
                        }
                    } catch (Exception ignored) {
                        decodeString(0, 21, '\u240e').intern();
                        decodeString(422, 10, '\uba99').intern();
                    }
                }
                decodeString(0, 21, '\u240e').intern();
                decodeString(463, 12, '\u0000').intern();
                rotationNext = (rotationState + 11) % 128;
                return registered;
            }
        }
        abortFlag = false;
        return false;
    }

    static void initKeyTable() {
        try {
            keyMultiplier = 2333980353943189612L;
            char[] initMap = new char[941];
            ByteBuffer.wrap(new byte[1882])
                    .asCharBuffer().get(initMap, 0, 941);
            keyChars = initMap;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static boolean checkFirstLaunch() {
        rotationState = (rotationNext + 87) % 128;
        String stored = PrefsStore.getString(
                decodeString(475, 7, '\u0000').intern(), "");
        boolean diff = !stored.equals(decodeString(78, 5, '\u0000').intern());
        if (diff) {
            if (!stored.isEmpty()) {
                rotationState = (rotationNext + 91) % 128;
            } else {
                diff = false;
            }
            PrefsStore.putString(
                    decodeString(475, 7, '\u0000').intern(),
                    decodeString(78, 5, '\u0000').intern());
        }
        decodeString(0, 21, '\u240e').intern();
        decodeString(482, 24, '\u90a5').intern();
        return diff;
    }

    public static boolean isAllowRun() {
        boolean flag;
        rotationState = (rotationNext + 87) % 128;
        if (rotationState % 2 != 0) {
            flag = allowRun;
        } else {
            flag = allowRun;
            ((SdkStartupThread) null).baseHashCode();
        }
        rotationNext = (rotationState + 13) % 128;
        return flag;
    }

    public static String getSessionTag() {
        rotationState = (rotationNext + 35) % 128;
        decodeString(0, 21, '\u240e').intern();
        decodeString(21, 15, '\u0000').intern();
        String tag = sessionTag;
        rotationState = (rotationNext + 101) % 128;
        return tag;
    }

    private static void reportEvent(String evtName) {
        rotationNext = (rotationState + 81) % 128;
        if (ContextProvider.getInstance().getContext() != null) {
            saveDeviceData(evtName);
            persistValue(evtName);
            return;
        }
        rotationNext = (rotationState + 73) % 128;
        decodeString(0, 21, '\u240e').intern();
        decodeString(506, 40, '\u5392').intern();
        rotationState = (rotationNext + 49) % 128;
    }

    public static void setEnabled(boolean val) {
        rotationState = (rotationNext + 117) % 128;
        enabled = val;
    }

    public static String getProxyUrl() {
        rotationNext = (rotationState + 59) % 128;
        String url = proxyConfig.getApiKey();
        rotationNext = (rotationState + 109) % 128;
        return url;
    }

    public static String getProxyUrlAlt() {
        rotationState = (rotationNext + 121) % 128;
        String ver = proxyConfig.getVersion();
        rotationState = (rotationNext + 21) % 128;
        return ver;
    }

    private static boolean hasPolicyProxy() {
        rotationNext = (rotationState + 57) % 128;
        if (config != null) {
            rotationNext = (rotationState + 39) % 128;
            if (config.getSettings().isValid()) {
                rotationNext = (rotationState + 25) % 128;
                if (config.getSettings().getUrl() != null) {
                    rotationNext = (rotationState + 75) % 128;
                    boolean empty = config.getSettings().getUrl().isEmpty();
                    if (rotationNext % 2 != 0) {
                        ((SdkStartupThread) null).baseHashCode();
                    }
                    return !empty;
                }
            }
        }
        return false;
    }

    private boolean initializeSdk() {
        boolean ready = false;
        rotationNext = (rotationState + 123) % 128;
        boolean operatorAllowed = true;
        if (ClientContext.operatorCheckEnabled && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            rotationNext = (rotationState + 35) % 128;
            operatorAllowed = ClientContext.isAllowedOperator(
                    ContextProvider.getInstance().getSessionKey());
        }
        if (operatorAllowed) {
            long expTime = CarrierInfoSender.getExpiresAt();
            if (-1L != expTime) {
                boolean expired = false;
                if (0L != expTime) {
                    rotationState = (rotationNext + 121) % 128;
                    expired = System.currentTimeMillis() >= expTime;
                }
                if (expired) {
                    resultCode = 0;
                    abortFlag = true;
                } else {
                    if (null == serverInfo) {
                        rotationNext = (rotationState + 31) % 128;
                        try {
                            PbeCipher pbe = PbeCipher.getInstance();
                            String sessionKey = ContextProvider.getInstance().getSessionKey();
                            String encDeviceId = PrefsStore.getString(
                                    PrefsStore.prefixKey(decodeString(288, 3, '\u6343').intern(), sessionKey),
                                    null);
                            String encUrl = PrefsStore.getString(
                                    PrefsStore.prefixKey(decodeString(291, 4, '\u6db5').intern(), sessionKey),
                                    null);
                            String encHost = PrefsStore.getString(
                                    PrefsStore.prefixKey(decodeString(295, 5, '\u0000').intern(), sessionKey),
                                    null);
                            String encTag = PrefsStore.getString(
                                    PrefsStore.prefixKey(decodeString(300, 4, '\u0000').intern(), sessionKey),
                                    null);
                            String encAlias = PrefsStore.getString(
                                    PrefsStore.prefixKey(decodeString(304, 4, '\u0000').intern(), sessionKey),
                                    null);
                            String encKey = PrefsStore.getString(
                                    PrefsStore.prefixKey(decodeString(308, 9, '\u3ad8').intern(), sessionKey),
                                    null);
                            PrefsStore.getLong(
                                    PrefsStore.prefixKey(decodeString(317, 4, '\u0000').intern(), sessionKey),
                                    -1L);
                            String encTitle = PrefsStore.getString(
                                    PrefsStore.prefixKey(decodeString(321, 9, '\u47d7').intern(), sessionKey),
                                    null);
                            if (encDeviceId != null) {
                                pbe.decrypt(encDeviceId);
                            }
                            String plainUrl = encUrl != null ? pbe.decrypt(encUrl) : null;
                            String plainHost = encHost != null ? pbe.decrypt(encHost) : null;
                            if (encTag != null) {
                                pbe.decrypt(encTag);
                                rotationState = (rotationNext + 5) % 128;
                            }
                            String plainAlias = encAlias != null ? pbe.decrypt(encAlias) : null;
                            String plainKey = null;
                            if (encKey != null) {
                                plainKey = pbe.decrypt(encKey);
                                ConnectionState.getInstance().setFlag(true);
                                rotationState = (rotationNext + 23) % 128;
                            }
                            if (plainAlias != null && !plainAlias.isEmpty()) {
                                DeviceReporter.setTag(plainAlias);
                            }
                            decodeString(0, 21, '\u240e').intern();
                            decodeString(330, 31, '\u9b5a').intern();
                            decodeString(361, 9, '\u8ab4').intern();
                            decodeString(370, 10, '\uaf92').intern();
                            decodeString(380, 9, '\u0000').intern();
                            decodeString(389, 9, '\uec25').intern();

                            serverInfo = new ServerConfig(plainUrl, plainHost, plainKey, encTitle);
                            config = new ConfigRecord();

                            String cfgKey = PrefsStore.prefixKey(
                                    decodeString(398, 4, '\u0000').intern(), sessionKey);
                            if (PrefsStore.contains(cfgKey)) {
                                rotationNext = (rotationState + 45) % 128;
                                String cfgVal = PrefsStore.getString(cfgKey, null);
                                if (rotationNext % 2 != 0) {
                                    ((SdkStartupThread) null).baseHashCode();
                                }
                                if (cfgVal != null) {
                                    JSONObject cfgJson = new JSONObject(cfgVal);
                                    try {
                                        config = new ConfigRecord(cfgJson);
                                    } catch (JSONException je) {
                                        decodeString(0, 21, '\u240e').intern();
                                        decodeString(402, 17, '\u12e2').intern();
                                    }
                                }
                            }

                            proxyConfig = new RemoteSettings();
                            String proxyKey = PrefsStore.prefixKey(
                                    decodeString(419, 3, '\u6f8f').intern(), sessionKey);
                            if (PrefsStore.contains(proxyKey)) {
                                rotationState = (rotationNext + 99) % 128;
                                String proxyVal = PrefsStore.getString(proxyKey, null);
                                if (rotationState % 2 == 0) {
                                    ((SdkStartupThread) null).baseHashCode();
                                }
                                if (proxyVal != null) {
                                    JSONObject proxyJson = new JSONObject(proxyVal);
                                    try {
                                        proxyConfig = new RemoteSettings(proxyJson);
                                    } catch (JSONException je) {
                                        decodeString(0, 21, '\u240e').intern();
                                        decodeString(402, 17, '\u12e2').intern();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            if (null == config) {
                                config = new ConfigRecord();
                            }
                            decodeString(0, 21, '\u240e').intern();
                            decodeString(422, 10, '\uba99').intern();
                        }
                    }
                    ready = serverInfo != null;
                }
            } else {
                resultCode = 0;
                abortFlag = true;
            }
        }
        String tag = decodeString(0, 21, '\u240e').intern();
        String msg = decodeString(432, 31, '\u6914').intern();
        Log.i(tag, msg + ready);
        return ready;
    }

    @Override
    public final void run() {
        String dbgTag = decodeString(0, 21, '\u240e').intern();
        try {
            StringDecoder.label = androidId;
            Log.i(dbgTag, decodeString(51, 12, '\u8875').intern() + androidId
                    + decodeString(63, 15, '\u0000').intern()
                    + decodeString(78, 5, '\u0000').intern());

            if (readSimOperator()) {
                decodeString(83, 41, '\u0000').intern();
                sessionTag += decodeString(124, 1, '\u0000').intern()
                        + decodeString(125, 3, '\u0000').intern();
                persistValue(ContextProvider.getInstance().getClientId());
            }

            if (ClientContext.isDisabled()
                    || ClientContext.shouldSkip(context)) {
                return;
            }

            if (checkFirstLaunch()) {
                decodeString(128, 49, '\u1d6a').intern();
                sessionTag += decodeString(124, 1, '\u0000').intern()
                        + decodeString(177, 5, '\u0000').intern();
                persistValue(ContextProvider.getInstance().getClientId());
            }

        } catch (Exception outer) {
            decodeString(182, 32, '\u0000').intern();
        }

        if (!initializeSdk()) {
            rotationNext = (rotationState + 123) % 128;
            if (!CarrierInfoSender.isCacheValid()) {
                Thread carrierThread = new CarrierInfoSender(context);
                try {
                    carrierThread.start();
                    carrierThread.join();
                } catch (InterruptedException ie) {
                    resultCode = 0;
                    decodeString(214, 34, '\u0000').intern();
                }
            }
        }

        if (config == null) {
            config = new ConfigRecord();
        }
        if (proxyConfig == null) {
            proxyConfig = new RemoteSettings();
            rotationNext = (rotationState + 67) % 128;
        }

        ClientContext.init();
        if (1 != resultCode) return;
        if (checkRegistration()) return;

        rotationNext = (rotationState + 31) % 128;

        String finalUrl = null;
        String host = serverInfo.host;
        String clientToken = DeviceReporter.getTag();
        if (null != host) {
            rotationNext = (rotationState + 109) % 128;
            if (null != clientToken && !clientToken.isEmpty()) {
                finalUrl = host + decodeString(270, 18, '\ub5b6').intern() + clientToken;
            } else {
                finalUrl = host + decodeString(270, 18, '\ub5b6').intern();
            }
        }

        if (config.getSettings().isValid()) {
            rotationState = (rotationNext + 105) % 128;
            finalUrl = config.getSettings().getUrl();
        }

        if (null == finalUrl) return;

        Thread reporterThread = new DeviceReporter(finalUrl, context);
        try {
            reporterThread.start();
            reporterThread.join();
        } catch (InterruptedException ie) {
            decodeString(248, 22, '\u0000').intern();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int baseHashCode() {
        return super.hashCode();
    }

    public SdkStartupThread(Context context) {
        this.context = context;
    }
}
