package com.lordatra.smi.report;

/**
 * Whether the server allows usage tracking for this device.
 */
public final class FlagStore {
    private static final FlagStore instance = new FlagStore();
    private volatile boolean flag;

    public static FlagStore getInstance() {
        return instance;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
