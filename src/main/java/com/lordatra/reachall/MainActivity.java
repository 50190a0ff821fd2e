/*
 * Hosts a two-tab screen: position 0 loads LordatraFragment with classroom arguments and position
 * 1 loads ProfileFragment, each replacing the content of fragment_container. onCreate prepares a
 * hidden custom action bar, the Firebase auth listener, the per-tab resource arrays and the parent
 * app id. It then keeps the query string of a launch URI as deepLink, styles and loads tab 0, and
 * starts MyService. Fragments reach back through IEventCallback, whose handlers here forward
 * events to the analytics manager, and through the public email, RA and logout methods.
 */
package com.lordatra.reachall;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lordatra.freezone.interfaces.IEventCallback;
import com.lordatra.freezone.ui.LordatraBaseFragment;
import com.lordatra.freezone.ui.LordatraFragment;
import com.lordatra.reachall.events.LordatraFirebaseAnalyticsManager;
import com.lordatra.reachall.events.EventType;
import com.lordatra.reachall.ui.LoginActivityUser;
import com.lordatra.reachall.ui.profile.ProfileFragment;
import com.lordatra.reachall.utils.PreferenceManager;
import com.lordatra.reachall.utils.Utility;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.List;

/*
 * Main screen of the application where the Classroom and Profile tabs are shown to the user.
 * Fragments are attached in the existing container.
 *
 */
public class MainActivity extends AppCompatActivity implements IEventCallback, TabLayout.OnTabSelectedListener,
        FirebaseAuth.AuthStateListener {
    private static String TAG = "MainActivity";

    private FirebaseAuth mFirebaseAuth;
    private FirebaseUser mFirebaseUser;
    /**
     * These are parallel per-tab arrays indexed by tab position; each needs one entry for every
     * tab added in onCreate, currently two.
     */
    private String[] tabTitles;
    private int[] imageResIdSelected;
    private int[] imageResIdUnSelected;
    TabLayout tabLayout;

    /**
     * Holds the text after the first '?' of the launch URI and is handed to the classroom
     * fragment. It is never cleared, so later selections of tab 0 pass it again.
     */
    String deepLink = null;
    /**
     * Holds the preference value under KEY_PARENT_APP_ID, or this app's package name when that is
     * null or empty; it is passed as orgAppId.
     */
    private String mUniversityAppId;

    private Intent bgIntent;

    /*
    When we click on different tabs, on click event will inform you as per selection of tabs
    then it will change the fragment based on the position of the selected tabs.
     */
    @Override
    public void onTabSelected(TabLayout.Tab selectedTab) {
        Log.d(TAG, "onTabSelected()");
        // Stays null for any position other than 0 or 1. Then loadFragment does nothing, but the
        // click is still tracked, without page_selected.
        Fragment fragment = null;
        Bundle bundleEvent = new Bundle();
        Bundle args = new Bundle();
        bundleEvent.putString("type", "bottom_navigator");
        switch (selectedTab.getPosition()) {
            case 0:
                fragment = new LordatraFragment();
                ((LordatraFragment)fragment).setEventListener(this);
                Bundle argsFZ = new Bundle();
                argsFZ.putString("UserId", "user_demo");
                argsFZ.putString("category", "classroom");
                argsFZ.putString("orgAppId", mUniversityAppId);
                if(deepLink != null) {
                    argsFZ.putString("deepLink", deepLink);
                }
                fragment.setArguments(argsFZ);
                if(getSupportActionBar() != null) {
                    // Each selection inflates a new action bar view with the tab's title and then
                    // shows the bar that onCreate hid.
                    setActionBarCustomView("Classroom");
                    getSupportActionBar().show();
                }
                bundleEvent.putString("page_selected", "Classroom");
                Log.d(TAG, "Load Classroom fragment");
                break;
            case 1:
                fragment = new ProfileFragment();
                fragment.setArguments(args);
                if(getSupportActionBar() != null) {
                    setActionBarCustomView(getString(R.string.profile));
                    getSupportActionBar().show();
                }
                bundleEvent.putString("page_selected", getString(R.string.profile));
                Log.d(TAG, "Load profile fragment");
                break;
        }
        LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.CLICK, bundleEvent);
        loadFragment(fragment);

        // Custom views exist because updateTabView set them in onCreate; the null check covers a
        // tab without one.
        View customTabView = selectedTab.getCustomView();
        if (customTabView != null) {
            getTabViewSelected(selectedTab.getPosition(), customTabView);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab unSelectedTab) {
        View customTabView = unSelectedTab.getCustomView();
        if (customTabView != null) {
            getTabViewUnselected(unSelectedTab.getPosition(), customTabView);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tabReselected) { }

    /**
     * Replaces the container's fragment without adding to the back stack, so Back does not step
     * between tabs. A null fragment leaves the screen as it is and returns false.
     */
    private boolean loadFragment(Fragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
            return true;
        }
        return false;
    }

    /**
     * Styles a tab's custom view as selected: selected icon and colour, with the underline view
     * shown and given the title text. Returns the same view so updateTabView can set it on the
     * tab.
     */
    private View getTabViewSelected(int position, View v) {
        TextView tvTitle = v.findViewById(R.id.tv_tab_title);
        tvTitle.setText(tabTitles[position]);
        tvTitle.setTextColor(getResources().getColor(R.color.tab_name_selected));
        ImageView imageView = v.findViewById(R.id.iv_img_tab);
        imageView.setImageResource(imageResIdSelected[position]);
        TextView view = v.findViewById(R.id.tab_view_underline);
        view.setText(tabTitles[position]);
        view.setVisibility(View.VISIBLE);
        return v;
    }

    /**
     * Counterpart of getTabViewSelected; the underline is made INVISIBLE, not GONE, so it still
     * takes up its space.
     */
    private View getTabViewUnselected(int position, View v) {
        TextView tvTitle = v.findViewById(R.id.tv_tab_title);
        tvTitle.setText(tabTitles[position]);
        tvTitle.setTextColor(getResources().getColor(R.color.tab_name_unselected));
        ImageView imageView = v.findViewById(R.id.iv_img_tab);
        imageView.setImageResource(imageResIdUnSelected[position]);
        TextView view = v.findViewById(R.id.tab_view_underline);
        view.setVisibility(View.INVISIBLE);
        return v;
    }

    /**
     * Inflates a fresh layout_tab_item for every tab and styles index pos as selected. An
     * exception, such as one from a tab without an entry in the per-tab arrays, is only logged and
     * leaves the later tabs without custom views.
     */
    private void updateTabView(int pos) {
        Log.d(TAG, "updateTabView: "+ pos + ", total count: "+tabLayout.getTabCount());
        try {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                View homeView = LayoutInflater.from(this).inflate(R.layout.layout_tab_item, null);
                View view = null;
                if (i == pos) {
                    view = getTabViewSelected(i, homeView);
                } else {
                    view = getTabViewUnselected(i, homeView);
                }
                tab.setCustomView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scrolls to and selects the tab at the given position.
     */
    private void selectPage(int pos) {
        tabLayout.setScrollPosition(pos, 0f, true);
        TabLayout.Tab tab = tabLayout.getTabAt(pos);
        // pos must be an existing tab, since getTabAt returns null otherwise. In onCreate tab 0 is
        // already selected, so select() only reaches the empty onTabReselected.
        tab.select();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if(getSupportActionBar() != null) {
            // The bar is set up in custom-view mode but hidden; onTabSelected shows it with the
            // tab's title.
            setActionBarCustomView("");
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setBackgroundDrawable(getDrawable(R.color.colorWhite));
            getSupportActionBar().hide();
        }

        mFirebaseAuth = FirebaseAuth.getInstance();
        mFirebaseAuth.addAuthStateListener(this);
        // Taken once here. onAuthStateChanged only logs, so getUserEmail and getUserRA keep using
        // this snapshot after a later sign-in or sign-out.
        mFirebaseUser = mFirebaseAuth.getCurrentUser();

        tabTitles = new String[] {getString(R.string.title_classroom), getString(R.string.profile)};
        imageResIdSelected = new int[] {R.drawable.ic_classroom_selected, R.drawable.ic_profile_selected};
        imageResIdUnSelected = new int[] {R.drawable.ic_classroom_unselected, R.drawable.ic_profile_unselected};
        mUniversityAppId = PreferenceManager.getInstance().getString(PreferenceManager.KEY_PARENT_APP_ID, null);
        if(TextUtils.isEmpty(mUniversityAppId))
            mUniversityAppId = getPackageName();
        Log.d(TAG, "Parent App Id : "+mUniversityAppId);

        tabLayout = findViewById(R.id.tl_main_screen);
        // Adds exactly two tabs, matching the lengths of the arrays above. The first tab added
        // becomes selected before the listener is registered.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());

        tabLayout.addOnTabSelectedListener(this);
        // Must follow the tab creation; onTabSelected and onTabUnselected later restyle the custom
        // views made here.
        updateTabView(0);

        Intent intentInit = getIntent();
        String action = intentInit.getAction();
        Uri data = intentInit.getData();
        Log.d(TAG, "action : " + action + " data : " + data);
        if (data != null) {
            String deepLink = data.toString();
            if (!deepLink.isEmpty()) {
                // For a URI ending in "?a=1&b=2", deepLink becomes "a=1&b=2"; a URI without '?'
                // leaves deepLink null.
                if (deepLink.contains("?")) {
                    int index = deepLink.indexOf('?');
                    this.deepLink = deepLink.substring(index + 1);
                    selectPage(0);
                }
            }
        }

        // Called directly, after the deep link is read, because adding the listener after the tabs
        // exist does not fire it for the tab that is already selected.
        onTabSelected(tabLayout.getTabAt(0));

        bgIntent = new Intent(getApplicationContext(), MyService.class);
        // From Android O on, the service is started as a foreground service; MyService calls
        // startForeground in its onCreate on those versions to match.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getApplicationContext().startForegroundService(bgIntent);
        } else {
            getApplicationContext().startService(bgIntent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.APP_EXIT, null);
        mFirebaseAuth.removeAuthStateListener(this);
        super.onDestroy();
    }

    /**
     * Method will manage individual back press of stack of fragments.
     */
    @Override
    public void onBackPressed() {
        boolean backHandled = false;

        // Get list of active fragments and traverse through them to check if they have already
        // handled the back press.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        // Stops at the first LordatraBaseFragment that reports it handled the back press. If none
        // does, the default back behaviour runs.
        for (Fragment fragment: fragmentList) {
            if (fragment instanceof LordatraBaseFragment) {
                backHandled = ((LordatraBaseFragment) fragment).onBackPressed();
                if(backHandled) {
                    break;
                }
            }
        }

        if (!backHandled) {
            super.onBackPressed();
        }
    }

    /**
     * Prefers the email of the Firebase user captured in onCreate. Without one, it builds the
     * stored RA plus "@" plus Utility.getEmailDomain(), so with no stored RA the result starts
     * with "@".
     */
    public String getUserEmail() {
        String userId = PreferenceManager.getInstance().getString(PreferenceManager.KEY_USER_RA, "");
        String email = userId+"@"+Utility.getEmailDomain();
        if(mFirebaseUser != null)
            return mFirebaseUser.getEmail();
        return email;
    }

    /**
     * Uses the stored RA; when that is empty, it takes the part of the Firebase user's email
     * before '@', so "abc@x" gives "abc". An email without '@' makes substring throw; that is
     * logged and the empty stored value is returned.
     */
    public String getUserRA() {
        String studentRA = PreferenceManager.getInstance().getString(PreferenceManager.KEY_USER_RA, "");
        try {
            if (TextUtils.isEmpty(studentRA)) {
                if(mFirebaseUser != null) {
                    studentRA = mFirebaseUser.getEmail().substring(0, mFirebaseUser.getEmail().indexOf("@"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "RA = "+studentRA);
        return studentRA;
    }

    /**
     * Signs out of Firebase, finishes the current activity and starts the login activity again
     * so that the user can log in again.
     */
    public void logoutUser() {
        Log.d(TAG, "logoutUser");
        mFirebaseAuth.signOut();
        finish();
        startActivity(new Intent(this, LoginActivityUser.class));
    }

    /**
     * Inflates a new action bar layout with the given title on each call. Callers check
     * getSupportActionBar() for null first, and any exception here is only logged.
     */
    private void setActionBarCustomView(String title) {
        LayoutInflater inflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );
        try {
            View customView = inflater.inflate(R.layout.layout_actionbar,null);
            TextView tvTitle = customView.findViewById(R.id.tv_actionbar_title);
            tvTitle.setText(title);
            getSupportActionBar().setCustomView(customView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFirstTimeVpnInformation() {
        // The flag is cleared before the dialog is built, so the popup counts as shown even if it
        // never appears.
        PreferenceManager.getInstance().setBoolean(PreferenceManager.KEY_IS_SHOW_VPN_CONN_INFO, false);
        LayoutInflater layoutInflater = getLayoutInflater();
        View vpnInfoLayout = layoutInflater.inflate(R.layout.layout_alert, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        TextView profileVpnCTA = vpnInfoLayout.findViewById(R.id.tv_alert_cta);
        alertDialogBuilder.setView(vpnInfoLayout);
        // Not cancelable, so only the CTA below, which logs a click, closes it.
        alertDialogBuilder.setCancelable(false);
        final AlertDialog dialog = alertDialogBuilder.create();
        try {
            // The window background is made transparent so only the inflated layout's own look
            // shows; a missing window is only logged.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        profileVpnCTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "VPN info popup");
                LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.CLICK, bundle);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        // Only logs the new state; mFirebaseUser is not updated here.
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if(user == null) {
            Log.d(TAG, "User un-registered");
            return;
        }
        Log.d(TAG, "User is registered: "+user.getEmail());
    }

    @Override
    public void onAssetSelected(String assetId) {
        Log.d(TAG, "ASSET_CLICKED Event");
        Utility.setAssetId(assetId);
        Bundle bundleEvent = new Bundle();
        bundleEvent.putString("asset_id", assetId);
        LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.ASSET_CLICKED, bundleEvent);
    }

    @Override
    public void onWebViewInit() {
        Log.d(TAG, "WEB_VIEW_INIT Event");
        LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.WEB_VIEW_INIT, null);
    }

    @Override
    public void onWebViewExit() {
        Log.d(TAG, "WEB_VIEW_EXIT Event");
        LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.WEB_VIEW_EXIT, null);
    }

    @Override
    public void sdStatusChanged(String orgAppId, String status) {
        Log.d(TAG, "SD_STATUS Event");
        Bundle bundleEvent = new Bundle();
        // The app id is the bundle key and the status its value, so ("app1", "ready") logs {app1:
        // ready}.
        bundleEvent.putString(orgAppId, status);
        LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.SD_STATUS, bundleEvent);
    }

}
