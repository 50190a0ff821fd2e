package com.lordatra.smi.session;

/**
 * The kind of network the device is on.
 */
public enum NetworkType {
    DEFAULT,
    MOBILE,
    WIFI,
    ROAMING
}
