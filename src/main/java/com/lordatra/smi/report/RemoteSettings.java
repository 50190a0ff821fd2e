package com.lordatra.smi.report;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Value object class to hold remote server settings.
 */
public final class RemoteSettings {
    private static char[] keyTable = {};

    private static boolean byteKeys = true;
    private static boolean charKeys = true;
    private static int keyOffset = 77;
    private static int settingsState = 0;
    private static int settingsSeed = 1;

    private static String decodeKey(final int[] SMIRedactionManager, final String opts, final int len,
                                    final String cname) throws UnsupportedEncodingException {
        byte[] bytes = cname != null ? cname.getBytes("ISO-8859-1") : null;
        char[] c = opts != null ? opts.toCharArray() : null;

        char[] chars = keyTable;
        int xor = keyOffset;

        // Generate a char array from the provided input.
        if (byteKeys) {
            int n = bytes.length;
            char[] out = new char[n];

            for (int i4 = 0; i4 < n; i4++) {
                out[i4] = (char) (chars[bytes[n - 1 - i4] + len] - xor);
            }

            String decoded = new String(out);
            settingsState = (settingsSeed + 45) % 128;
            return decoded;
        }
        if (charKeys) {
            int n = c.length;
            char[] out = new char[n];

            for (int i5 = 0; i5 < n; i5++) {
                out[i5] = (char) (chars[c[n - 1 - i5] - len] - xor);
            }

            String decoded = new String(out);
            settingsState = (settingsSeed + 57) % 128;
            return decoded;
        }

        // Return the decoded string.
        {
            int n = SMIRedactionManager.length;
            char[] out = new char[n];

            for (int i6 = 0; i6 < n; i6++) {
                out[i6] = (char) (chars[SMIRedactionManager[n - 1 - i6] - len] - xor);
            }
            return new String(out);
        }
    }


    /**
     * Default constructor; all setting values stay empty strings.
     */
    public RemoteSettings() {
    }

    /**
     * Constructor that creates a setting object based on a {@link JSONObject} that contains the
     * setting values.
     *
     * @param jsonObject the {@link JSONObject} that has the settings.
     * @throws UnsupportedEncodingException if a key cannot be decoded
     * @throws JSONException if a value cannot be read
     */
    public RemoteSettings(JSONObject jsonObject) throws UnsupportedEncodingException,
        JSONException {

        if (jsonObject == null) {
            return;
        }

        if (jsonObject.has(decodeKey(null, null, 127, "").intern())
            && !jsonObject.isNull(decodeKey(null, null, 127, "").intern())) {
            this.serverUrl = jsonObject.getString(decodeKey(null, null, 127, "").intern());
        }

        if (jsonObject.has(decodeKey(null, null, 127, "").intern())
            && !jsonObject.isNull(decodeKey(null, null, 127, "").intern())) {
            this.apiKey = jsonObject.getString(decodeKey(null, null, 127, "").intern());
        }

        if (jsonObject.has(decodeKey(null, null, 127, "").intern())
            && !jsonObject.isNull(decodeKey(null, null, 127, "").intern())) {
            this.version = jsonObject.getString(decodeKey(null, null, 127, "").intern());
        }

        if ((!jsonObject.has(decodeKey(null, null, 127, "").intern())
            || jsonObject.isNull(decodeKey(null, null, 127, "").intern())) == false) {
            jsonObject.getString(decodeKey(null, null, 127, "").intern());

        }
    }

    /**
     * @return the server URL of these settings.
     */
    public final String getServerUrl() {
        settingsState = (settingsSeed + 39) % 128;
        final String value = this.serverUrl;
        settingsSeed = (settingsState + 13) % 128;
        return value;
    }

    /**
     * @return the API key of these settings.
     */
    public final String getApiKey() {
        settingsState = (settingsSeed + 67) % 128;
        return this.apiKey;
    }

    public final String getVersion() {
        settingsSeed = (settingsState + 113) % 128;
        final String value = this.version;
        settingsSeed = (settingsState + 11) % 128;
        return value;

    }

    private String serverUrl = "";

    private String apiKey = "";

    private String version = "";
}
