package com.lordatra.smi;

/**
 * State of the Sponsored Data session, with the status code that the session server reports for it.
 */
public enum SdState {
    SD_NOT_AVAILABLE(3),
    WIFI(1),
    SD_AVAILABLE(2);

    private final int statusCode;

    SdState(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** Returns the state for a server status code; codes without a state of their own are not available. */
    public static SdState valueOf(int statusCode) {
        for (SdState state : values()) {
            if (state.statusCode == statusCode) {
                return state;
            }
        }
        return SD_NOT_AVAILABLE;
    }
}
