package com.lordatra.reachall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.lordatra.reachall.Device;
import com.lordatra.reachall.R;
import com.lordatra.reachall.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        Device.start();
    }

    private static String nextActivity() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void organisationAndTermsEnableSignInWhichStoresTheChoiceAndOpensTheIntro() throws InterruptedException {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        View progress = login.findViewById(R.id.ll_login_progress);
        assertTrue(Device.idleUntil(() -> progress.getVisibility() == View.GONE));

        Spinner spinner = login.findViewById(R.id.spinner_university);
        SpinnerAdapter adapter = spinner.getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals("North Valley University", adapter.getItem(0));
        assertEquals("Reach for All", adapter.getItem(2));
        assertEquals(login.getString(R.string.sigin_spinner_hint), adapter.getItem(3));
        View signIn = login.findViewById(R.id.tv_signin);
        assertFalse(signIn.isEnabled());

        spinner.setSelection(0);
        Device.idleUntil(() -> false);
        assertFalse(signIn.isEnabled());
        login.findViewById(R.id.tb_t_and_c).performClick();
        assertTrue(signIn.isEnabled());

        // Back from a brief leave, the list is fetched again and the choice is still shown.
        controller.pause().resume();
        assertTrue(Device.idleUntil(() -> spinner.getAdapter() != adapter));
        assertEquals("North Valley University", spinner.getSelectedItem());
        signIn.performClick();
        assertEquals("North Valley University", PreferenceManager.getInstance().getString("userSelectedOrg", null));
        assertEquals("edu.northvalley.app", PreferenceManager.getInstance().getString("parent_app_id", null));
        assertEquals(IntroScreen.class.getName(), nextActivity());

        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(IntroScreen.class.getName(), nextActivity());
    }

    @Test
    public void aFailedListRequestLeavesTheProgressShown() throws InterruptedException {
        System.setProperty("reachall.stubs.data", "missing");
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            View progress = login.findViewById(R.id.ll_login_progress);
            assertFalse(Device.idleUntil(() -> progress.getVisibility() != View.VISIBLE));
        } finally {
            System.clearProperty("reachall.stubs.data");
        }
    }
}
