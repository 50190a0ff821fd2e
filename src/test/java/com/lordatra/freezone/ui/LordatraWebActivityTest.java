package com.lordatra.freezone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.freezone.interfaces.SmiResultCallback;
import com.lordatra.freezone.model.AppModel;
import com.lordatra.reachall.Device;
import com.lordatra.smi.R;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.internal.SdStatusMonitor;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.session.FupLimitType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LordatraWebActivityTest {
    private static final String LINK = "https://lessons.example/classroom";

    @Before
    public void setUp() {
        Device.start();
    }

    private static ActivityController<LordatraWebActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LordatraWebActivity.class).putExtra("webLink", LINK);
        ActivityController<LordatraWebActivity> controller = Robolectric.buildActivity(LordatraWebActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void theAssetPageLoadsBehindTheProgressAndBackLeaves() {
        LordatraWebActivity activity = open().get();
        WebView webView = activity.findViewById(R.id.wv_lordatra);
        assertEquals(LINK, shadowOf(webView).getLastLoadedUrl());
        View progress = activity.findViewById(R.id.ll_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());

        activity.findViewById(R.id.ll_back_arrow_web).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private static View limitAlert(LordatraWebActivity activity) {
        SmiManager.getInstance().onSdFailure(SdReason.SD_NOT_AVAILABLE_USER_LIMIT_EXCEEDED);
        shadowOf(Looper.getMainLooper()).idle();
        TwoButtonAlertFragment alert = (TwoButtonAlertFragment) activity.getSupportFragmentManager().findFragmentByTag("alertFragment");
        assertNotNull(alert);
        return alert.getView();
    }

    @Test
    public void aLimitShowsTheAlertNamingTheAssetContinueStaysAndCloseLeaves() {
        AppModel asset = new AppModel();
        asset.setName("Khan Lessons");
        asset.setAppId("org.khanacademy.web");
        asset.setType("web");
        FreeZoneEngine.getInstance().openAppWithServices(Robolectric.buildActivity(android.app.Activity.class).setup().get(), asset,
                new SmiResultCallback() {
                    @Override
                    public void onSmiResult(SmiResult result) {
                    }
                });
        SdStatusMonitor.currentState = FupLimitType.FUP_LIMIT.getCode();
        ActivityController<LordatraWebActivity> controller = open();
        LordatraWebActivity activity = controller.get();

        View alert = limitAlert(activity);
        assertEquals(FreeZoneEngine.getFupLimitTitle(), ((TextView) alert.findViewById(R.id.tv_dialog_two_title)).getText().toString());
        assertTrue(((TextView) alert.findViewById(R.id.tv_dialog_two_message)).getText().toString().contains("Khan Lessons"));
        alert.findViewById(R.id.ll_dialog_button_positive).performClick();
        assertFalse(activity.isFinishing());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(21));

        limitAlert(activity).findViewById(R.id.ll_dialog_button_negative).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
