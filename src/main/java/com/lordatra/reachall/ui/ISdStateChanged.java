/*
 * Callback interface: implementers receive the new SdState through onSdStateChanged.
 */
package com.lordatra.reachall.ui;

import com.lordatra.smi.SdState;

public interface ISdStateChanged {
    void onSdStateChanged(SdState sdState);
}
