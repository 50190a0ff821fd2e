/*
 * String constants that hold the event names passed to the analytics manager's trackEvent. The
 * string that is sent can differ from the field name, for example LOGIN sends "login_init".
 */
package com.lordatra.reachall.events;

public class EventType {

    public static String APP_START = "app_start";
    public static String APP_SHARE = "app_share";
    public static String CLICK = "click";
    public static String ASSET_CLICKED = "asset_clicked";
    public static String PAGE_VIEW = "page_view";
    public static String CHAT_INIT = "chat_init";
    public static String LOGIN = "login_init";
    public static String SD_STATUS = "sd_status";
    public static String APP_EXIT = "app_exit";
    public static String WEB_VIEW_INIT = "web_view_init";
    public static String WEB_VIEW_EXIT = "web_view_exit";
    public static String UNIVERSITY_SELECTED = "univ_selected";
}
