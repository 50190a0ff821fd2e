package com.lordatra.smi;

/**
 * Told each time the Sponsored Data session gives a new result.
 */
public interface SdStateChangeListener {
    void onChange(SmiResult smiResult);
}
