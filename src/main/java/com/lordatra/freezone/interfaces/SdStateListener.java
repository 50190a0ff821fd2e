/*
 * Notified when the sd state turns available or unavailable; SdLiveActivity shows or hides its sd
 * view in reply.
 */
package com.lordatra.freezone.interfaces;

public interface SdStateListener {

    void onSdAvailable();
    void onSdUnavailable();

}
