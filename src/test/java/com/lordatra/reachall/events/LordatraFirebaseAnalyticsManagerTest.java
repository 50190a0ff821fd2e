package com.lordatra.reachall.events;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.lordatra.reachall.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LordatraFirebaseAnalyticsManagerTest {

    @Test
    public void eachEventIsLoggedWithTheStandardFields() {
        PreferenceManager.getInstance().setString("userSelectedOrg", "Lakeside College");
        PreferenceManager.getInstance().setString("parent_app_id", "edu.lakeside.app");
        Bundle params = new Bundle();
        params.putString("screen_name", "login_Screen");
        LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.PAGE_VIEW, params);

        String logged = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            logged = item.msg;
        }
        assertTrue(logged, logged.startsWith(EventType.PAGE_VIEW + " "));
        for (String field : new String[]{"screen_name=login_Screen", "did=", "univ_name=Lakeside College",
                "parent_apid=edu.lakeside.app", "child_apid=", "asset_id=", "lt=", "tz=", "ts_utc=", "user_name="}) {
            assertTrue(field, logged.contains(field));
        }
    }
}
