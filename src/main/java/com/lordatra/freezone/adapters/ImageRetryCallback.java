/*
 * Watches the retried card image load; a second failure is only logged with the row position, so
 * no further attempt is made.
 */
package com.lordatra.freezone.adapters;

import android.util.Log;

import com.squareup.picasso.Callback;

final class ImageRetryCallback implements Callback {
    private ImageLoadCallback parent;

    ImageRetryCallback(ImageLoadCallback cb) {
        this.parent = cb;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError() {
        Log.i(AppCardItemAdapter.TAG, "ReAttempt - Image binding Error: " + parent.position);

    }

}
