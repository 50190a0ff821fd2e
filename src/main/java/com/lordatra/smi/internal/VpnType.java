package com.lordatra.smi.internal;

/**
 * Where the Sponsored Data VPN runs.
 */
public enum VpnType {
    IN_APP
}
