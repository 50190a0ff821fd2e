/*
 * Marks the network as enabled in ContextProvider on every broadcast it receives, without reading
 * what the intent contains.
 */
package com.lordatra.freezone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordatra.smi.ContextProvider;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ContextProvider.getInstance().setNetworkEnabled(true);
    }
}
