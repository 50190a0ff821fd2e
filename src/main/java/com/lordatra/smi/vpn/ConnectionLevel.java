package com.lordatra.smi.vpn;

/**
 * How fast the VPN connection answers.
 */
public enum ConnectionLevel {
    UNKNOWN(0),
    SLOW(1),
    FAST(2);

    private final int code;

    ConnectionLevel(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
