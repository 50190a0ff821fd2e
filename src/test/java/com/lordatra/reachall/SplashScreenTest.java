package com.lordatra.reachall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.lordatra.reachall.ui.CreatePasswordActivity;
import com.lordatra.reachall.ui.LoginActivity;
import com.lordatra.reachall.ui.LoginActivityUser;
import com.lordatra.reachall.ui.LoginActivityUserTest;
import com.lordatra.reachall.utils.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void theSplashLeadsToSignInWhoseFirstSignInAsksForANewPasswordAndALaterOneForTheOrganisation() throws Exception {
        assertNotNull(ReachAllApplication.getContext());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        Thread.sleep(2300);
        Activity signInScreen = Device.launchNext();
        assertTrue(signInScreen instanceof LoginActivityUser);
        assertTrue(splash.isFinishing());

        Activity password = LoginActivityUserTest.signIn(signInScreen, "ra5678", "given2");
        assertTrue(password instanceof CreatePasswordActivity);
        assertTrue(signInScreen.isFinishing());
        assertEquals("ra5678", PreferenceManager.getInstance().getString(PreferenceManager.KEY_USER_RA, ""));
        assertEquals("ra5678", PreferenceManager.getInstance().getString(PreferenceManager.KEY_USER_NAME, ""));
        ((EditText) password.findViewById(R.id.et_create_pass)).setText("chosen2");
        ((EditText) password.findViewById(R.id.et_confirm_pass)).setText("chosen2");
        password.findViewById(R.id.tv_proceed).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(Device.launchNext() instanceof MainActivity);

        FirebaseAuth.getInstance().signOut();
        Activity again = Robolectric.buildActivity(LoginActivityUser.class).setup().get();
        assertTrue(LoginActivityUserTest.signIn(again, "ra5678", "chosen2") instanceof LoginActivity);
    }
}
