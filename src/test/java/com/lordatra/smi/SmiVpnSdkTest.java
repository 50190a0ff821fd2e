package com.lordatra.smi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.lordatra.reachall.Device;
import com.lordatra.reachall.R;
import com.lordatra.reachall.ReachAllApplication;
import com.lordatra.reachall.ui.ISdStateChanged;
import com.lordatra.smi.internal.MessagingType;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.internal.VpnConnectionMonitor;
import com.lordatra.smi.ui.VpnPermissionActivity;
import com.lordatra.smi.wrapper.SmiVPNHandler;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmiVpnSdkTest {
    private final List<SdState> heard = new ArrayList<>();

    @After
    public void unregister() {
        ReachAllApplication.unRegisterSdStateCallback();
    }

    private void listen() {
        ReachAllApplication.registerSdStateCallback(new ISdStateChanged() {
            @Override
            public void onSdStateChanged(SdState state) {
                heard.add(state);
            }
        });
    }

    private static Intent nextService(Class<?> type) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        Device.idleUntil(() -> {
            Intent next = found[0] == null ? shadowOf(app).getNextStartedService() : null;
            while (next != null && !next.getComponent().getClassName().equals(type.getName())) {
                next = shadowOf(app).getNextStartedService();
            }
            if (next != null) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void appStartInitialisesTheSdk() {
        ReachAllApplication app = (ReachAllApplication) RuntimeEnvironment.getApplication();
        assertEquals(app, ReachAllApplication.getContext());
        assertEquals(app, SmiManager.getInstance().getContext());
        assertEquals(R.drawable.app_launcher_icon, SmiManager.getInstance().getNotificationIcon());
        assertNotNull(SmiVpnSdk.getCurrentSdState());
    }

    @Test
    public void startSponsoredDataTellsTheListenersTheSessionResult() throws InterruptedException {
        listen();
        SmiVpnSdk.startSponsoredData();
        assertTrue(Device.idleUntil(() -> !heard.isEmpty()));
        assertEquals(SdState.SD_NOT_AVAILABLE, heard.get(0));
        assertEquals(SdState.SD_NOT_AVAILABLE, SmiVpnSdk.getCurrentSdState());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(22));
    }

    @Test
    public void theVpnServiceConnectsWithTheAppsIconAndStopSponsoredDataDisconnectsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As in a new process, the SDK's services have their default icon until init hands on the app's.
        ContextProvider.getInstance().setSmallIconRes(android.R.drawable.stat_sys_download);
        SmiVpnSdk.initSponsoredData("YOUR_SDK_API_KEY", app, R.drawable.app_launcher_icon, MessagingType.NOTIFICATION, false);
        // A refused session comes first; the VPN coming up is then reported with no reason.
        List<String> results = new ArrayList<>();
        SmiManager.getInstance().addListener(result -> results.add(result.getSdState() + " " + result.getSdReason()));
        SmiVpnSdk.startSponsoredData();
        assertTrue(Device.idleUntil(() -> results.contains("SD_NOT_AVAILABLE SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE")));
        shadowOf(app).clearStartedServices();

        SmiVPNHandler.startSmiService(app, SmiVPNHandler.getStartIntent(app));
        SmiVPNHandler handler = Robolectric.buildService(SmiVPNHandler.class, nextService(SmiVPNHandler.class)).create().startCommand(0, 1).get();
        assertEquals(R.drawable.app_launcher_icon, shadowOf(handler).getLastForegroundNotification().getSmallIcon().getResId());

        Intent openVpn = nextService(OpenVPNService.class);
        ServiceController<OpenVPNService> vpn = Robolectric.buildService(OpenVPNService.class, openVpn).create().startCommand(0, 1);
        assertTrue(VpnStatus.isVPNConnected());
        assertEquals(ConnectionStatus.LEVEL_CONNECTED, VpnConnectionMonitor.getCurrentStatus());
        assertEquals(SdState.SD_AVAILABLE, SmiVpnSdk.getCurrentSdState());
        assertTrue(Device.idleUntil(() -> results.get(results.size() - 1).startsWith("SD_AVAILABLE")));
        assertEquals("SD_AVAILABLE SD_REASON_NONE", results.get(results.size() - 1));

        listen();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class), vpn.get().onBind(openVpn));
        SmiVpnSdk.stopSponsoredData();
        Robolectric.buildService(SmiVPNHandler.class, nextService(SmiVPNHandler.class)).create().startCommand(0, 2);
        assertTrue(Device.idleUntil(VpnStatus::isVPNDisconnected));
        assertTrue(heard.contains(SdState.SD_NOT_AVAILABLE));
        assertEquals(SdState.SD_NOT_AVAILABLE, SmiVpnSdk.getCurrentSdState());
    }

    /** A session host that grants a session but gives no VPN credentials, which no host here can do. */
    @Implements(ContextProvider.class)
    public static class SessionWithoutCredentials {
        @Implementation
        public SmiResult connect(String appId, Context context, String packageName) {
            SmiResult result = new SmiResult();
            result.setSdState(SdState.SD_AVAILABLE);
            return result;
        }
    }

    @Test
    @Config(shadows = SessionWithoutCredentials.class, instrumentedPackages = "com.lordatra.smi.ContextProvider")
    public void aSessionWithoutVpnCredentialsIsReportedAsNotAvailable() throws InterruptedException {
        SmiResult[] last = new SmiResult[1];
        SmiManager.getInstance().addListener(result -> last[0] = result);
        SmiVpnSdk.startSponsoredData();
        assertTrue(Device.idleUntil(() -> last[0] != null));
        Device.idleUntil(() -> false);
        assertEquals(SdState.SD_NOT_AVAILABLE, last[0].getSdState());
        assertEquals(SdReason.SD_NOT_AVAILABLE_VPN_CREDENTIALS_NOT_AVAILABLE, last[0].getSdReason());
    }

    @Test
    public void thePermissionScreenAsksAndTheAnswerDecides() {
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        VpnPermissionActivity activity = Robolectric.buildActivity(VpnPermissionActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(com.lordatra.smi.R.string.smi_vpn_dialog_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertFalse(SmiVpnSdk.isVpnPermissionAccepted());

        SmiResult[] failure = new SmiResult[1];
        SmiManager.getInstance().addListener(result -> failure[0] = result);
        shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_CANCELED, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(SdReason.SD_NOT_AVAILABLE_FOR_DEVICE_OR_USER, failure[0].getSdReason());
        ShadowVpnService.setPrepareResult(null);
        assertTrue(SmiVpnSdk.isVpnPermissionAccepted());

        // Given before, the permission is not asked again: the screen goes on and closes.
        VpnPermissionActivity granted = Robolectric.buildActivity(VpnPermissionActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(granted.isFinishing());
    }

    @Test
    public void theHealthCheckGivesTheStatusCodeOfTheState() {
        SmiManager.getInstance().setSdState(SdState.SD_AVAILABLE);
        assertEquals(SdState.SD_AVAILABLE.getStatusCode(), SmiVpnSdk.vpnHealthCheck());
    }
}
