package com.lordatra.smi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class LastKnownLocator {
    private static char[] keyChars;
    private static long key;
    private static int flowState;
    private static boolean gpsEnabled;
    private static boolean networkEnabled;
    private static int flowStep;

    static {
        flowStep = 1;
        initKeys();
        decode(6, '\0', 238).intern();
        gpsEnabled = false;
        networkEnabled = false;
        int step = flowState + 59;
        flowStep = step % 128;
        if (step % 2 != 0) {
        }
    }

    static void initKeys() {
        key = -5205561763647098520L;
        keyChars = new char[244];
    }

    @SuppressLint("MissingPermission")
    public static SmiLocation getLastKnownSmiLocation(Context context) {
        if (context == null) {
            return null;
        }
        LocationManager locationManager;
        try {
            locationManager = (LocationManager) context.getSystemService(decode(8, '\u53f3', 0).intern());
        } catch (Exception ignored) {
            decode(41, '\0', 8).intern();
            return null;
        }
        int step = flowStep + 19;
        flowState = step % 128;
        int parity = step % 2;

        try {
            gpsEnabled = locationManager.isProviderEnabled(decode(3, '\0', 49).intern());
        } catch (Exception ignored) {
            decode(30, '\u66bd', 52).intern();
        }
        try {
            networkEnabled = locationManager.isProviderEnabled(decode(7, '\0', 82).intern());
            step = flowStep + 107;
            flowState = step % 128;
            parity = step % 2;
        } catch (Exception ignored) {
            decode(36, '\0', 89).intern();
            if (!gpsEnabled && !networkEnabled) {
                step = flowStep + 49;
                flowState = step % 128;
                parity = step % 2;
                return null;
            }
        }

        Location gpsLoc = null;
        Location netLoc = null;
        Location bestLocation = null;
        if (gpsEnabled) {
            try {
                gpsLoc = locationManager.getLastKnownLocation(decode(3, '\0', 49).intern());
            } catch (Exception ignored) {
                decode(29, '\u0cc4', 125).intern();
            }
        }
        if (networkEnabled) {
            step = flowState + 91;
            flowStep = step % 128;
            parity = step % 2;
            try {
                netLoc = locationManager.getLastKnownLocation(decode(7, '\0', 82).intern());
            } catch (Exception ignored) {
                decode(33, '\0', 154).intern();
            }
        }

        // return the location with the smaller accuracy radius
        if (gpsLoc != null && netLoc != null) {
            if (gpsLoc.getAccuracy() > netLoc.getAccuracy()) {
                bestLocation = netLoc;
            } else {
                bestLocation = gpsLoc;
            }
        } else if (gpsLoc != null) {
            step = flowState + 5;
            flowStep = step % 128;
            parity = step % 2;
            bestLocation = gpsLoc;
        } else if (netLoc != null) {
            step = flowState + 51;
            flowStep = step % 128;
            parity = step % 2;
            bestLocation = netLoc;
        }

        if (bestLocation != null) {
            try {
                SmiLocation smiLocation = SmiLocation.getInstance();
                smiLocation.setLatitude(bestLocation.getLatitude());
                smiLocation.setLongitude(bestLocation.getLongitude());
                return smiLocation;
            } catch (Exception ignored) {
                decode(17, (char) 1596, 187).intern();
                return null;
            }
        } else {
            decode(34, (char) 5241, 204).intern();
            return null;
        }
    }

    // Decodes an obfuscated string from the key table.
    private static String decode(int length, char mask, int offset) {
        int step = flowState + 39;
        flowStep = step % 128;
        if (step % 2 != 0) {
        }
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            int next = flowStep + 85;
            flowState = next % 128;
            int parity = next % 2;
            chars[index] = (char) (int) (keyChars[offset + index] ^ index * key ^ mask);
        }
        return new String(chars);
    }
}
