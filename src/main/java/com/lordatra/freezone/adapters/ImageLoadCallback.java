/*
 * Handles the first Picasso load of a card image: success does nothing, while failure logs the row
 * position and loads again into the same view from the URL FreeZoneEngine resolves, with
 * ImageRetryCallback watching that second attempt.
 */
package com.lordatra.freezone.adapters;

import android.util.Log;

import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.freezone.model.AppModel;
import com.lordatra.smi.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

final class ImageLoadCallback implements Callback {
    /**
     * Package-visible so ImageRetryCallback can log the same position.
     */
    final int position;
    private AppCardItemAdapter.AppCardViewHolder holder;
    private AppModel model;

    ImageLoadCallback(AppCardItemAdapter.AppCardViewHolder holder, int position, AppModel item) {
        this.holder = holder;
        this.position = position;
        this.model = item;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError() {
        Log.i(AppCardItemAdapter.TAG, "Image binding Error: " + position);

        // Retry with the resolved image URL
        FreeZoneEngine engine = FreeZoneEngine.getInstance();

        String url = engine.resolveUrl(model.getImageLink());

        Picasso.with(holder.context).load(url)
                .placeholder(R.drawable.ic_placeholder)
                .into(holder.avatarView, new ImageRetryCallback(this));

    }

}
