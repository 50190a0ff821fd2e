/*
 * Counts down for 20000 ms with a 3000 ms interval, and each tick shows the message as a long
 * toast through SmiManager; finishing does nothing.
 */
package com.lordatra.smi.handler;

import android.os.CountDownTimer;
import android.widget.Toast;

import com.lordatra.smi.internal.SmiManager;

final class ReportTimer extends CountDownTimer {
    private String message;

    ReportTimer(String message) {
        super(20000, 3000);
        this.message = message;
    }

    @Override
    public final void onFinish() {
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        SmiManager.getInstance();
        SmiManager.showToast(this.message, Toast.LENGTH_LONG);
    }
}
