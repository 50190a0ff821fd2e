/*
 * Receives a dialog button press with the button number, the alert id and an optional object
 * attached to the alert.
 */
package com.lordatra.freezone.interfaces;

public interface DialogButtonListener {

    void onDialogButtonClick(int buttonId, int alertId, Object parcelableObj);
}
