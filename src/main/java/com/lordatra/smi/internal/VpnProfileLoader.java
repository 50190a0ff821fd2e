/*
 * Builds an OpenVPN profile on a background thread and saves it through VpnProfileManager. The run
 * method fills a config template with the host and port, then with an auth token made from the
 * username and password mixed with a session key. It then adds the device's android id with a
 * keyed hash. It parses the result with ConfigParser and limits which apps use the tunnel. Callers
 * must start the thread; decodeString and toHexEscaped share the static counters and decodeSource.
 */
package com.lordatra.smi.internal;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.smi.report.HashUtils;
import com.lordatra.smi.report.PbeCipher;
import com.lordatra.smi.report.SdkStartupThread;
import com.lordatra.smi.session.StreamConfig;
import com.lordatra.smi.session.SessionState;
import com.lordatra.smi.nio.Session;
import com.lordatra.smi.nio.StringDecryptor;
import com.lordatra.smi.util.PrefsStore;
import com.lordatra.smi.wrapper.VpnProfileManager;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;

import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Does all its work in run, so the fields set by the constructor must be in place before start is
 * called.
 */
public final class VpnProfileLoader extends Thread {
    /**
     * Decoded once in the constructor; run replaces its placeholders by regex and never changes
     * this field.
     */
    private String mConfigTemplate;
    private String mUsername;
    private String mPassword;
    private String mHost;
    private String mPort;
    private Context mContext;
    private String mAuthToken;

    // Counters that only steer the string decoder's branches
    private static int decodeIndex0;
    private static int decodeIndex1 = 1;
    private static char[] decodeSource = null;
    /**
     * Mixed into every decoded char together with its position i.
     */
    private static long decodeXor = -7369904441968062662L;


    /**
     * Returns a string of exactly length chars taken from decodeSource starting at offset; in the
     * branch that advances i by one, each char is decodeSource[offset + i] XOR (i * decodeXor) XOR
     * delta.
     */
    private static String decodeString(int length, char delta, int offset) {


        int r1 = decodeIndex0 + 21;
        decodeIndex1 = r1 % 128;
        int r2 = r1 % 2;

        char[] chars = new char[length];


        int i = 0;
        while (i < length) {
            int r1i = decodeIndex0 + 55;
            decodeIndex1 = r1i % 128;
            int r2i = r1i % 2;
            if (r2i != 0) {
                chars[i] = (char) (int) (decodeSource[offset + i] ^ i * decodeXor ^ delta);
                i++;

            } else {
                chars[i] = (char) (int) ((decodeSource[offset / i] | i + decodeXor) ^ delta);
                i += 100;
            }


        }

        return new String(chars);
    }

    /**
     * Turns each char into unpadded lowercase hex; one-digit values get a one-char prefix, so char
     * 0x0A gives that prefix plus "a", while 0x41 gives "41" and 0x1234 gives "1234".
     */
    private static String toHexEscaped(String in) {
        StringBuilder out = new StringBuilder();

        for (char value : in.toCharArray()) {

            int r1 = decodeIndex1 + 103;
            decodeIndex0 = r1 % 128;
            int r2 = r1 % 2;

            int index = value;
            String hex = Integer.toHexString(index);
            if (hex.length() == 1) {
                out.append(decodeString(1, (char) 0, 3208).intern()).append(hex);
            } else {
                out.append(hex);
            }
        }
        int r1 = decodeIndex0 + 83;
        decodeIndex1 = (r1) % 128;
        int r2 = (r1) % 2;

        return out.toString();
    }

    /**
     * When null or empty, run falls back to the host app's own package name.
     */
    private String mPackageName = null;

    public VpnProfileLoader(Context context, String username, String password, String host, String port, String packageName) {

        // The decoded value is discarded; the template is read from the next 1483 chars.
        decodeString(1467, '\u5af5', 0).intern();

        this.mConfigTemplate = decodeString(1483, (char) 0, 1467).intern();

        mContext = context;
        mUsername = username;
        mPassword = password;
        this.mHost = host;
        mPort = port;

        mPackageName = packageName;
    }

    @Override
    public final void run() {
        final String LOGTAG = decodeString(14, '\u58ed', 3043).intern();
        super.run();

        try {
            // replaceAll treats both the placeholder and the replacement as regex text, so a '$'
            // or '\' in the host or port is read as a group reference or escape.
            String replaceHost = mConfigTemplate.replaceAll(decodeString(10, '\u2e11', 2950).intern(), mHost);
            String replacePort = replaceHost.replaceAll(decodeString(12, '\u9b5c', 2960).intern(), mPort);
            // Base64 flag 0 is DEFAULT, which can wrap long output; the two replaceAll calls then
            // strip two single-character patterns from the encoded text.
            String credential = Base64.encodeToString((mUsername + decodeString(1, (char) 0, 2972).intern() + mPassword).getBytes(decodeString(5, (char) 0, 2973).intern()), 0).replaceAll(decodeString(1, (char) 0, 2978).intern(), "").replaceAll(decodeString(1, '\u58ec', 2979).intern(), "");

            // The stripped Base64 text is reversed before it is XORed.
            StringBuilder obfuscated = new StringBuilder().append(credential).reverse();

            decodeString(14, '\u58ed', 3043).intern();
            decodeString(9, (char) 0, 3166).intern();

            int sessionKey = Session.getSessionKey();
            // XOR of the key string's bytes with the reversed credential's bytes.
            byte[] encryptedBytes = PbeCipher.xorBytes(StringDecryptor.decodeString(sessionKey).getBytes(), obfuscated.toString().getBytes());

            // The XOR bytes become a String in the platform charset, and then hex.
            String encryptedString = toHexEscaped(new String(encryptedBytes));

            // The token starts with the key's decimal digits, so key 7 with hex "4a0b" gives
            // "74a0b".
            String encryptedSessionKey = String.valueOf(sessionKey) + encryptedString;

            decodeString(14, '\u58ed', 3043).intern();
            decodeString(12, (char) 0, 3175).intern();
            decodeString(21, '\u0be2', 3187).intern();

            StringBuilder sb = new StringBuilder();
            sb.append(decodeString(27, (char) 0, 2980).intern()).append(encryptedSessionKey);
            mAuthToken = sb.toString();

            // The trimmed token replaces the 18-char placeholder.
            String replaceUser = replacePort.replaceAll(decodeString(18, (char) 0, 3007).intern(), mAuthToken.trim());

            // Append the android id with a fresh session key and the id's hash
            sessionKey = Session.getSessionKey();
            // Starts as the config with the user filled in, so a failure in the block below still
            // leaves a usable config with this placeholder unreplaced.
            String replaceAndroidId = replaceUser;
            try {
                String androidId = SdkStartupThread.androidId;
                String hashedId = HashUtils.deriveHex(androidId, StringDecryptor.decodeString(sessionKey));
                sb = new StringBuilder();
                // The value is the android id, the key digits, a one-char separator and the hash.
                sb.append(androidId).append(sessionKey).append(decodeString(1, (char) 0, 2972).intern()).append(hashedId);
                encryptedSessionKey = sb.toString();
                replaceAndroidId = replaceUser.replaceAll(decodeString(18, '\uc321', 3025).intern(), encryptedSessionKey.trim());


                decodeString(20, '\ua2fa', 3057).intern();

            } catch (Exception e) {
                // Only this block's failure is absorbed; parsing continues with replaceUser.
                e.printStackTrace();
            }

            ConfigParser cp = new ConfigParser();
            StringReader sr = new StringReader(replaceAndroidId);
            cp.parseConfig(sr);

            final VpnProfile vp = cp.convertProfile();

                StreamConfig config = SessionState.getConfig();
                // True only when a config exists, is enabled and the engine reports a web app.
                boolean isSaleIP = config != null && config.isEnabled()
                        && FreeZoneEngine.getInstance().isWebApp();

                // Either condition adds the target package and any extra packages to the allowed
                // list.
                if (isSaleIP || SmiManager.getInstance().isInstalledFromStore(mPackageName)) {
                    if (mPackageName == null || mPackageName.isEmpty()) {
                        vp.mAllowedAppsVpn.add(mContext.getPackageName());
                    } else {
                        vp.mAllowedAppsVpn.add(mPackageName);
                    }

                    Log.i(LOGTAG, decodeString(13, (char) 0, 3077).intern() + mPackageName);

                    List<String> packageList = SmiManager.getInstance().getPackageList();
                    if (packageList != null && packageList.size() > 0) {
                        vp.mAllowedAppsVpn.addAll(packageList);
                        Log.i(LOGTAG, decodeString(14, '\ub63d', 3090).intern() + packageList.toString());
                    }

                    Log.i(LOGTAG, decodeString(18, (char) 0, 3104).intern() + vp.mAllowedAppsVpn.toString());
                }

            String alwaysOnApps = PrefsStore.getString(decodeString(22, (char) 0, 3143).intern(), null);
            if (alwaysOnApps != null && !alwaysOnApps.isEmpty()) {
                // The stored list is split on a one-char separator; entries that are empty before
                // trimming are skipped.
                String[] apps = alwaysOnApps.split(decodeString(1, (char) 0, 3165).intern());
                if (apps != null) {
                    for (String app : apps) {
                        if (!app.isEmpty()) {
                            vp.mAllowedAppsVpn.add(app.trim());
                            Log.i(LOGTAG, decodeString(15, '\u408d', 3122).intern() + app.trim());
                        }
                    }
                }
            }

            // Marks mAllowedAppsVpn as the apps to route rather than the apps to exclude.
            vp.mAllowedAppsVpnAreDisallowed = false;
            vp.mName = decodeString(6, (char) 0, 3137).intern();

            // The profile is saved only after every step above; parse or I/O errors below skip the
            // save.
            VpnProfileManager.getInstance().saveProfile(vp);

        } catch (IOException e) {
            // Covers an unsupported charset name in getBytes and read failures in parseConfig.
            e.printStackTrace();
        } catch (ConfigParser.ConfigParseError e) {
            e.printStackTrace();
        }

    }

    static {
        try {
            char[] data = new char[3209];
            // A 6418-byte buffer viewed as chars yields the 3209 chars that decodeSource holds.
            ByteBuffer.wrap(new byte[6418]).asCharBuffer().get(data, 0, 3209);
            decodeSource = data;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
    /**
     * Casts to the generic type so any Throwable, checked or not, is thrown without being
     * declared; it never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable fillInStackTrace) throws T {
        throw (T) fillInStackTrace;
    }

}
