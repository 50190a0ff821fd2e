/*
 * Builds click events from the caller's app details, the device id and the last known location. It
 * then passes them to ZeroMiRequests.sendEvent, which posts them asynchronously with retries. The
 * two public methods differ only in the action text.
 */
package com.lordatra.freezone.event;

import com.lordatra.freezone.api.ZeroMiRequests;
import com.lordatra.smi.ContextProvider;
import com.lordatra.smi.report.SdkStartupThread;
import com.lordatra.smi.util.LastKnownLocator;
import com.lordatra.smi.util.SmiLocation;

public class EventTracker {
    public static void trackClick(String appName,
                                   String appId, String parentAppId,
                                   String uid) {
        // LaunchType.fromCode(1) returns "appDownload", and the Event constructor lowercases it.
        // The posted action is therefore "appdownload", with event type "click".
        Event event = buildEvent(
                appName, appId, parentAppId,
                LaunchType.fromCode(LaunchType.APP_DOWNLOAD.getCode()),uid);

        ZeroMiRequests.getInstance().sendEvent(event);

    }

    private static Event buildEvent(String appName,
                                    String appId, String parentAppId,
                                    String action, String uid) {
        String deviceId = SdkStartupThread.androidId;
        // The location is looked up each time an event is built, using the context that
        // ContextProvider holds.
        SmiLocation location = LastKnownLocator.getLastKnownSmiLocation(ContextProvider.getInstance().getContext());
        return new Event(
                ClickAction.getEventName(), action, appName,
                appId, deviceId, parentAppId,
                System.currentTimeMillis(), uid, location);
    }

    public static void trackStorePageLaunch(String appName,
                                            String appId, String parentAppId,
                                            String uid) {
        // Here code 3 maps to "storePageLaunch", which is posted as "storepagelaunch".
        Event event = buildEvent(
                appName, appId, parentAppId,
                LaunchType.fromCode(LaunchType.STORE_PAGE_LAUNCH.getCode()),uid);

        ZeroMiRequests.getInstance().sendEvent(event);
    }
}
