/*
 * A Runnable that, when run, makes the given activity's web container view visible; it holds the
 * activity reference until then.
 */
package com.lordatra.freezone.ui;

import android.view.View;

final class ShowWebContainerTask implements Runnable {
    private LordatraWebActivity activity;

    ShowWebContainerTask(LordatraWebActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.webContainerView.setVisibility(View.VISIBLE);
    }
}
