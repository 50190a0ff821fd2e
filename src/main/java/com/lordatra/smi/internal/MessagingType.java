package com.lordatra.smi.internal;

/**
 * How the SDK tells the user about the session: a notification, a popup, both or neither.
 */
public enum MessagingType {
    NOTIFICATION,
    POPUP,
    BOTH,
    NONE
}
