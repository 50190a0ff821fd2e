package com.lordatra.reachall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.freezone.model.AppModel;
import com.lordatra.freezone.ui.LordatraFragment;
import com.lordatra.reachall.events.EventType;
import com.lordatra.reachall.ui.LoginActivityUser;
import com.lordatra.reachall.ui.profile.ProfileFragment;
import com.lordatra.reachall.utils.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Device.start();
        PreferenceManager.getInstance().setString("parent_app_id", "com.lordatra.reach4all");
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    private static Fragment shown(MainActivity main) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String title(MainActivity main) {
        return ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.tv_actionbar_title)).getText().toString();
    }

    @Test
    public void tabsSwapFragmentsAndTitleAndTheDeepLinkShowsItsCatalog() throws InterruptedException {
        // The organisation has no catalog of its own; the day's fetch is done and one asset is kept.
        PreferenceManager.getInstance().setString("parent_app_id", "edu.northvalley.app");
        AppModel kept = new AppModel();
        kept.setAppId("kept.asset");
        kept.setCategory("classroom");
        FreeZoneEngine.getInstance().setAppList(new ArrayList<>(Collections.singletonList(kept)));
        FreeZoneEngine.updateFetchTime();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("reachall://open?com.lordatra.reach4all"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(MyService.class.getName(), app.getNextStartedService().getComponent().getClassName());

        Fragment classroom = shown(main);
        assertTrue(classroom instanceof LordatraFragment);
        assertEquals("Classroom", title(main));
        RecyclerView apps = classroom.getView().findViewById(com.lordatra.smi.R.id.rv_app_list);
        assertTrue(Device.idleUntil(() -> apps.getAdapter().getItemCount() == 3));

        TabLayout tabs = main.findViewById(R.id.tl_main_screen);
        tabs.getTabAt(1).select();
        assertTrue(shown(main) instanceof ProfileFragment);
        assertEquals("Profile", title(main));
        tabs.getTabAt(0).select();
        assertEquals("com.lordatra.reach4all", shown(main).getArguments().getString("deepLink"));
    }

    @Test
    public void profileShowsTheUserAndLogoutOpensTheSignInAndLogsTheExit() throws Exception {
        FirebaseAuth.getInstance().setCurrentUser(new FirebaseUser("ra1234@student.school.example"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((TabLayout) main.findViewById(R.id.tl_main_screen)).getTabAt(1).select();
        shown(main);
        assertEquals("ra1234", ((TextView) main.findViewById(R.id.tv_full_name)).getText().toString());
        assertEquals("ra1234@student.school.example", ((TextView) main.findViewById(R.id.tv_email_profile)).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.tv_logout_profile).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The sign-in screen follows and, with nobody signed in, asks for the sign-in again.
        Activity signIn = Device.launchNext();
        assertTrue(signIn instanceof LoginActivityUser);
        assertFalse(signIn.isFinishing());
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.et_user_ra).getVisibility());
        controller.pause().stop().destroy();
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FirebaseAnalytics");
        assertTrue(events.get(events.size() - 1).msg.startsWith(EventType.APP_EXIT + " "));
    }
}
