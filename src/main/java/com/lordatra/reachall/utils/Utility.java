/*
 * Static helpers shared across the app. They hold the asset and child app ids in memory and read
 * the device and parent app identifiers. They format the current time and read the stored
 * organization and user name through PreferenceManager. Two checks validate strings against ASCII
 * regex patterns. The time methods return null if formatting throws.
 */
package com.lordatra.reachall.utils;

import android.annotation.SuppressLint;
import android.provider.Settings;
import android.util.Log;

import com.lordatra.reachall.ReachAllApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility {
    private static final String TAG = "Utility";

    /**
     * These values are process-wide, start empty, live only in memory and are lost when the
     * process ends.
     */
    private static String assetId = "";
    private static String childAppId = "";

    public static String getAssetId() {
        return assetId;
    }

    public static void setAssetId(String assetId) {
        Utility.assetId = assetId;
    }

    public static String getChildAppId() {
        return childAppId;
    }

    public static void setChildAppId(String appId) {
        Utility.childAppId = appId;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        // Reads the ANDROID_ID secure setting and writes it to the debug log before returning it.
        String androidId = Settings.Secure.getString(ReachAllApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d(TAG, "DeviceId: " + androidId);
        return androidId;
    }

    public static String getEmailDomain(){
        return "student.school.example";
    }

    public static String getParentAppId(){
        // Falls back to this app's own package name when no parent id has been stored.
        return PreferenceManager.getInstance().getString(PreferenceManager.KEY_PARENT_APP_ID, ReachAllApplication.getContext().getPackageName());
    }

    //format: { year: month: day: hour: minute: second:(timezone offset)}
    public static String getLocalTime()
    {
        try {
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            sdf.setTimeZone(TimeZone.getDefault());
            String localTime = sdf.format(Calendar.getInstance().getTime());
            return localTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getTimeZone()
    {
        try {
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat tzone = new SimpleDateFormat("Z");
            String timeZone = tzone.format(Calendar.getInstance().getTime());
            return timeZone;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //format: { year: month: day: hour: minute: second:(timezone offset)}
    public static String getUTCTime()
    {
        try {
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            // The time is formatted in GMT, so the trailing offset is +0000.
            sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
            String utcTime = sdf.format(Calendar.getInstance().getTime());
            return utcTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getUniversityName(){
        return PreferenceManager.getInstance().getString(PreferenceManager.KEY_USER_SELECTED_ORG, "");
    }

    public static String getUserName(){
        return PreferenceManager.getInstance().getString(PreferenceManager.KEY_USER_NAME, "");
    }

    public static boolean isAlphaNumericString(final String stringToValidate) {
        // The * quantifier lets the empty string pass. Only ASCII letters and digits are accepted,
        // so "ab12" is true while "ab 12" and "é1" are false.
        final String ALPHANUMERIC_PATTERN = "^[a-zA-Z0-9]*$";
        final Pattern pattern = Pattern.compile(ALPHANUMERIC_PATTERN);
        final Matcher m = pattern.matcher(stringToValidate);
        if (m.matches())
            return true;
        return false;
    }

    public static boolean isAtleastOneChar(final String stringToValidate) {
        // True when at least one ASCII letter appears anywhere, so "12a3" passes and "1234" fails.
        // Because . does not match line terminators, any input containing a line break fails.
        final String ALPHANUMERIC_PATTERN = "^.*[a-zA-Z]+.*$";
        final Pattern pattern = Pattern.compile(ALPHANUMERIC_PATTERN);
        final Matcher m = pattern.matcher(stringToValidate);
        if (m.matches())
            return true;
        return false;
    }

}
