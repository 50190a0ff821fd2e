package com.lordatra.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordatra.smi.ContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LordatraActivityTest {

    @Test
    public void resumeAndPauseSwitchTheSdkActiveFlag() {
        ActivityController<LordatraActivity> activity = Robolectric.buildActivity(LordatraActivity.class).create().start().resume();
        assertTrue(ContextProvider.getInstance().isActive());
        activity.pause();
        assertFalse(ContextProvider.getInstance().isActive());

        ActivityController<LordatraFragmentActivity> fragmentActivity = Robolectric.buildActivity(LordatraFragmentActivity.class).create().start().resume();
        assertTrue(ContextProvider.getInstance().isActive());
        fragmentActivity.pause();
        assertFalse(ContextProvider.getInstance().isActive());
    }
}
