package com.lordatra.smi.session;

/**
 * Log level of the SDK, as the session settings give it.
 */
public enum Level {
    NONE(0),
    DEBUG(1),
    INFO(2),
    DEFAULT(0);

    public final int value;

    Level(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
