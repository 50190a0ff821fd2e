package com.lordatra.freezone.event;

import com.lordatra.smi.util.SmiLocation;

/**
 * Class to Map Event Details
 */
public class Event {
    /**
     * Gson serializes these fields directly as the body of the event POST, so renaming a field
     * changes the payload.
     */
    private String eventType;
    private String action;
    private String appName;
    private String appId;
    private String deviceId;
    private String parentAppId;
    private long timestamp;
    private SmiLocation location;
    private String uid;

    /**
     * @param eventType   : event type, e.g. "click".
     * @param action      : for click, possible values are appLaunch, appDownload, websiteLaunch, storePageLaunch.
     * @param appName     : name of app
     * @param appId       : package name of app
     * @param deviceId    : device identifier
     * @param parentAppId : package name of the parent app
     * @param timestamp   : milliseconds since the epoch
     * @param smiLocation : Last known location from SmiLocation
     * @param uid         : user id
     */
    public Event(String eventType, String action, String appName,
                 String appId, String deviceId, String parentAppId,
                 long timestamp, String uid, SmiLocation smiLocation) {
        // eventType and action are stored lowercased. For example, action "appDownload" is sent as
        // "appdownload". A null for either throws NullPointerException.
        this.eventType = eventType.toLowerCase();
        this.action = action.toLowerCase();
        this.appName = appName;
        this.appId = appId;
        this.deviceId = deviceId;
        this.parentAppId = parentAppId;
        // timestamp is in milliseconds since the epoch. EventTracker fills it from
        // System.currentTimeMillis.
        this.timestamp = timestamp;
        this.uid = uid;
        this.location = smiLocation;
    }

    public String getAction() {
        return action;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEventType() {
        return eventType;
    }

    public SmiLocation getLocation() {
        return location;
    }

    public String getParentAppId() {
        return parentAppId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUid() {
        return uid;
    }
}
