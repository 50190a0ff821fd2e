/*
 * Watches VPN log lines and reacts to three marker messages to decide whether the VPN service must
 * stop when SD is unavailable. The first marker checks SD availability through ClientContext and
 * stops the VPN if it is missing. The second marker, if it follows the first, starts a StopVpnTask
 * thread. The third marker either stops the VPN at once or starts an UpdateStateTask thread that
 * calls updateSdState. updateSdState turns the Session status into a failure SmiResult and an FUP
 * level, then drives ProxyRouter and SmiManager. The static flags are shared by the listener and
 * those threads, and they keep each reaction from running twice.
 */
package com.lordatra.smi.internal;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.smi.ContextProvider;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.handler.ProxyRouter;
import com.lordatra.smi.session.ClientContext;
import com.lordatra.smi.session.FupLimitType;
import com.lordatra.smi.nio.Session;

import de.blinkt.openvpn.core.LogItem;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public final class SdStatusMonitor implements VpnStatus.LogListener {
    private static SdStatusMonitor instance;
    /**
     * Set while the first marker is being handled and left true after the VPN is stopped, so
     * repeats of that marker are ignored until reset() runs or SD turns out to be available.
     */
    private static boolean handling = false;
    /**
     * Becomes true once a StopVpnTask thread is launched; after that, the second and third markers
     * launch nothing more until reset().
     */
    private static boolean threadStarted = false;
    /**
     * True from the moment an UpdateStateTask is launched until the finally block of updateSdState
     * clears it.
     */
    private static boolean pendingStart = false;
    /**
     * Holds -1 until updateSdState stores the FUP level it derived.
     */
    public static int currentState = -1;
    /**
     * Records that the first marker was seen and not yet consumed; the second marker launches a
     * stop thread only while this is set.
     */
    private static boolean sawSdMessage = false;

    private SdStatusMonitor() {
    }

    /**
     * Reports true once the monitor has begun handling the first marker or has launched a stop
     * thread.
     */
    public static boolean isAvailable() {
        return handling || threadStarted;
    }

    public static SdStatusMonitor getInstance() {
        if (instance == null) {
            instance = new SdStatusMonitor();
        }
        return instance;
    }

    /**
     * Clears only the two flags that block new handling; pendingStart and sawSdMessage keep their
     * values.
     */
    public static void reset() {
        handling = false;
        threadStarted = false;
    }

    @Override
    public final void newLog(LogItem logMessage) {
        decodeString(19, '\0', 0).intern();
        // Without a current Activity the log text cannot be read, so the whole entry is dropped,
        // markers included.
        Activity activity = SmiManager.getInstance().getActivityTracker().getCurrentActivity();
        if (activity == null) {
            return;
        }
        logMessage.getString(activity);
        String message = logMessage.getString(activity);

        if (message.contains(decodeString(3, '\0', 19).intern())) {
            sawSdMessage = true;
            if (handling) {
                return;
            }
            handling = true;
            SmiManager.getInstance().logDebug(decodeString(12, '\u0e51', 22).intern());

            decodeString(18, '\0', 34).intern();
            ContextProvider.getInstance().getContext();
            // When SD is available, handling is cleared so that a later first marker checks again.
            if (ClientContext.isSdAvailable(ContextProvider.getInstance().getContext())) {
                decodeString(37, '\uc07e', 101).intern();
                handling = false;
                return;
            }
            decodeString(27, '\u6677', 52).intern();
            SmiManager.getInstance().logDebug(decodeString(22, '\ud3f4', 79).intern());

            SmiManager.getInstance().stopVpnService(true);
            // Cleared after stopping so that a following second marker does not launch a redundant
            // stop thread.
            sawSdMessage = false;
            return;
        }

        if (message.contains(decodeString(27, '\0', 138).intern())) {
            decodeString(29, '\0', 165).intern();
            if (sawSdMessage) {
                decodeString(30, '\0', 194).intern();
                if (!threadStarted && !pendingStart)
                {
                    threadStarted = true;
                    new Thread(new StopVpnTask()).start();
                }
            }
            // Cleared whether or not a thread started, so each second marker consumes at most one
            // earlier first marker.
            sawSdMessage = false;

        } else if (message.contains(decodeString(30, '\0', 224).intern())) {
            decodeString(30, '\ubf14', 254).intern();
            // This branch is reached only when the second marker is absent, and it does nothing
            // while an update is pending or a stop thread exists.
            if (pendingStart) return;

            if (threadStarted) return;

            if (!ClientContext.isSdAvailable(ContextProvider.getInstance().getContext())){
                decodeString(31, '\0', 284).intern();
                SmiManager.getInstance().logDebug(decodeString(22, '\ud3f4', 79).intern());

                SmiManager.getInstance().stopVpnService(true);

            } else {

                decodeString(38, '\ue882', 315).intern();

                // Set before the thread starts so that repeated third-marker lines cannot launch a
                // second update.
                pendingStart = true;

                new Thread(new UpdateStateTask()).start();
            }
        }
    }

    /**
     * Runs on the UpdateStateTask thread; the early returns for an enabled ClientContext or a
     * READY or PENDING session still pass through finally.
     */
    public static void updateSdState() {
        String logcatMessage = decodeString(19, '\0', 0).intern();
        decodeString(27, '\u0083', 353).intern();
        try {
            if (ClientContext.isEnabled()) {
                return;
            }
            SmiResult result;
            Session.SessionState status = Session.getStatus();
            Log.i(logcatMessage, decodeString(23, '\ueb6b', 380).intern() + status);
            if (status == Session.SessionState.READY || status == Session.SessionState.PENDING) {
                decodeString(20, '\u7a41', 494).intern();
                return;
            }

            decodeString(31, '\0', 403).intern();

            result = new SmiResult();
            // The reason follows the status group: for example PROMO_LIMIT_TWO gives the
            // promotion-limit reason, and any status outside the eight limit cases gives the
            // gateway-failure reason.
            result.setSdState(SdState.SD_NOT_AVAILABLE);
            switch (status) {
                case USER_LIMIT_ONE:
                case USER_LIMIT_TWO:
                case USER_LIMIT_THREE:
                case USER_LIMIT_FOUR:
                    result.setSdReason(SdReason.SD_NOT_AVAILABLE_USER_LIMIT_EXCEEDED);
                    break;
                case PROMO_LIMIT_ONE:
                case PROMO_LIMIT_TWO:
                case PROMO_LIMIT_THREE:
                case PROMO_LIMIT_FOUR:
                    result.setSdReason(SdReason.SD_NOT_AVAILABLE_PROMOTION_LIMIT_EXCEEDED);
                    break;
                default:
                    result.setSdReason(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE);
                    break;
            }
            ProxyRouter.routeResult(result);
            SmiManager.getInstance().setLastResult(result);
            SmiManager.getInstance().stopVpnService(true);

            Context context = SmiManager.getInstance().getContext();

            // Stays 0 for statuses outside the eight limit cases, so a gateway failure stores 0 in
            // currentState.
            int setting = 0;

            switch (status) {
                case USER_LIMIT_ONE:
                    setting = FupLimitType.LEVEL_A.getValue();
                    break;
                case USER_LIMIT_TWO:
                    setting = FupLimitType.LEVEL_B.getValue();
                    break;
                case USER_LIMIT_THREE:
                    setting = FupLimitType.LEVEL_C.getValue();
                    break;
                case USER_LIMIT_FOUR:
                    setting = FupLimitType.LEVEL_D.getValue();
                    break;
                case PROMO_LIMIT_ONE:
                    setting = FupLimitType.LEVEL_E.getValue();
                    break;
                case PROMO_LIMIT_TWO:
                    setting = FupLimitType.LEVEL_F.getValue();
                    break;
                case PROMO_LIMIT_THREE:
                    setting = FupLimitType.LEVEL_G.getValue();
                    break;
                case PROMO_LIMIT_FOUR:
                    setting = FupLimitType.LEVEL_H.getValue();
                    break;
            }
            final int FupLevel = setting;
            currentState = FupLevel;
            Log.i(logcatMessage, decodeString(14, '\0', 434).intern() + FupLevel);

            // For IN_APP, the context is told CONNECTING unless FreeZoneEngine reports a web app,
            // and then any current Activity is bound and connected with the mapped messaging type;
            // other VPN types bind the context and report DISCONNECTING.
            if (SmiManager.getInstance().getVpnType() == VpnType.IN_APP) {
                Activity activity = SmiManager.getInstance().getActivityTracker().getCurrentActivity();
                SmiManager.getInstance().setStoredSetting(setting);

                if (context != null && !FreeZoneEngine.getInstance().isWebApp()) {
                    decodeString(26, '\0', 468).intern();
                    ProxyRouter.connect(context, ProxyRouter.ConnectionState.CONNECTING, FupLevel);
                }

                if (activity != null) {
                    ProxyRouter.bindContext(activity);
                    ProxyRouter.connect(activity, VpnConnectionMonitor.mapMessagingType(SmiManager.getInstance().getMessagingType()), FupLevel);
                }
            } else if (context != null) {
                decodeString(20, '\ud0de', 448).intern();
                ProxyRouter.bindContext(context);
                ProxyRouter.connect(context, ProxyRouter.ConnectionState.DISCONNECTING, FupLevel);
                SmiManager.getInstance().setStoredSetting(setting);
            }

            // Reached for every VPN type, even when the context is null.
            SmiManager.getInstance().onSdFailure(result.getSdReason());
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        } finally {
            pendingStart = false;
        }
    }

    /**
     * Sets key and fills table with 514 chars read from 1028 bytes, two bytes per char in
     * ByteBuffer's default big-endian order; the static initializer runs it before any
     * decodeString call.
     */
    static void initTable() {
        key = 4311119842473607091L;
        char[] chars = new char[514];
        try {
            ByteBuffer.wrap(new byte[1028])
                    .asCharBuffer()
                    .get(chars, 0, 514);
        } catch (RuntimeException ex) {
            throw new AssertionError(ex);
        }
        table = chars;
    }

    // Decodes an obfuscated string stored in the table at the given offset.
    private static String decodeString(int length, char mask, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Each char is XORed with the low 16 bits of i*key and with mask, so decodeString(3,
            // '\0', 19) reads table[19] through table[21]; offset+length must not exceed 514.
            chars[i] = (char) (table[offset + i] ^ i * key ^ mask);
        }
        return new String(chars);
    }

    private static long key;
    private static char[] table;
    static {
        initTable();
    }
}
