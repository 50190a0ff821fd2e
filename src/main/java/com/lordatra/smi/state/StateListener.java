package com.lordatra.smi.state;

/**
 * Listener notified with a settings update.
 */
public interface StateListener {

    /**
     * Called with the changed settings.
     *
     * @param settings the new settings
     */
    void onStateChanged(NetworkState settings);
}
