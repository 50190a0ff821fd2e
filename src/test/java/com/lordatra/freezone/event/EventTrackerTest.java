package com.lordatra.freezone.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordatra.reachall.Device;
import com.lordatra.stubs.ApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

    private static JSONObject sent(int index) throws InterruptedException {
        assertTrue(Device.idleUntil(() -> ApiServer.events().size() > index));
        return ApiServer.events().get(index);
    }

    @Test
    public void clickAndStorePageEventsReachTheServer() throws Exception {
        Device.start();
        int before = ApiServer.events().size();
        long start = System.currentTimeMillis();
        EventTracker.trackClick("Math Drills", "com.example.mathdrills", "com.lordatra.reach4all", "user_demo");
        JSONObject click = sent(before);
        assertEquals("click", click.getString("eventType"));
        assertEquals("appdownload", click.getString("action"));
        assertEquals("com.lordatra.reach4all", click.getString("parentAppId"));
        assertTrue(click.getLong("timestamp") >= start);

        EventTracker.trackStorePageLaunch("Math Drills", "com.example.mathdrills", "com.lordatra.reach4all", "user_demo");
        assertEquals("storepagelaunch", sent(before + 1).getString("action"));
    }
}
