package com.lordatra.smi.session;

/**
 * Where the shared session stands.
 */
public enum ConnectionState {
    INITIAL
}
