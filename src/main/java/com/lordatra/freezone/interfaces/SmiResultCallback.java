/*
 * One-method callback that hands an SmiResult to its receiver; SdLiveActivity registers one as the
 * engine's limit callback.
 */
package com.lordatra.freezone.interfaces;

import com.lordatra.smi.SmiResult;

public interface SmiResultCallback {

    void onSmiResult(SmiResult result);
}
