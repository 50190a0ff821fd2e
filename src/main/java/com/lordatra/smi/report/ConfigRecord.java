package com.lordatra.smi.report;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK configuration that the server sends with its answer, kept as JSON so it can be stored
 * and read back.
 */
public final class ConfigRecord {
    /** How reports reach the server: as configured, straight, or through the proxy. */
    public enum ConnectionMode { DEFAULT, DIRECT, PROXY }

    private final JSONObject json;

    public ConfigRecord() {
        json = new JSONObject();
    }

    public ConfigRecord(JSONObject json) throws JSONException {
        this.json = new JSONObject(json.toString());
    }

    /** The address to send to; without one of the server's own, the one given. */
    public static String resolveUrl(String url) {
        return url;
    }

    public String getValue(String key) {
        return json.optString(key, null);
    }

    public boolean isActive() {
        return json.optBoolean("active");
    }

    public boolean isRegistered() {
        return json.optBoolean("registered");
    }

    /** The device has now been reported, so the next report is an update. */
    public void refresh() {
        try {
            json.put("registered", true);
        } catch (JSONException ignored) {
        }
    }

    public boolean isTlsEnabled() {
        return json.optBoolean("tls");
    }

    public boolean isEnabled() {
        return json.optBoolean("enabled");
    }

    public boolean isDebug() {
        return json.optBoolean("debug");
    }

    public String getSalt() {
        return json.optString("salt", "");
    }

    /** Where device reports go: "reportUrl" is the session's own address. */
    public ServerConfig getServerConfig() {
        return new ServerConfig(null, null, json.optString("reportUrl", null), null);
    }

    /** The policy proxy's settings: its address in "proxyUrl". */
    public ServerConfig getSettings() {
        return new ServerConfig(null, null, null, json.optString("proxyUrl", null));
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
