package com.lordatra.freezone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lordatra.smi.R;
import com.lordatra.smi.SdState;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.wrapper.SmiVPNHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisconnectVpnActivityTest {

    private static String stopIntentAction() {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SmiVPNHandler.class.getName(), service.getComponent().getClassName());
        return service.getAction();
    }

    @Test
    public void textsShowAndTurnOffStopsTheSessionWhileKeepOnLeavesItStopping() {
        DisconnectVpnActivity activity = Robolectric.buildActivity(DisconnectVpnActivity.class).setup().get();
        assertEquals(activity.getString(R.string.fz_title_disconnect_free_data), ((TextView) activity.findViewById(R.id.tv_dialog_two_title)).getText().toString());
        assertEquals(activity.getString(R.string.fz_pos_button_disconnect_free_data), ((TextView) activity.findViewById(R.id.tv_dialog_button_positive)).getText().toString());
        String stopAction = SmiVPNHandler.getStopIntent(activity).getAction();

        SmiManager.getInstance().setSdState(SdState.SD_AVAILABLE);
        activity.findViewById(R.id.ll_dialog_button_positive).performClick();
        assertEquals(SdState.SD_NOT_AVAILABLE, SmiManager.getInstance().getSdState());
        assertTrue(SmiManager.getInstance().isStopped());
        assertEquals(stopAction, stopIntentAction());
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(DisconnectVpnActivity.class).setup().get();
        activity.findViewById(R.id.ll_dialog_button_negative).performClick();
        assertFalse(SmiManager.getInstance().isStopped());
        assertEquals(stopAction, stopIntentAction());
        assertTrue(activity.isFinishing());
    }
}
