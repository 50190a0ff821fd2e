package com.lordatra.smi;

import android.content.Context;

import com.lordatra.smi.internal.MessagingType;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.internal.VpnType;

import com.strings.cipher.StringBlockCipher;

/**
 * This class controls the VPN sessions. All methods are static and
 * to be used directly with the class.
 * <p>
 * To start/stop SponsoredData sessions or to get the status of the
 * session, use the corresponding static methods of this class.
 */
public class SmiVpnSdk
{

    public static final String TAG;
    private static int stateCounter = 1;
    private static int sessionCounter;
    private static int[] keyTable;

    static {
        initStatics();
        TAG = decodeString(new int[] {0, 0, 0, 0}, 5).intern() + SmiVpnSdk.class.getCanonicalName();
        stateCounter = (sessionCounter + 97) % 128;
        if (stateCounter % 2 == 0)
        {
            try {
                Object cast = (SmiVpnSdk) null;
                cast.hashCode();
            } catch (Throwable t) {
                throw t;
            }
        }
    }


    /**
     * Returns the current state of the Sponsored Data session.
     *
     * @return the current state of the Sponsored Data session
     * @see SdState
     */
    public static SdState getCurrentSdState()
    {
        stateCounter = (sessionCounter + 107) % 128;
        if (sessionCounter % 2 != 0)
        {
        }
        SdState result = SmiManager.getInstance().getSdState();
        sessionCounter = (stateCounter + 55) % 128;
        if (stateCounter % 2 == 0)
        {
        }
        return result;
    }

    /**
     * Initializes the Sponsored Data SDK to be used.
     *
     * @param subscriptionKey OEM Subscription key.
     * @param context Android application context (not of an activity).
     * @param notificationIconResourceId Notification icon resource id.
     */
    public static void initSponsoredData(String subscriptionKey, Context context, int notificationIconResourceId, MessagingType messagingType)
    {
        sessionCounter = (stateCounter + 95) % 128;
        if (sessionCounter % 2 != 0)
        {
        }
        SmiManager.getInstance().startWithVpnCore(subscriptionKey, context, notificationIconResourceId, messagingType, VpnType.IN_APP);
        stateCounter = (sessionCounter + 3) % 128;
        if (stateCounter % 2 != 0)
        {
        }
    }

    public static void initSponsoredData(String subscriptionKey, Context context, int notificationIconResourceId, MessagingType messagingType, boolean startSessionForeground)
    {
        stateCounter = (sessionCounter + 103) % 128;
        if (stateCounter % 2 == 0)
        {
            SmiManager.getInstance().initWithContext(subscriptionKey, context, notificationIconResourceId, messagingType, startSessionForeground);
            try {
                Object cast = (SmiVpnSdk) null;
                cast.hashCode();
                return;
            } catch (Throwable t) {
                throw t;
            }
        }
        SmiManager.getInstance().initWithContext(subscriptionKey, context, notificationIconResourceId, messagingType, startSessionForeground);
    }

    /**
     * Starts the Sponsored Data session after initializing the SDK.
     */
    public static void startSponsoredData()
    {
        sessionCounter = (stateCounter + 23) % 128;
        if (sessionCounter % 2 != 0)
        {
        }
        SmiManager.getInstance().restartSession();
        sessionCounter = (stateCounter + 85) % 128;
        if (stateCounter % 2 == 0)
        {
        }
    }

    /**
     * Stops the Sponsored Data session.
     */
    public static void stopSponsoredData()
    {
        stateCounter = (sessionCounter + 85) % 128;
        if (sessionCounter % 2 != 0)
        {
        }
        SmiManager.getInstance().stopSdSession();
        stateCounter = (sessionCounter + 45) % 128;
        if (stateCounter % 2 != 0)
        {
        }
    }

    /**
     * Returns whether the user has granted the VPN permission.
     *
     * @return true if the VPN permission was granted, or false otherwise
     */
    public static boolean isVpnPermissionAccepted()
    {
        stateCounter = (sessionCounter + 51) % 128;
        if (sessionCounter % 2 != 0)
        {
        }
        boolean result = SmiManager.getInstance().isVpnPermissionGranted();
        stateCounter = (sessionCounter + 103) % 128;
        if (stateCounter % 2 == 0)
        {
            try {
                Object cast = (SmiVpnSdk) null;
                cast.hashCode();
                return result;
            } catch (Throwable t) {
                throw t;
            }
        }
        return result;
    }

    /**
     * Checks the health of the Sponsored Data VPN.
     *
     * @return the health status code
     */
    public static int vpnHealthCheck()
    {
        stateCounter = (sessionCounter + 9) % 128;
        if (sessionCounter % 2 != 0)
        {
        }
        return SmiManager.getInstance().getSdState().getStatusCode();
    }

    static void initStatics() {
        keyTable = new int[] {0, 0, 0, 0};
    }

    private static String decodeString(int[] array, int length) {
        final char[] charBuffer = new char[4];
        final char[] resultBuffer = new char[array.length << 1];
        final int[] keys = keyTable.clone();
        int inputIndex = 0;
        while ((inputIndex < array.length ? 16 : 11) == 16) {
            stateCounter = (sessionCounter + 107) % 128;
            if (sessionCounter % 2 != 0)
            {
            }
            charBuffer[0] = (char) (array[inputIndex] >> 16);
            charBuffer[1] = (char) array[inputIndex];
            charBuffer[2] = (char) (array[inputIndex + 1] >> 16);
            charBuffer[3] = (char) array[inputIndex + 1];
            StringBlockCipher.transform(charBuffer, keys, false);

            int outputIndex = inputIndex << 1;
            resultBuffer[outputIndex] = charBuffer[0];
            resultBuffer[outputIndex + 1] = charBuffer[1];
            resultBuffer[outputIndex + 2] = charBuffer[2];
            resultBuffer[outputIndex + 3] = charBuffer[3];
            inputIndex += 2;
            stateCounter = (sessionCounter + 91) % 128;
            if (stateCounter % 2 != 0)
            {
            }
        }
        return new String(resultBuffer, 0, length);
    }
}
