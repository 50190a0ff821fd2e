package com.lordatra.activity;

import android.app.Activity;

import com.lordatra.smi.ContextProvider;

/**
 * Base class for an activity of the app. Extend this class to create an activity to handle
 * onPause and onResume events of activity.
 */
public class LordatraActivity extends Activity {

    @Override
    protected void onPause() {
        // The SDK is told the app is in the background only after the platform has finished
        // pausing the activity.
        super.onPause();
        ContextProvider.getInstance().setActive(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ContextProvider.getInstance().setActive(true);
    }
}
