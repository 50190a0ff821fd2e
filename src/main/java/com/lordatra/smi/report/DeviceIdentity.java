package com.lordatra.smi.report;

import android.content.Context;
import android.provider.Settings;

import com.lordatra.smi.ContextProvider;

/**
 * The device's identity in the SDK's requests: its Android id, or null before the SDK has a context.
 */
public final class DeviceIdentity {
    private DeviceIdentity() {
    }

    public static String getToken() {
        Context context = ContextProvider.getInstance().getContext();
        if (context == null) {
            return null;
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }
}
