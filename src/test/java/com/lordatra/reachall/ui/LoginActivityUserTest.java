package com.lordatra.reachall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.lordatra.reachall.Device;
import com.lordatra.reachall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityUserTest {

    /** Fills in the sign-in and presses it; gives the screen that follows, or null. */
    public static Activity signIn(Activity signInScreen, String ra, String password) throws ClassNotFoundException {
        ((EditText) signInScreen.findViewById(R.id.et_user_ra)).setText(ra);
        ((EditText) signInScreen.findViewById(R.id.et_user_password)).setText(password);
        signInScreen.findViewById(R.id.tv_user_signin).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return Device.launchNext();
    }

    @Test
    public void anEmptyFieldOrARefusedPasswordShowsItsMessageAndSignsNobodyIn() throws Exception {
        LoginActivityUser activity = Robolectric.buildActivity(LoginActivityUser.class).setup().get();
        assertNull(signIn(activity, "", "given1"));
        assertEquals(activity.getString(R.string.login_user_empty), ShadowToast.getTextOfLatestToast());

        assertNull(signIn(activity, "ra1234", "wrong1"));
        assertEquals(activity.getString(R.string.login_user_failed), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(activity.isFinishing());
    }
}
