/*
 * Runnable that hides the activity's web container; onSdUnavailable posts it through
 * runOnUiThread.
 */
package com.lordatra.freezone.ui;

import android.view.View;

final class HideWebContainerTask implements Runnable {
    private LordatraWebActivity activity;

    HideWebContainerTask(LordatraWebActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.webContainerView.setVisibility(View.GONE);
    }
}
