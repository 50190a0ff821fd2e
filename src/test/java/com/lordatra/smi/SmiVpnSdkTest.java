package com.lordatra.smi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lordatra.reachall.R;
import com.lordatra.reachall.ReachAllApplication;
import com.lordatra.smi.internal.SmiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmiVpnSdkTest {

    @Test
    public void appStartInitialisesTheSdk() {
        ReachAllApplication app = (ReachAllApplication) RuntimeEnvironment.getApplication();
        assertEquals(app, ReachAllApplication.getContext());
        assertEquals(app, SmiManager.getInstance().getContext());
        assertEquals(R.drawable.app_launcher_icon, SmiManager.getInstance().getFlags());
        assertNotNull(SmiVpnSdk.getCurrentSdState());
    }
}
