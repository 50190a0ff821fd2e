package com.lordatra.smi.state;

/**
 * Whether the device is on Wi-Fi or on mobile data, with the current and the previous state that
 * StateChangeHandler compares.
 */
public enum NetworkState {
    WIFI,
    MOBILE;

    public static NetworkState current;
    public static NetworkState last;

    public static void setCurrent(NetworkState state) {
        last = current;
        current = state;
    }

    public NetworkState getState() {
        return this;
    }
}
