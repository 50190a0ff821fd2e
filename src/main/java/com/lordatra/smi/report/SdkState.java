package com.lordatra.smi.report;

/**
 * Whether the device is roaming, as RoamingMonitor last saw it.
 */
public final class SdkState {
    private static Boolean roaming;

    private SdkState() {
    }

    public static void setRoaming(boolean value) {
        roaming = value;
    }

    public static boolean isRoaming() {
        return roaming != null && roaming;
    }
}
