package com.lordatra.smi.nio;

import android.net.TrafficStats;
import android.os.Process;

/**
 * Traffic counter of the app's own connections.
 */
public final class TrafficCounter {
    private TrafficCounter() {
    }

    /** Bytes the app has sent and received since boot. */
    public static long getTotalBytes() {
        int uid = Process.myUid();
        return Math.max(0, TrafficStats.getUidRxBytes(uid)) + Math.max(0, TrafficStats.getUidTxBytes(uid));
    }
}
