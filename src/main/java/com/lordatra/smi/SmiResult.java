package com.lordatra.smi;

import com.lordatra.smi.session.ClientContext;

/**
 * Result of a Sponsored Data session request: the state, the reason when it is not available,
 * and the VPN credentials that the session server handed out.
 */
public class SmiResult {
    private SdState sdState = SdState.SD_NOT_AVAILABLE;
    private SdReason sdReason = SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN;
    private String url;
    private String userName;
    private String password;
    private String vpnSdHost;
    private int vpnSdPort;

    public SmiResult() {
    }

    public SmiResult(SdReason sdReason) {
        this.sdReason = sdReason;
    }

    public SmiResult(ClientContext client) {
        setZmi(client);
    }

    /** Takes the session from the server's answer: its state, reason, address and VPN credentials. */
    public void setZmi(ClientContext client) {
        sdState = SdState.valueOf(client.getStatusCode());
        sdReason = sdState == SdState.SD_AVAILABLE ? SdReason.SD_REASON_NONE : SdReason.valueOf(client.getReason());
        url = client.getUrl();
        userName = client.getUserName();
        password = client.getPassword();
        vpnSdHost = client.getVpnHost();
        vpnSdPort = client.getVpnPort();
    }

    public SdState getSdState() {
        return sdState;
    }

    public void setSdState(SdState sdState) {
        this.sdState = sdState;
    }

    public SdReason getSdReason() {
        return sdReason;
    }

    public void setSdReason(SdReason sdReason) {
        this.sdReason = sdReason;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getVpnSdHost() {
        return vpnSdHost;
    }

    public int getVpnSdPort() {
        return vpnSdPort;
    }
}
