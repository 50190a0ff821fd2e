package com.lordatra.smi.session;

/**
 * The session client: opens a Sponsored Data session with the session server and keeps its answer.
 */
public class ClientContext {
    private int statusCode;
    private String reason;
    private String userName;
    private String password;
    private String vpnHost;
    private int vpnPort;

    public int getStatusCode() {
        return statusCode;
    }

    public String getReason() {
        return reason;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getVpnHost() {
        return vpnHost;
    }

    public int getVpnPort() {
        return vpnPort;
    }
}
