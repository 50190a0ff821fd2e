/*
 * Handles a tap on an app card by handing the adapter's app at the position captured when the row
 * was bound to the adapter's listener.
 */
package com.lordatra.freezone.adapters;

import android.view.View;

import com.lordatra.freezone.model.AppModel;

final class AppCardClickListener implements View.OnClickListener {
    private AppCardItemAdapter adapter;
    private int position;

    AppCardClickListener(AppCardItemAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.onItemClick(adapter.items.get(position));
    }
}
