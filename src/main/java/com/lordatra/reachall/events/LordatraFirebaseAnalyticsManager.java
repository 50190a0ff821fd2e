/*
 * Lazily created shared instance that logs events to Firebase Analytics and adds a common set of
 * device, app and user parameters to each one. trackEvent builds a new bundle from the caller's
 * params plus values from Utility and logs it. Any exception is printed and swallowed, so tracking
 * never stops the caller. The Firebase instance is obtained from the application's static context,
 * so it depends on that context having been set.
 */
package com.lordatra.reachall.events;

import android.os.Bundle;
import android.text.TextUtils;

import com.lordatra.reachall.ReachAllApplication;
import com.lordatra.reachall.utils.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;

public class LordatraFirebaseAnalyticsManager {

    private FirebaseAnalytics mFirebaseAnalytics;

    private static LordatraFirebaseAnalyticsManager analyticsManager;

    private LordatraFirebaseAnalyticsManager() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ReachAllApplication.getContext());
    }

    /**
     * Caller params are copied first, so a caller key such as "did" is overwritten by the common
     * value.
     */
    private Bundle getCompiledBundle(Bundle params) {
        Bundle bundle = new Bundle();
        String value;

        if (params != null) {
            bundle.putAll(params);
        }

        value = Utility.getDeviceId();
        bundle.putString("did", value);

        value = Utility.getUniversityName();
        bundle.putString("univ_name", value);

        value = Utility.getParentAppId();
        bundle.putString("parent_apid", value);

        value = Utility.getChildAppId();
        bundle.putString("child_apid", value);

        value = Utility.getAssetId();
        bundle.putString("asset_id", value);

        // The time values are added only when non-empty, whereas the id and name values are put
        // even when null or empty.
        value = Utility.getLocalTime();
        if (!TextUtils.isEmpty(value)) {
            bundle.putString("lt", value);
        }
        value = Utility.getTimeZone();
        if (!TextUtils.isEmpty(value)) {
            bundle.putString("tz", value);
        }

        value = Utility.getUTCTime();
        if (!TextUtils.isEmpty(value)) {
            bundle.putString("ts_utc", value);
        }

        value = Utility.getUserName();
        bundle.putString("user_name", value);

        return bundle;
    }

    public static LordatraFirebaseAnalyticsManager getInstance() {
        if (analyticsManager == null) {
            analyticsManager = new LordatraFirebaseAnalyticsManager();
        }
        return analyticsManager;
    }


    public void trackEvent(String eventName, Bundle params) {
        try {
            // Re-fetched only if unset; because this is inside the try, a failure here is
            // swallowed as well.
            if (mFirebaseAnalytics == null) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(ReachAllApplication.getContext());
            }
            mFirebaseAnalytics.logEvent(eventName, getCompiledBundle(params));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
