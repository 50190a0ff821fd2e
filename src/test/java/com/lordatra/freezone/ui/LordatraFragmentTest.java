package com.lordatra.freezone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.reachall.Device;
import com.lordatra.reachall.MainActivity;
import com.lordatra.reachall.utils.PreferenceManager;
import com.lordatra.smi.R;
import com.lordatra.smi.util.PrefsStore;
import com.lordatra.stubs.ApiServer;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The catalog as MainActivity's Classroom tab shows it, with the stand-in backends. */
@RunWith(RobolectricTestRunner.class)
public class LordatraFragmentTest {

    @Before
    public void setUp() {
        Device.start();
        PreferenceManager.getInstance().setString("parent_app_id", "com.lordatra.reach4all");
        FreeZoneEngine.getInstance().setAppList(new ArrayList<>());
        PrefsStore.remove("freeZoneAppFetchTime");
    }

    @After
    public void disconnect() {
        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
    }

    private static LordatraFragment classroom() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (LordatraFragment) main.getSupportFragmentManager().findFragmentById(com.lordatra.reachall.R.id.fragment_container);
    }

    private static RecyclerView list(LordatraFragment fragment, int id) {
        RecyclerView view = fragment.getView().findViewById(id);
        view.measure(0, 0);
        view.layout(0, 0, 1000, 4000);
        return view;
    }

    /** The catalog's list once its two assets and the know-more row are laid out. */
    private static RecyclerView shownApps(LordatraFragment fragment) throws InterruptedException {
        RecyclerView apps = list(fragment, R.id.rv_app_list);
        assertTrue(Device.idleUntil(() -> apps.getAdapter().getItemCount() == 3));
        return list(fragment, R.id.rv_app_list);
    }

    @Test
    public void classroomAssetsComeFromTheServerAndAreKeptForADay() throws InterruptedException {
        LordatraFragment fragment = classroom();
        RecyclerView apps = shownApps(fragment);
        assertEquals("Khan Lessons", ((TextView) apps.getChildAt(0).findViewById(R.id.tv_card_name)).getText().toString());
        assertEquals(fragment.getString(R.string.fz_education), ((TextView) apps.getChildAt(0).findViewById(R.id.tv_episode)).getText().toString());
        assertEquals("Math Drills", ((TextView) apps.getChildAt(1).findViewById(R.id.tv_card_name)).getText().toString());
        assertEquals(fragment.getString(R.string.fz_know_more_msg_1), ((TextView) apps.getChildAt(2).findViewById(R.id.tv_know_more_message)).getText().toString());
        assertFalse(FreeZoneEngine.isAppFetchDue());

        RecyclerView again = list(classroom(), R.id.rv_app_list);
        assertEquals(3, again.getAdapter().getItemCount());

        // A restart loses the kept list while the fetch time says none is due: it is fetched again.
        FreeZoneEngine.getInstance().setAppList(new ArrayList<>());
        RecyclerView restarted = list(classroom(), R.id.rv_app_list);
        assertTrue(Device.idleUntil(() -> restarted.getAdapter().getItemCount() == 3));
        // The next day's fetch brings the same list, and the fetch time is renewed all the same.
        PrefsStore.putLong("freeZoneAppFetchTime", 1L);
        classroom();
        assertTrue(Device.idleUntil(() -> !FreeZoneEngine.isAppFetchDue()));
    }

    @Test
    public void aRowThatHidTheHeaderShowsItWhenBoundFirst() throws InterruptedException {
        LordatraFragment fragment = classroom();
        RecyclerView apps = shownApps(fragment);
        RecyclerView.ViewHolder second = apps.findViewHolderForAdapterPosition(1);
        assertEquals(View.GONE, second.itemView.findViewById(R.id.rl_studentInfo).getVisibility());
        ((RecyclerView.Adapter) apps.getAdapter()).bindViewHolder(second, 0);
        assertEquals(View.VISIBLE, second.itemView.findViewById(R.id.rl_studentInfo).getVisibility());
    }

    @Test
    public void aTappedCardIsReportedAndOpensOverSponsoredDataOrShowsTheAlert() throws Exception {
        LordatraFragment fragment = classroom();
        RecyclerView apps = shownApps(fragment);
        int before = ApiServer.events().size();

        apps.getChildAt(0).findViewById(R.id.ll_item_card).performClick();
        assertTrue(Device.idleUntil(() -> fragment.getChildFragmentManager().findFragmentByTag("alertFragment") != null));
        assertTrue(Device.idleUntil(() -> ApiServer.events().size() > before));
        JSONObject event = ApiServer.events().get(before);
        assertEquals("org.khanacademy.web", event.getString("appId"));

        VpnStatus.updateStateString("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        apps.getChildAt(0).findViewById(R.id.ll_item_card).performClick();
        Intent web = next();
        assertEquals(LordatraWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://lessons.example/classroom", web.getStringExtra("webLink"));

        // A native asset, once its sponsored data is up, opens its store page while it is not
        // installed, and its app once it is.
        int alerts = fragment.getChildFragmentManager().getFragments().size();
        apps.getChildAt(1).findViewById(R.id.ll_item_card).performClick();
        assertTrue(Device.idleUntil(() -> fragment.getChildFragmentManager().getFragments().size() > alerts));
        VpnStatus.updateStateString("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
        int storeEvents = ApiServer.events().size();
        apps.getChildAt(1).findViewById(R.id.ll_item_card).performClick();
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://store.example/mathdrills", store.getDataString());
        assertTrue(Device.idleUntil(() -> ApiServer.events().size() > storeEvents + 1));
        assertEquals("storepagelaunch", ApiServer.events().get(storeEvents + 1).getString("action"));

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.mathdrills");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launch, launcher("com.example.mathdrills"));
        apps.getChildAt(1).findViewById(R.id.ll_item_card).performClick();
        assertEquals("com.example.mathdrills", next().getPackage());
    }

    private static ResolveInfo launcher(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    private static Intent next() throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 10 && intent == null; i++) {
            Device.idleUntil(() -> false);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void faqTopicsExpandToTheirDescriptions() throws InterruptedException {
        LordatraFragment fragment = classroom();
        RecyclerView faq = list(fragment, R.id.rv_faq_list);
        assertTrue(Device.idleUntil(() -> faq.getAdapter() != null && faq.getAdapter().getItemCount() == 2));
        list(fragment, R.id.rv_faq_list);
        View topic = faq.getChildAt(0);
        assertEquals("What is the Free Zone?", ((TextView) topic.findViewById(R.id.tv_faq_topic)).getText().toString());
        topic.performClick();
        assertEquals(3, faq.getAdapter().getItemCount());
        list(fragment, R.id.rv_faq_list);
        assertEquals("Apps and pages you can use without spending your own data.",
                ((TextView) faq.getChildAt(1).findViewById(R.id.tv_faq_description)).getText().toString());
        faq.getChildAt(0).performClick();
        assertEquals(2, faq.getAdapter().getItemCount());
    }
}
