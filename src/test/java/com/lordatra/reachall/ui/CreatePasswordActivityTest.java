package com.lordatra.reachall.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.lordatra.reachall.MainActivity;
import com.lordatra.reachall.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreatePasswordActivityTest {
    private CreatePasswordActivity activity;

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    private String proceed(String password, String confirmation) {
        ((EditText) activity.findViewById(R.id.et_create_pass)).setText(password);
        ((EditText) activity.findViewById(R.id.et_confirm_pass)).setText(confirmation);
        activity.findViewById(R.id.tv_proceed).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void eachRuleHasItsMessageAndAValidPasswordIsSavedForTheSignedInUser() {
        activity = Robolectric.buildActivity(CreatePasswordActivity.class).setup().get();
        assertEquals(activity.getString(R.string.password_empty), proceed("", "abc123"));
        assertEquals(activity.getString(R.string.password_length_error), proceed("abc12", "abc12"));
        assertEquals(activity.getString(R.string.password_not_alphanumeric), proceed("abc-123", "abc-123"));
        assertEquals(activity.getString(R.string.password_with_no_alphabet), proceed("123456", "123456"));
        assertEquals(activity.getString(R.string.password_compare_error), proceed("abc123", "abc124"));

        FirebaseAuth.getInstance().setCurrentUser(new FirebaseUser("ra1234@student.school.example"));
        assertEquals(activity.getString(R.string.password_update_success), proceed("abc123", "abc123"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
