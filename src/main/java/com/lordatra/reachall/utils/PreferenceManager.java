/*
 * Thin wrapper over one private SharedPreferences file, with typed getters and setters keyed by
 * the public KEY_ constants. Each getInstance call opens the same named file again. Every setter
 * commits at once, so values written through one instance can be read from any other.
 */
package com.lordatra.reachall.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordatra.reachall.ReachAllApplication;

public class PreferenceManager {
    private static final String PREFER_NAME = "reachallpref";

    public static final String KEY_FIRST_LAUNCH = "firstLaunch";
    public static final String KEY_USER_LOGGEDIN = "userLoggedIn";
    public static final String KEY_USER_SELECTED_ORG = "userSelectedOrg";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_MONTHLY_COUNT = "monthly_student";
    public static final String KEY_DAILY_COUNT = "daily_student";
    public static final String KEY_USER_RA = "student_ra";
    public static final String KEY_USER_PASSWORD_CHANGED = "user_password_changed";
    public static final String KEY_IS_SHOW_VPN_CONN_INFO = "isVPNinfoShown";
    public static final String KEY_PARENT_APP_ID = "parent_app_id";

    private int PRIVATE_MODE = Context.MODE_PRIVATE;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    private PreferenceManager() {
        // Relies on ReachAllApplication.getContext(), so an instance can only be built once the
        // application context is available.
        pref = ReachAllApplication.getContext().getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public static PreferenceManager getInstance() {
        return new PreferenceManager();
    }

    /**
     * Returns a boxed Boolean that is never null here, because a primitive default is always
     * supplied.
     */
    public Boolean getBoolean(String key, boolean defaultValue) {
        return pref.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return pref.getInt(key, defaultValue);
    }

    /**
     * A missing key reads as 0, with no caller-chosen default, unlike the other getters.
     */
    public long getLong(String key) {
        return pref.getLong(key, 0);
    }

    public String getString(String key, String defaultValue) {
        return pref.getString(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        // commit writes to storage synchronously on the calling thread before returning, and its
        // boolean result is dropped.
        editor.putBoolean(key, value).commit();
    }

    public void setInt(String key, int value) {
        editor.putInt(key, value).commit();
    }

    public void setLong(String key, Long value) {
        editor.putLong(key, value).commit();
    }

    public void setString(String key, String value) {
        editor.putString(key, value).commit();
    }

}
