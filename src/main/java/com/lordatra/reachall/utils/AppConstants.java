package com.lordatra.reachall.utils;

/*
 * Constants used across application
 */
public class AppConstants {
    /**
     * Used as a key, so its value must stay the same between releases.
     */
    public static String UNIVERSITY = "university";
}
