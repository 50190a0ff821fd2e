/*
 * Holds the process-wide application context and passes the SDK's sponsored-data state changes to
 * one registered UI callback. onCreate stores the application context in a static field, then
 * starts the SDK with this object as its listener. onChange hands each non-null result's state to
 * whichever callback was registered last, and drops the state when none is registered.
 */
package com.lordatra.reachall;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.lordatra.reachall.ui.ISdStateChanged;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.SmiVpnSdk;
import com.lordatra.smi.internal.MessagingType;

public class ReachAllApplication extends Application implements SdStateChangeListener {

    private static Context mContext;
    private static ISdStateChanged mSdStateChanged;

    public static Context getContext() {
        return mContext;
    }

    public static void registerSdStateCallback(ISdStateChanged callback) {
        mSdStateChanged = callback;
    }

    public static void unRegisterSdStateCallback() {
        mSdStateChanged = null;
    }

    @Override
    public void onChange(SmiResult smiResult) {
        if (smiResult != null) {
            Log.d("ReachAllApplication", "onChange(): " + smiResult.getSdState());
            // Read the static field once, so an unregister between the null check and the call
            // cannot make the call hit null.
            ISdStateChanged callback = mSdStateChanged;
            if (callback != null) {
                callback.onSdStateChanged(smiResult.getSdState());
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();

        SmiVpnSdk.initSponsoredData("YOUR_SDK_API_KEY", this, R.drawable.app_launcher_icon, MessagingType.NOTIFICATION, false);
    }
}
