package com.lordatra.smi.state;

/**
 * Whether the device is on Wi-Fi (connected) or has moved to mobile data (disconnected from it),
 * with the current and the previous state that StateChangeHandler compares.
 */
public enum NetworkState {
    CONNECTED,
    DISCONNECTED;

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
