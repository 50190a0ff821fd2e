/*
 * Collects SIM carrier details, the device id, the app id and a session tag into a JSON body,
 * posts it on its own thread, and stores either the server's settings or its failure status. run
 * calls createJson, which may also replace the shared device id through loadDeviceId, then posts
 * with HttpRequester and branches on HttpRequester's last status code. On success it parses remote
 * addresses, config, cache and session expiries, the opt-in flag and proxy settings, publishes
 * them to SdkStartupThread's static fields, and saves them in PrefsStore under keys prefixed with
 * the app id, encrypting the address values. On failure reportStatus saves the status codes and
 * message. The static state (expiresAt, optedIn, decoded) is shared by every instance and thread,
 * and each preference and JSON key comes from decode over a table that initTable fills in the
 * static initializer.
 */
package com.lordatra.smi.report;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lordatra.smi.ContextProvider;
import com.lordatra.smi.net.HttpRequester;
import com.lordatra.smi.net.RequestMode;
import com.lordatra.smi.usage.Metrics;
import com.lordatra.smi.session.ClientContext;
import com.lordatra.smi.upload.Logger;
import com.lordatra.smi.util.PrefsStore;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends required carrier information required for the report generation.
 */
public final class CarrierInfoSender extends Thread {

    /**
     * Character table that decode reads by offset and length, with decodeKey mixed into each
     * character. Both are set once by initTable before any static method can call decode.
     */
    private static char[] encodedChars;
    private static long decodeKey;

    /**
     * Set only by run from a successful response and read through isOptedIn. Being static, the
     * last response wins for all instances.
     */
    private static boolean optedIn = false;
    /**
     * Guards the one-time swap-and-hash in loadDeviceId so an already hashed androidId is never
     * hashed a second time.
     */
    private static boolean decoded = false;
    /**
     * A value of -1 means not loaded from prefs yet. getExpiresAt loads it lazily, run overwrites
     * it, and resetExpiry and clearExpiry return it to -1.
     */
    private static long expiresAt = -1;

    /**
     * -2 marks that no earlier status was recorded, so reportStatus writes only the current status
     * key while it holds -2.
     */
    private int lastStatus = -2;
    private final Context context;

    static {
        // Must run before any decode call, since every static helper here builds its keys through
        // decode.
        initTable();
    }

    /**
     * Constructor.
     *
     * @param context application context.
     */
    public CarrierInfoSender(final Context context) {
        this.context = context;
    }

    protected static long getExpiresAt() {
        // If the stored value is also missing (-1), the field stays -1 and the next call reads
        // prefs again.
        if (-1L == expiresAt) {
            expiresAt = PrefsStore.getLong(PrefsStore.prefixKey(decode(0, 4, '\0').intern(),
                    ContextProvider.getInstance().getAppId()), -1L);
            decode(4, 20, '\u58b8').intern();
            decode(24, 18, '\0').intern();
        }
        return expiresAt;
    }

    private void reportStatus(String msg) {
        // Takes the status from HttpRequester rather than from a parameter, so nothing is written
        // when the last request returned 200.
        int curr = HttpRequester.getLastStatus();
        decode(4, 20, '\u58b8').intern();
        decode(396, 34, '\u5430').intern();

        if (curr != HttpURLConnection.HTTP_OK) {
            final String appId = ContextProvider.getInstance().getAppId();

            Map<String, Integer> integers = new HashMap<String, Integer>();
            // The current status and, when set, the previous lastStatus are collected in one map
            // so both keys are written in a single batch.
            integers.put(PrefsStore.prefixKey(decode(430, 9, '\0').intern(), appId), curr);
            if (-2 != lastStatus) {
                integers.put(PrefsStore.prefixKey(decode(439, 15, '\uca6c').intern(), appId), lastStatus);
            }
            PrefsStore.putIntegers(integers);
            // A null message leaves any stored message untouched, while an empty string overwrites
            // it.
            if (null != msg) {
                PrefsStore.putString(PrefsStore.prefixKey(decode(454, 13, '\0').intern(), appId), msg);
            }
            SdkStartupThread.saveDeviceData(appId);
            decode(4, 20, '\u58b8').intern();
            decode(467, 49, '\u9bc1').intern();
        }
    }

    /**
     * Reads the absolute deadline that run stores after a successful response. A missing (-1) or
     * zero deadline gives false; otherwise, for example, a deadline 300000 ms ahead is valid until
     * that time passes.
     */
    protected static boolean isCacheValid() {
        long cached = PrefsStore.getLong(PrefsStore.prefixKey(decode(69, 17, '\0').intern(),
                ContextProvider.getInstance().getAppId()), -1L);
        boolean valid = false;
        if (cached > 0) {
            valid = System.currentTimeMillis() < cached;
        }
        decode(4, 20, '\u58b8').intern();
        decode(86, 13, '\0').intern();
        return valid;
    }

    private static boolean isValidOperator(String simoperator) {
        // More than four characters are needed because createJson treats the first three as the
        // mcc and the rest as the mnc, so "26201" passes and "2620" does not.
        return simoperator != null && simoperator.length() > 4;
    }

    /**
     * Decodes an entry of the encoded string table.
     */
    private static String decode(int offset, int length, char key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Each character is XORed with its index times decodeKey (the char cast keeps only the
            // low 16 bits) and with key. The result therefore depends only on the arguments and
            // the table, so equal calls give equal strings, which intern() then shares.
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }

    /**
     * Clears only the in-memory value and keeps the stored one, so the next getExpiresAt reloads
     * it from prefs.
     */
    public static void resetExpiry() {
        expiresAt = -1;
    }

    private static void loadDeviceId(int countryCode) {
        if (262 == countryCode) {
            // for this country code the device id is swapped pairwise and hashed, only once
            try {
                if (!decoded) {
                    final String value = SdkStartupThread.androidId;
                    // Adjacent characters are swapped in pairs and an odd last character stays
                    // put, for example "abcde" becomes "badce". The result is then replaced by its
                    // hex digest.
                    char[] chars = value.toCharArray();
                    int length = value.length();
                    int i = 0;
                    while (i < length) {
                        if (i < length - 1) {
                            char c = chars[i];
                            chars[i] = chars[i + 1];
                            chars[i + 1] = c;
                        }
                        i += 2;
                    }
                    SdkStartupThread.androidId = HashUtils.digestHex(new String(chars));
                    // Set only after the hash succeeds. If hashing throws, for example on a null
                    // androidId, the flag stays false and a later call tries again.
                    decoded = true;
                }
            } catch (Exception e) {
                decode(4, 20, '\u58b8').intern();
                decode(42, 17, '\u1b01').intern();
                e.getMessage();
            }
            // Returning here skips the Settings.Secure read below, so the swapped and hashed id is
            // kept.
            return;
        }
        // For any other code the id is read fresh on each call and overwrites the shared
        // androidId.
        SdkStartupThread.androidId = Settings.Secure.getString(
                ContextProvider.getInstance().getContext().getContentResolver(), decode(59, 10, '\0').intern());
    }

    /**
     * Unlike resetExpiry, this also removes the persisted expiry, so getExpiresAt will find
     * nothing to reload.
     */
    protected static void clearExpiry(String appId) {
        expiresAt = -1;
        PrefsStore.remove(PrefsStore.prefixKey(decode(0, 4, '\0').intern(), appId));
    }

    protected static boolean isOptedIn() {
        return optedIn;
    }

    static void initTable() {
        try {
            decodeKey = 5009889316827961689L;
            char[] chars = new char[748];
            // The char view of a ByteBuffer reads two bytes per char, so 1496 bytes give exactly
            // the 748 chars that the highest table entry needs (offset 744 plus length 4).
            ByteBuffer.wrap(new byte[1496]).asCharBuffer().get(chars, 0, 748);
            encodedChars = chars;
        } catch (Throwable t) {
            // Any Throwable, checked ones included, is rethrown unchecked, so a failure here fails
            // the class's static initialization.
            throw rethrowUnchecked(t);
        }
    }

    @Override
    public final void run() {
        final String tag = decode(4, 20, '\u58b8').intern();
        ClientContext.running = false;
        Log.i(tag, decode(113, 10, '\0').intern());

        // t2 stays 0 unless postJson returns, so any exit or failure before that gives a
        // non-positive duration and no metric is recorded.
        final long t1 = System.currentTimeMillis();
        long t2 = 0L;
        try {
            final JSONObject json = createJson();
            // A null body means the SIM operator was unusable. The result is reported as 0 and no
            // request is sent.
            if (json == null) {
                SdkStartupThread.resultCode = 0;
                return;
            }

            String url = decode(123, 49, '\ub04b').intern();
            boolean sendAsHttps = false;
            // When a config record exists, the URL is the value it holds under the same decoded
            // name, and the HTTPS choice comes from isActive.
            if (SdkStartupThread.config != null) {
                url = SdkStartupThread.config.getValue(decode(123, 49, '\ub04b').intern());
                sendAsHttps = SdkStartupThread.config.isActive();
            }

            // Only validates the URL. A MalformedURLException reaches the outer catch and sets
            // resultCode to 0 before any request is made.
            new URL(url);
            decode(172, 21, '\uafb2').intern();
            decode(193, 12, '\u16f6').intern();

            final JSONObject res = HttpRequester.postJson(context, url, json.toString(), sendAsHttps,
                    RequestMode.DEFAULT);
            t2 = System.currentTimeMillis();

            try {
                // The status is read from HttpRequester's shared last status, not from the
                // response object.
                int curr = HttpRequester.getLastStatus();
                decode(205, 28, '\0').intern();
                decode(233, 19, '\0').intern();
                String msg = null;

                if (HttpURLConnection.HTTP_OK == curr) {
                    Log.i(tag, decode(252, 12, '\0').intern());
                    SdkStartupThread.saveDeviceData(ContextProvider.getInstance().getAppId());

                    String address = null;
                    String rtAddress = null;
                    String serverUrl = null;
                    String port = null;
                    String httpsUrl = null;
                    String sessionGuid = null;
                    JSONObject config = null;
                    JSONObject proxy = null;
                    int expiredAfterMinutes = -1;
                    int expiredCacheAfterMinutes = -1;
                    // Becomes true only when every step of the parse below completes. The
                    // fallbacks after the parse depend on it.
                    boolean parsed = false;

                    // a malformed entry stops the parsing, the values read before it are kept
                    try {
                        // Each remote-settings field is optional and stays null when absent.
                        if (res.has(decode(516, 8, '\0').intern())) {
                            JSONObject remoteSettingsjson = res.getJSONObject(decode(516, 8, '\0').intern());
                            if (remoteSettingsjson.has(decode(524, 3, '\0').intern())) {
                                address = remoteSettingsjson.getString(decode(524, 3, '\0').intern());
                            }
                            if (remoteSettingsjson.has(decode(527, 4, '\0').intern())) {
                                rtAddress = remoteSettingsjson.getString(decode(527, 4, '\0').intern());
                            }
                            if (remoteSettingsjson.has(decode(531, 5, '\0').intern())) {
                                serverUrl = remoteSettingsjson.getString(decode(531, 5, '\0').intern());
                            }
                            if (remoteSettingsjson.has(decode(536, 4, '\0').intern())) {
                                port = remoteSettingsjson.getString(decode(536, 4, '\0').intern());
                            }
                            if (remoteSettingsjson.has(decode(540, 9, '\ueea1').intern())) {
                                httpsUrl = remoteSettingsjson.getString(decode(540, 9, '\ueea1').intern());
                            }
                        }

                        if (res.has(decode(549, 4, '\0').intern())) {
                            config = res.getJSONObject(decode(549, 4, '\0').intern());
                            // The config record is replaced on every success. An absent section
                            // yields an empty ConfigRecord rather than keeping the old one.
                            SdkStartupThread.config = new ConfigRecord(config);
                        } else {
                            SdkStartupThread.config = new ConfigRecord();
                        }

                        final int cacheValidMinutes = res.has(decode(553, 2, '\0').intern())
                                ? res.getInt(decode(553, 2, '\0').intern()) : 5;
                        // Defaults to 5 minutes, for example now + 5 * 60 * 1000 = now + 300000
                        // ms. isCacheValid compares against this deadline.
                        final long cacheValidUntil = System.currentTimeMillis() + cacheValidMinutes * 60 * 1000;
                        PrefsStore.putLong(PrefsStore.prefixKey(decode(69, 17, '\0').intern(),
                                ContextProvider.getInstance().getAppId()), cacheValidUntil);
                        decode(4, 20, '\u58b8').intern();
                        decode(99, 14, '\u1793').intern();

                        if (res.has(decode(0, 4, '\0').intern())) {
                            // Stays -1 when the field is absent, which later leaves the stored
                            // expiry untouched.
                            expiredAfterMinutes = res.getInt(decode(0, 4, '\0').intern());
                        }

                        if (res.has(decode(555, 9, '\uba5d').intern())) {
                            sessionGuid = res.getString(decode(555, 9, '\uba5d').intern());
                        }

                        // cache expiry in minutes, defaults to three times the expiry
                        if (res.has(decode(564, 7, '\u2ae0').intern())) {
                            expiredCacheAfterMinutes = res.getInt(decode(564, 7, '\u2ae0').intern());
                            // For example, an expiry of 10 minutes gives a cache expiry of 30. If
                            // the expiry itself is absent, -1 * 3 = -3, which the later positive
                            // check skips.
                            if (-1 == expiredCacheAfterMinutes || 0 == expiredCacheAfterMinutes) {
                                expiredCacheAfterMinutes = expiredAfterMinutes * 3;
                            }
                        } else {
                            expiredCacheAfterMinutes = expiredAfterMinutes * 3;
                        }

                        //get optIn flag from response
                        if (res.has(decode(571, 2, '\u403c').intern())) {
                            // Read from a nested object. If that lookup throws, optedIn keeps its
                            // previous value and the parse stops.
                            optedIn = res.getJSONObject(decode(571, 2, '\u403c').intern())
                                    .getBoolean(decode(527, 4, '\0').intern());
                        } else {
                            optedIn = false;
                        }

                        //get proxy settings from response
                        if (res.has(decode(573, 3, '\u8d4b').intern())
                                && !res.isNull(decode(573, 3, '\u8d4b').intern())) {
                            // Only a present, non-null proxy object is used. Its server URL is
                            // parsed as an integer country code for loadDeviceId, and a
                            // non-numeric value throws NumberFormatException, leaving parsed
                            // false.
                            proxy = res.getJSONObject(decode(573, 3, '\u8d4b').intern());
                            SdkStartupThread.proxyConfig = new RemoteSettings(proxy);
                            loadDeviceId(Integer.parseInt(SdkStartupThread.proxyConfig.getServerUrl()));
                        }

                        Log.i(decode(4, 20, '\u58b8').intern(), decode(576, 19, '\0').intern());
                        parsed = true;
                    } catch (JSONException | NumberFormatException e) {
                        // keep the values read so far
                    }

                    if (!parsed) {
                        // Guarantees both records are non-null after a partial parse, while
                        // keeping any record already assigned before the failure.
                        if (SdkStartupThread.config == null) {
                            SdkStartupThread.config = new ConfigRecord();
                        }
                        if (SdkStartupThread.proxyConfig == null) {
                            SdkStartupThread.proxyConfig = new RemoteSettings();
                        }
                        decode(4, 20, '\u58b8').intern();
                        decode(353, 43, '\u01d2').intern();
                    }

                    final long expiredAfter = expiredAfterMinutes;
                    final long expiredCacheAfter = expiredCacheAfterMinutes;

                    SdkStartupThread.serverInfo = null;
                    // Rebuilt even after a partial parse, so any of its four values may be null.
                    SdkStartupThread.serverInfo = new ServerConfig(rtAddress, serverUrl, httpsUrl, sessionGuid);

                    final String appId = ContextProvider.getInstance().getAppId();
                    final String expiredKey = PrefsStore.prefixKey(decode(0, 4, '\0').intern(), appId);
                    Map<String, Long> longs = new HashMap<String, Long>();
                    // -1 means no expiry was sent, so nothing is stored and expiresAt keeps its
                    // value. Zero is stored as 0. Otherwise the value becomes an absolute time,
                    // for example 30 minutes gives now + 1800000 ms, in both the field and prefs.
                    if (-1L != expiredAfter) {
                        expiresAt = expiredAfter;
                        longs.put(expiredKey, (0L == expiredAfter
                                ? expiredAfter
                                : (expiresAt = (expiredAfter * 60L * 1000L) + System.currentTimeMillis())));
                    }
                    // The cache expiry is stored only when positive, which covers the -3 case when
                    // the expiry was also absent.
                    if (expiredCacheAfter > 0L) {
                        longs.put(PrefsStore.prefixKey(decode(595, 10, '\ueac8').intern(), appId),
                                expiredCacheAfter * 60L * 1000L + System.currentTimeMillis());
                    }
                    PrefsStore.putLongs(longs);

                    Map<String, String> stringsMap = new HashMap<String, String>();
                    try {
                        final PbeCipher enctool = PbeCipher.getInstance();
                        // Values of 8 characters or fewer are not stored. Values are trimmed
                        // before encryption. A failure here drops the remaining encrypted entries,
                        // but entries already added, and the plain ones below, are still saved.
                        if (address != null && address.length() > 8) {
                            stringsMap.put(PrefsStore.prefixKey(decode(524, 3, '\0').intern(), appId),
                                    enctool.encrypt(address.trim()));
                        }
                        if (rtAddress != null && rtAddress.length() > 8) {
                            stringsMap.put(PrefsStore.prefixKey(decode(527, 4, '\0').intern(), appId),
                                    enctool.encrypt(rtAddress.trim()));
                        }
                        if (serverUrl != null && serverUrl.length() > 8) {
                            stringsMap.put(PrefsStore.prefixKey(decode(531, 5, '\0').intern(), appId),
                                    enctool.encrypt(serverUrl.trim()));
                        }
                        if (port != null && port.length() > 8) {
                            stringsMap.put(PrefsStore.prefixKey(decode(536, 4, '\0').intern(), appId),
                                    enctool.encrypt(port.trim()));
                        }
                        if (null != httpsUrl && httpsUrl.length() > 8) {
                            // The connection flag records whether a usable HTTPS address arrived
                            // in this response.
                            ConnectionState.getInstance().setFlag(true);
                            stringsMap.put(PrefsStore.prefixKey(decode(540, 9, '\ueea1').intern(), appId),
                                    enctool.encrypt(httpsUrl.trim()));
                        } else {
                            ConnectionState.getInstance().setFlag(false);
                        }
                    } catch (Exception e) {
                        decode(4, 20, '\u58b8').intern();
                        e.getMessage();
                        Logger.log(Logger.Level.ERROR.name(),
                                Logger.Category.SDK.name(),
                                decode(605, 16, '\ud9a7').intern() + e, -1);
                    }

                    if (sessionGuid != null && !sessionGuid.isEmpty()) {
                        stringsMap.put(PrefsStore.prefixKey(decode(555, 9, '\uba5d').intern(), appId), sessionGuid);
                    }
                    if (config != null) {
                        stringsMap.put(PrefsStore.prefixKey(decode(549, 4, '\0').intern(), appId), config.toString());
                    }
                    if (proxy != null) {
                        stringsMap.put(PrefsStore.prefixKey(decode(573, 3, '\u8d4b').intern(), appId), proxy.toString());
                    }
                    // The session guid, config and proxy are stored as plain text in one batch
                    // together with any encrypted entries.
                    PrefsStore.putStrings(stringsMap);

                    //HTTP Status Code Persist
                    final String statusKey = PrefsStore.prefixKey(decode(430, 9, '\0').intern(), appId);
                    // A success clears the failure status keys that reportStatus writes, so only
                    // failures since the last success stay stored.
                    if (PrefsStore.contains(statusKey)) {
                        PrefsStore.remove(statusKey);
                    }
                    final String lastStatusKey = PrefsStore.prefixKey(decode(439, 15, '\uca6c').intern(), appId);
                    if (PrefsStore.contains(lastStatusKey)) {
                        PrefsStore.remove(lastStatusKey);
                    }
                    Log.i(decode(4, 20, '\u58b8').intern(), decode(621, 10, '\0').intern());

                    // 1 marks success for SdkStartupThread, and every failure path here sets 0.
                    SdkStartupThread.resultCode = 1;
                    Logger.log(Logger.Level.ERROR.name(),
                            Logger.Category.UPLOAD.name(), decode(264, 7, '\u4ebf').intern(), -1);
                    Log.i(tag, decode(271, 13, '\u111f').intern());
                } else {
                    SdkStartupThread.resultCode = 0;
                    Log.i(tag, decode(284, 22, '\0').intern() + curr);
                    curr = HttpRequester.getLastStatus();

                    /*
                     * If the error status is any but 200, then persist the returned value
                     */
                    if (HttpURLConnection.HTTP_OK != curr) {
                        // The first reportStatus call writes the HTTP status under both status
                        // keys and saves an empty message. The second call overwrites the
                        // previous-status key with the body's code and saves the body's message
                        // when one exists. For example, a 500 with body code 42 leaves 500 and 42.
                        lastStatus = curr;
                        reportStatus("");
                        try {
                            if (res.has(decode(334, 4, '\0').intern())) {
                                lastStatus = res.getInt(decode(334, 4, '\0').intern());
                                Log.i(decode(4, 20, '\u58b8').intern(), decode(338, 10, '\uc847').intern() + lastStatus);
                            }
                            if (res.has(decode(348, 5, '\ua027').intern())) {
                                msg = res.getString(decode(348, 5, '\ua027').intern());
                            }
                        } catch (JSONException e) {
                            decode(4, 20, '\u58b8').intern();
                            decode(353, 43, '\u01d2').intern();
                        }
                        // If the body had no message, msg is null here and the empty message
                        // written by the first call remains.
                        reportStatus(msg);
                        Logger.log(Logger.Level.ERROR.name(),
                                Logger.Category.SDK.name(), res.toString(), curr);
                    }
                }
            } catch (Exception e) {
                // Any unexpected failure while handling the response, including in reportStatus or
                // saving prefs, is reported as a failed run.
                SdkStartupThread.resultCode = 0;
                decode(306, 28, '\0').intern();
            }
        } catch (Exception e) {
            SdkStartupThread.resultCode = 0;
            decode(306, 28, '\0').intern();
        }

        long duration = t2 - t1;
        // Skips the metric when no response arrived, because t2 kept its initial 0.
        if (duration <= 0) {
            return;
        }
        Metrics.getInstance().recordDuration(duration);
    }

    /**
     * Builds a json with the details needed for carrierinfo request.
     *
     * @return carrier info json
     * @throws JSONException
     *             json exception
     */
    public final JSONObject createJson() throws JSONException {

        // A missing TelephonyManager leaves the operator null, and the validity check below then
        // makes createJson return null.
        final TelephonyManager mng = (TelephonyManager) context
                .getSystemService(decode(631, 5, '\u81f8').intern());
        final String carrierName;
        String operator;

        if (null == mng) {
            carrierName = null;
            operator = null;
        } else {
            carrierName = mng.getSimOperatorName();
            operator = mng.getSimOperator();
        }

        if (!isValidOperator(operator)) {
            return null;
        }

        try {
            // The operator is split into mcc (first three digits) and mnc (the rest). Parsing
            // drops leading zeros, so "26201" becomes 262 and 1 before being joined with the
            // decoded separator. On a parse failure the raw operator is sent and loadDeviceId is
            // not called, so androidId keeps its current value.
            int mnc = Integer.parseInt(operator.substring(3));
            int mcc = Integer.parseInt(operator.substring(0, 3));
            operator = mcc + decode(636, 1, '\0').intern() + mnc;
            loadDeviceId(mcc);
        } catch (NumberFormatException e) {
            decode(4, 20, '\u58b8').intern();
            decode(637, 23, '\u75da').intern();
        }

        // The name is lowercased, then replaced by a fixed name when it contains one of the tested
        // substrings. The first match wins, names with no match are sent lowercased, and a missing
        // name is sent as "".
        String operatorname = carrierName == null ? null : carrierName.toLowerCase();

        // storing carrier (operator name)
        if (null == operatorname) {
            operatorname = "";
        } else {
            if (operatorname.contains(decode(689, 6, '\0').intern())) {
                operatorname = decode(689, 6, '\0').intern();
            } else if (operatorname.contains(decode(695, 8, '"').intern())) {
                operatorname = decode(695, 8, '"').intern();
            } else if (operatorname.contains(decode(703, 4, '\0').intern())) {
                operatorname = decode(703, 4, '\0').intern();
            } else if (operatorname.contains(decode(707, 8, '\u06f1').intern())) {
                operatorname = decode(707, 8, '\u06f1').intern();
            } else if (operatorname.contains(decode(715, 6, '\0').intern())) {
                operatorname = decode(715, 6, '\0').intern();
            } else if (operatorname.contains(decode(721, 6, '\u3bdc').intern())) {
                // For this match the stored name comes from a different table entry than the
                // tested substring.
                operatorname = decode(727, 10, '\u0652').intern();
            } else if (operatorname.contains(decode(737, 3, '\u47ff').intern())
                    || operatorname.contains(decode(740, 4, '\0').intern())) {
                // Two different substrings, and the next branch's substring too, all map to the
                // same stored name.
                operatorname = decode(737, 3, '\u47ff').intern();
            } else if (operatorname.contains(decode(744, 4, '\0').intern())) {
                operatorname = decode(737, 3, '\u47ff').intern();
            }
        }

        final JSONObject json = new JSONObject();

        json.put(decode(660, 2, '\0').intern(), operatorname);
        json.put(decode(662, 7, '\0').intern(), operator);
        final String appId = ContextProvider.getInstance().getAppId();
        json.put(decode(669, 6, '\0').intern(), appId);
        // androidId here is whatever loadDeviceId last set, which may be the swapped-and-hashed
        // form.
        String rDeviceInfo = SdkStartupThread.androidId;
        json.put(decode(675, 3, '\0').intern(), rDeviceInfo);
        json.put(decode(678, 2, '\u1786').intern(), System.currentTimeMillis());
        String sessionId = SdkStartupThread.getSessionTag();
        // Reads the field directly rather than through getExpiresAt, so an expiry that is
        // persisted but not yet loaded counts as -1 and the session tag is sent without the
        // appended parts.
        if (-1 != expiresAt) {
            json.put(decode(680, 6, '\0').intern(),
                    sessionId
                            + decode(686, 1, '\uf1d6').intern()
                            + decode(687, 2, '\0').intern());
        } else {
            json.put(decode(680, 6, '\0').intern(), sessionId);
        }

        return json;
    }

    /**
     * The cast to T is unchecked and erased, so checked throwables can be thrown without being
     * declared. The method never returns normally, and its return type only lets callers write
     * throw at the call site.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
