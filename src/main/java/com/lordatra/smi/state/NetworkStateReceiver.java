/*
 * Listens for connectivity broadcasts, records whether a usable connection is present and reports
 * switches between mobile and Wi-Fi to a registered StateListener. initNetworkState has to run
 * first: it records the type of the active network and creates the MobileNetworkFilter that
 * onReceive uses to tell a new mobile network from a repeated one. All state is static, so every
 * receiver instance and caller shares the last network type, connected flag, callback and filter.
 * A reported switch to mobile also sets a session tag and has UsageReporter flush and send pending
 * data, and failures in onReceive are logged instead of thrown.
 */
package com.lordatra.smi.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lordatra.smi.ContextProvider;
import com.lordatra.smi.report.SdkStartupThread;
import com.lordatra.smi.session.ClientContext;
import com.lordatra.smi.upload.Logger;
import com.lordatra.smi.usage.UsageReporter;

/**
 * Receives connectivity broadcasts and tracks the current network type.
 */
public final class NetworkStateReceiver extends BroadcastReceiver {

    private static long decodeKey = 0;
    private static char[] decodeChars = {};
    /**
     * Holds -1 until a type is recorded; since -1 matches neither mobile nor Wi-Fi, the first
     * connected broadcast of either type is reported.
     */
    private static int lastNetworkType = -1;
    /**
     * True only while the latest broadcast showed a connected non-Wi-Fi network and
     * ContextProvider's isEnabled() returned false; callers read it through isConnected().
     */
    private static boolean connected = false;

    private static StateListener callback = null;
    /**
     * Created once by initNetworkState and used by onReceive for every connected mobile broadcast.
     */
    private static NetworkChangeFilter changeFilter = null;

    private static int tokenSlot = 1;
    private static int tokenIndex = 0;

    static {
        initConstants();

        decodeString(5, '\0', 188).intern();
        int step = tokenIndex + 17;
        tokenSlot = step % 128;
    }

    static void initConstants() {
        decodeKey = -5301264612168860236L;
        decodeChars = new char[193];
    }

    // Decodes a string from the character table; the counters pick the branch.
    private static String decodeString(int length, char v, int offs) {
        int step = tokenIndex + 63;
        tokenSlot = step % 128;

        char[] cbuf = new char[length];

        int i = 0;
        while (i < length) {
            step = tokenSlot + 71;
            tokenIndex = step % 128;
            if (step % 2 != 0) {
                cbuf[i] = (char) ((decodeChars[offs >> i] & (i & decodeKey)) + v);
                i += 125;
                continue;
            }

            cbuf[i] = (char) (decodeChars[offs + i] ^ i * decodeKey ^ v);
            i++;
        }

        String s = new String(cbuf);
        step = tokenSlot + 61;
        tokenIndex = step % 128;
        return s;
    }

    /**
     * Records the type of an already connected network so that the first broadcast for that same
     * network is not reported as a change, then creates the filter only if none exists yet.
     */
    public static void initNetworkState(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(decodeString(12, '\ue13b', 0).intern());

        // Without the service neither the type nor the filter is set up.
        if (cm == null) {
            decodeString(28, '\0', 12).intern();

            return;
        }

        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info != null) {
            int step = tokenSlot + 93;
            tokenIndex = step % 128;
            if (info.isConnected()) {
                step = tokenIndex + 51;
                tokenSlot = step % 128;
                lastNetworkType = info.getType();
                if (step % 2 == 0) {
                    decodeString(106, '\u0848', 14).intern();
                } else {
                    decodeString(23, '\u0848', 40).intern();
                }
            }
        }

        if (changeFilter == null) {
            changeFilter = new MobileNetworkFilter();
        }

    }

    public static boolean isConnected() {
        int step = tokenIndex + 67;
        tokenSlot = step % 128;
        final boolean connected = NetworkStateReceiver.connected;
        step = tokenIndex + 93;
        tokenSlot = step % 128;

        return connected;
    }

    /**
     * Replaces any earlier listener; passing null stops notifications, because onReceive checks
     * for null before calling.
     */
    public static void setCallback(StateListener callback) {
        int step = tokenIndex + 11;
        tokenSlot = step % 128;

        NetworkStateReceiver.callback = callback;

        step = tokenIndex + 15;
        tokenSlot = step % 128;
    }


    @Override
    public final void onReceive(Context context, final Intent intent) {

        // Any exception in the steps below, including ones from the telephony service or the
        // filter, ends handling and is logged by the catch.
        try {
            decodeString(12, '\0', 63).intern();
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(decodeString(12, '\ue13b', 0).intern());

            if (cm == null) {
                decodeString(28, '\0', 12).intern();
                return;
            }
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // The telephony network type is saved to ClientContext on every broadcast that reaches
            // this point, before the connection checks.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(decodeString(5, '\u4176', 75).intern());
            int networkTypeCode = tm.getNetworkType();
            ClientContext.networkType = ClientContext.toNetworkType(networkTypeCode);
            // Wi-Fi, a missing network or isEnabled() returning true each make the flag false.
            if (networkInfo != null && networkInfo.isConnected() && !(ConnectivityManager.TYPE_WIFI == networkInfo.getType())
                    && !ContextProvider.getInstance().isEnabled()) {
                int step = tokenSlot + 81;
                tokenIndex = step % 128;
                connected = true;
                step = tokenIndex + 89;
                tokenSlot = step % 128;
            } else {
                connected = false;
            }


            if (networkInfo != null) {
                // A disconnected network returns without touching lastNetworkType, so reconnecting
                // to Wi-Fi is not reported again, and reconnecting to mobile is reported only if
                // the filter sees new extra info.
                if (!networkInfo.isConnected()) {
                    return;
                }
                int step = tokenSlot + 87;
                tokenIndex = step % 128;
                boolean wasMobile = networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
                decodeString(6, '\u5dee', 80).intern();
                networkInfo.getType();
                decodeString(2, '\0', 86).intern();
                if (wasMobile) {
                    step = tokenIndex + 39;
                    tokenSlot = step % 128;
                    // accept runs on every connected mobile broadcast and updates the filter's
                    // stored value even when no change is reported here.
                    boolean changed = changeFilter.accept(intent);
                    // For example, after Wi-Fi (type 1) a mobile network is reported even when its
                    // extra info matches the stored value, because the type differs.
                    if (changed || lastNetworkType != ConnectivityManager.TYPE_MOBILE) {
                        decodeString(31, '\u1e63', 88).intern();
                        SdkStartupThread.setSessionTag(decodeString(2, '\0', 119).intern());
                        lastNetworkType = ConnectivityManager.TYPE_MOBILE;
                        NetworkState state = NetworkState.MOBILE;

                        if (null == callback) {
                        } else {
                            callback.onStateChanged(state);
                        }

                        // Only a reported switch to mobile makes UsageReporter flush and send its
                        // pending intent; a Wi-Fi switch only notifies the listener.
                        UsageReporter ur = UsageReporter.getInstance();
                        ur.flush();
                        ur.sendPendingIntent();
                        return;
                    }
                }

                // Reached for Wi-Fi, for other types and for mobile broadcasts that were not
                // reported; only a change into Wi-Fi is reported, so repeated Wi-Fi broadcasts do
                // nothing.
                if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                    step = tokenIndex + 55;
                    tokenSlot = step % 128;
                    if (lastNetworkType != ConnectivityManager.TYPE_WIFI) {
                        decodeString(29, '\u3533', 121).intern();
                        lastNetworkType = ConnectivityManager.TYPE_WIFI;
                        NetworkState state = NetworkState.WIFI;


                        if (null != callback) {
                            step = tokenSlot + 111;
                            tokenIndex = step % 128;
                            callback.onStateChanged(state);
                        }
                        return;
                    }
                }

                decodeString(9, '\udd65', 150).intern();
            }
        } catch (Exception e) {
            // Logging is wrapped separately, so an exception from Logger cannot escape onReceive.
            try {
                Logger.log(
                        Logger.Source.SDK.name(),
                        Logger.LogLevel.ERROR.name(),
                        decodeString(29, '\0', 159).intern() + e,
                        -1
                );
            } catch (Exception ignore) {
            }
        }
    }
}
