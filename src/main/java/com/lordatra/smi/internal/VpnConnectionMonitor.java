package com.lordatra.smi.internal;

import android.app.Activity;
import android.util.Log;

import com.lordatra.freezone.interfaces.SdStateListener;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.handler.ProxyRouter;
import com.lordatra.smi.handler.StatusStrings;
import com.lordatra.smi.session.ClientContext;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

public final class VpnConnectionMonitor implements VpnStatus.StateListener {
    // Counters that drive the opaque branch checks below
    private static int opaqueState = 0;
    private static int opaqueSeed = 1;
    private static long decodeKey;
    private static char[] encodedChars;
    private static VpnConnectionMonitor instance;
    // Last settled status (only updated on connected / not connected)
    private static ConnectionStatus previousStatus;
    private static ConnectionStatus currentStatus;
    private VpnConnectionMonitor.DisconnectListener disconnectListener;
    private String vpnProfile;
    private String vpnAddress;
    private SdStateListener sdManager;

    private VpnConnectionMonitor() {

    }

    static {
        VpnConnectionMonitor.initStatics();
        VpnConnectionMonitor.previousStatus = ConnectionStatus.LEVEL_NOTCONNECTED;
        VpnConnectionMonitor.currentStatus = ConnectionStatus.LEVEL_NOTCONNECTED;
        VpnConnectionMonitor.opaqueState = (VpnConnectionMonitor.opaqueSeed + 123) % 0x80;
        if(VpnConnectionMonitor.opaqueState % 2 != 0) {
            try {
                ((VpnConnectionMonitor)null).hashCode();
            }

            catch(Throwable e) {
                throw e;
            }

        }
    }

    static void initStatics() {
        VpnConnectionMonitor.decodeKey = 8593506194465655309L;
        VpnConnectionMonitor.encodedChars = new char[340];
    }

    public static void refreshSdNotification(){
        if(VpnConnectionMonitor.previousStatus == ConnectionStatus.LEVEL_NOTCONNECTED) {
            try {
                if(ClientContext.isActive()) {
                    return;
                }
            }

            catch(Exception e) {
                e.printStackTrace();
            }

            if(SmiManager.getInstance().getPreviousState() == SdState.SD_AVAILABLE) {
                VpnConnectionMonitor.opaqueSeed = (VpnConnectionMonitor.opaqueState + 3) % 0x80;
                VpnConnectionMonitor.decodeString(21, '\ud4b8', 0).intern();
                VpnConnectionMonitor.decodeString(19, '\u3ea8', 295).intern();
                ProxyRouter.route(SmiManager.getInstance().getActivityTracker().getCurrentActivity(), VpnConnectionMonitor.mapMessagingType(SmiManager.getInstance().getMessagingType()), SdState.SD_NOT_AVAILABLE.getStatusCode());
            }
        }

        VpnConnectionMonitor.opaqueState = (VpnConnectionMonitor.opaqueSeed + 81) % 0x80;
    }

    private static String decodeString(int length, char key, int offset) {
        char[] chars = new char[length];
        int index = 0;
        while(true) {
            if(index >= length) {
                String decoded = new String(chars);
                VpnConnectionMonitor.opaqueSeed = (VpnConnectionMonitor.opaqueState + 9) % 0x80;
                return decoded;
            }

            VpnConnectionMonitor.opaqueState = (VpnConnectionMonitor.opaqueSeed + 117) % 0x80;
            if(VpnConnectionMonitor.opaqueState % 2 != 0) {
                chars[index] = (char) (int) (VpnConnectionMonitor.encodedChars[offset >> index] - ((long) index) * VpnConnectionMonitor.decodeKey & key);
                index += 100;
            }
            else {
                chars[index] = (char) (int) (VpnConnectionMonitor.encodedChars[offset + index] ^ ((long) index) * VpnConnectionMonitor.decodeKey ^ key);
                ++index;
            }
        }
    }

    protected static ProxyRouter.ConnectionState mapMessagingType(MessagingType type) {
        VpnConnectionMonitor.opaqueSeed = (VpnConnectionMonitor.opaqueState + 125) % 0x80;
        ProxyRouter.ConnectionState result = ProxyRouter.ConnectionState.NONE;
        switch(type) {
            case NOTIFICATION: {
                result = ProxyRouter.ConnectionState.NOTIFICATION;
                break;
            }
            case POPUP: {
                result = ProxyRouter.ConnectionState.POPUP;
                break;
            }
            case BOTH: {
                result = ProxyRouter.ConnectionState.BOTH;
                VpnConnectionMonitor.opaqueState = (VpnConnectionMonitor.opaqueSeed + 31) % 0x80;
                break;
            }
            case NONE: {
                result = ProxyRouter.ConnectionState.NONE;
                break;
            }
            default: {
                break;
            }
        }

        return result;
    }

    public static VpnConnectionMonitor getInstance() {
        VpnConnectionMonitor.opaqueSeed = (VpnConnectionMonitor.opaqueState + 71) % 0x80;
        if(VpnConnectionMonitor.instance == null) {
            VpnConnectionMonitor.instance = new VpnConnectionMonitor();
        }

        VpnConnectionMonitor current = VpnConnectionMonitor.instance;
        VpnConnectionMonitor.opaqueState = (VpnConnectionMonitor.opaqueSeed + 89) % 0x80;
        if(VpnConnectionMonitor.opaqueState % 2 == 0) {
            return current;
        }

        try {
            ((VpnConnectionMonitor)null).hashCode();
            return current;
        }

        catch(Throwable e) {
            throw e;
        }
    }

    public static ConnectionStatus getCurrentStatus() {
        VpnConnectionMonitor.opaqueState = (VpnConnectionMonitor.opaqueSeed + 37) % 0x80;
        if(VpnConnectionMonitor.opaqueState % 2 != 0) {
            return VpnConnectionMonitor.currentStatus;
        }

        ConnectionStatus status = VpnConnectionMonitor.currentStatus;
        return status;
    }

    // True unless an address is set that differs from the profile
    private boolean isVpnMatching() {
        VpnConnectionMonitor.opaqueState = (VpnConnectionMonitor.opaqueSeed + 83) % 0x80;
        boolean matching = true;
        if(this.vpnAddress != null && !this.vpnProfile.equalsIgnoreCase(this.vpnAddress)) {
            VpnConnectionMonitor.opaqueSeed = (VpnConnectionMonitor.opaqueState + 111) % 0x80;
            matching = false;
        }

        VpnConnectionMonitor.decodeString(21, '\ud4b8', 0).intern();
        VpnConnectionMonitor.decodeString(26, '\u0000', 314).intern();
        return matching;
    }

    @Override public final void setConnectedVPN(String vpnName) {

        VpnConnectionMonitor.opaqueState = (VpnConnectionMonitor.opaqueSeed + 105) % 0x80;
    }

    @Override
    public final void updateState(String profileName, String vpnAddress, int state,
                                  ConnectionStatus connectionStatus) {
        int messageLength = 21;
        String tag = VpnConnectionMonitor.decodeString(21, '\ud4b8', 0).intern();

        StringBuilder statusMessage = new StringBuilder();
        statusMessage.append(VpnConnectionMonitor.decodeString(19, '\u0000', 21).intern());
        statusMessage.append(connectionStatus);

        Log.i(tag, statusMessage.toString());
        SmiManager manager = SmiManager.getInstance();
        if(connectionStatus != VpnConnectionMonitor.currentStatus) {
            SmiManager.getInstance();
            StringBuilder changeMessage = new StringBuilder();
            changeMessage.append(VpnConnectionMonitor.decodeString(8, '\u0000', 40).intern());
            changeMessage.append(profileName);
            changeMessage.append(VpnConnectionMonitor.decodeString(14, '\u7826', 48).intern());
            changeMessage.append(connectionStatus);

            SmiManager.logInfo(changeMessage.toString());
        }
        if(this.disconnectListener != null) {
            VpnConnectionMonitor.opaqueState = (VpnConnectionMonitor.opaqueSeed + 41) % 0x80;
            if(VpnConnectionMonitor.currentStatus == ConnectionStatus.LEVEL_CONNECTED
                    && connectionStatus != ConnectionStatus.LEVEL_CONNECTED) {
                VpnConnectionMonitor.opaqueSeed = (VpnConnectionMonitor.opaqueState + 29) % 0x80;
                this.disconnectListener.onVpnDisconnected();
            }
        }

        if(this.sdManager != null) {
            VpnConnectionMonitor.opaqueState = (VpnConnectionMonitor.opaqueSeed + 97) % 0x80;
            if(VpnConnectionMonitor.opaqueState % 2 != 0) {
                try {
                    ((VpnConnectionMonitor)null).hashCode();
                }
                catch(Throwable e) {
                    throw e;
                }
            }

            if(VpnConnectionMonitor.currentStatus == ConnectionStatus.LEVEL_CONNECTED
                    && connectionStatus != ConnectionStatus.LEVEL_CONNECTED) {
                this.sdManager.onSdUnavailable();
            }

            if(VpnConnectionMonitor.currentStatus != ConnectionStatus.LEVEL_CONNECTED
                    && connectionStatus == ConnectionStatus.LEVEL_CONNECTED) {
                this.sdManager.onSdAvailable();
            }
        }

        VpnConnectionMonitor.currentStatus = connectionStatus;
        VpnConnectionMonitor.decodeString(22, '\u78ea', 62).intern();
        VpnConnectionMonitor.decodeString(28, '\uf44e', 84).intern();

        Activity activity = manager.getActivityTracker().getCurrentActivity();
        if(activity == null) {

            VpnConnectionMonitor.opaqueSeed = (VpnConnectionMonitor.opaqueState + 111) % 0x80;
            int offset;
            if(VpnConnectionMonitor.opaqueSeed % 2 == 0) {
                messageLength = 106;
                offset = 33;
            }
            else {
                offset = 112;
            }

            VpnConnectionMonitor.decodeString(messageLength, '\u0000', offset).intern();
        }

        if(VpnConnectionMonitor.previousStatus != ConnectionStatus.LEVEL_CONNECTED
                && connectionStatus == ConnectionStatus.LEVEL_CONNECTED) {
            manager.saveState();
            manager.setSdState(SdState.SD_AVAILABLE);
            manager.reportResult();
            manager.clearStoredSetting();
            if(SmiManager.getInstance().getPreviousState() != SdState.SD_AVAILABLE) {
                ProxyRouter.route(activity, VpnConnectionMonitor.mapMessagingType(SmiManager.getInstance().getMessagingType()), SdState.SD_AVAILABLE.getStatusCode());
            }
            else {
                VpnConnectionMonitor.opaqueSeed = (VpnConnectionMonitor.opaqueState + 107) % 0x80;
                VpnConnectionMonitor.decodeString(35, '\ud2f3', 133).intern();
                ProxyRouter.route(activity, ProxyRouter.ConnectionState.NOTIFICATION, SdState.SD_AVAILABLE.getStatusCode());
                VpnConnectionMonitor.opaqueState = (VpnConnectionMonitor.opaqueSeed + 75) % 0x80;
            }
        }
        else if(VpnConnectionMonitor.previousStatus != ConnectionStatus.LEVEL_NOTCONNECTED
                && connectionStatus == ConnectionStatus.LEVEL_NOTCONNECTED) {
            try {
                if(!ClientContext.isActive()) {
                    VpnConnectionMonitor.decodeString(6, '\ucf27', 168).intern();
                    if(SmiManager.getInstance().isStopped()) {
                        VpnConnectionMonitor.decodeString(34, '\u0000', 174).intern();
                        StatusStrings.setLastStatus(SdState.SD_NOT_AVAILABLE.getStatusCode());
                    }
                    else {
                        VpnConnectionMonitor.decodeString(16, '\u0000', 208).intern();
                        manager.saveState();
                        manager.setSdState(SdState.SD_NOT_AVAILABLE);
                        if(!ClientContext.isPending()) {
                            VpnConnectionMonitor.opaqueSeed = (VpnConnectionMonitor.opaqueState + 79) % 0x80;
                            ProxyRouter.route(activity, VpnConnectionMonitor.mapMessagingType(SmiManager.getInstance().getMessagingType()), SdState.SD_NOT_AVAILABLE.getStatusCode());
                        }
                    }
                }
            }

            catch(Exception e) {
                e.printStackTrace();
            }
        }
        else if(VpnConnectionMonitor.previousStatus == ConnectionStatus.LEVEL_NOTCONNECTED
                && connectionStatus == ConnectionStatus.LEVEL_NOTCONNECTED) {
            try {
                if(!ClientContext.isActive()) {
                    manager.saveState();
                    manager.setSdState(SdState.SD_NOT_AVAILABLE);
                    if(manager.getPreviousState() == SdState.SD_AVAILABLE) {
                        ProxyRouter.route(activity, VpnConnectionMonitor.mapMessagingType(manager.getMessagingType()), SdState.SD_NOT_AVAILABLE.getStatusCode());
                        manager.reportSdFailure(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
                    }
                }
            }

            catch(Exception e) {
                e.printStackTrace();
            }
        }

        boolean sdReset = false;
        if(VpnConnectionMonitor.previousStatus == ConnectionStatus.LEVEL_CONNECTED) {
            VpnConnectionMonitor.opaqueState = (VpnConnectionMonitor.opaqueSeed + 91) % 0x80;
            if(connectionStatus == ConnectionStatus.LEVEL_NOTCONNECTED) {
                VpnConnectionMonitor.opaqueSeed = (VpnConnectionMonitor.opaqueState + 9) % 0x80;
                SdState sdState = manager.getSdState();
                if(VpnConnectionMonitor.opaqueSeed % 2 == 0) {
                    try {
                        ((VpnConnectionMonitor)null).hashCode();
                    }
                    catch(Throwable e) {
                        throw e;
                    }
                }

                if(sdState == SdState.SD_AVAILABLE && !manager.isSdFlagSet() && this.isVpnMatching()) {
                    VpnConnectionMonitor.decodeString(17, '\ub984', 224).intern();
                    manager.resetSdState();
                    sdReset = true;
                }
            }
        }

        if(!sdReset && VpnConnectionMonitor.previousStatus == ConnectionStatus.LEVEL_CONNECTED
                && connectionStatus == ConnectionStatus.LEVEL_NOTCONNECTED) {
            VpnConnectionMonitor.opaqueSeed = (VpnConnectionMonitor.opaqueState + 69) % 0x80;
            SdStatusMonitor.getInstance();
            boolean available = SdStatusMonitor.isAvailable();
            if(VpnConnectionMonitor.opaqueSeed % 2 == 0) {
                try {
                    ((VpnConnectionMonitor)null).hashCode();
                }
                catch(Throwable e) {
                    throw e;
                }
            }

            if(available) {
                VpnConnectionMonitor.decodeString(42, '\u0000', 241).intern();
                manager.resetSdState();
                SdStatusMonitor.getInstance();
                SdStatusMonitor.reset();
            }
        }

        if(connectionStatus != ConnectionStatus.LEVEL_CONNECTED
                && connectionStatus != ConnectionStatus.LEVEL_NOTCONNECTED) {
            return;
        }

        VpnConnectionMonitor.previousStatus = connectionStatus;
        StringBuilder settledMessage = new StringBuilder();
        settledMessage.append(VpnConnectionMonitor.decodeString(12, '\u8e28', 283).intern());
        settledMessage.append(connectionStatus);

        Log.i(tag, settledMessage.toString());
    }

    public final void setSdManager(SdStateListener listener) {
        VpnConnectionMonitor.opaqueState = (VpnConnectionMonitor.opaqueSeed + 111) % 0x80;
        this.sdManager = listener;
    }

    public final void clearSdManager() {

        VpnConnectionMonitor.opaqueState = (VpnConnectionMonitor.opaqueSeed + 69) % 0x80;
        this.sdManager = null;
    }

    public final void setVpnInfo(String profile, String address) {

        VpnConnectionMonitor.opaqueState = (VpnConnectionMonitor.opaqueSeed + 31) % 0x80;
        this.vpnProfile = profile;
        this.vpnAddress = address;
        if(VpnConnectionMonitor.opaqueState % 2 != 0) {
            try {
                ((VpnConnectionMonitor)null).hashCode();
            }
            catch(Throwable e) {
                throw e;
            }
        }
    }

    public final void setDisconnectListener(VpnConnectionMonitor.DisconnectListener listener) {

        VpnConnectionMonitor.opaqueState = (VpnConnectionMonitor.opaqueSeed + 61) % 0x80;
        this.disconnectListener = listener;
        VpnConnectionMonitor.opaqueState = (VpnConnectionMonitor.opaqueSeed + 93) % 0x80;
    }

    public interface DisconnectListener {
        public abstract void onVpnDisconnected();
    }
}
