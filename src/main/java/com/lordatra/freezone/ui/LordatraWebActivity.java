/*
 * Hosts a web page in a fragment. The URL arrives in the intent's "webLink" extra and is stored in
 * FreeZoneEngine as the selected package, where LordatraWebFragment reads it back. The activity
 * registers a limit callback from onCreate and itself as VpnConnectionMonitor's state listener
 * from onResume, and removes both in onDestroy. The state listener shows or hides the web
 * container, and the limit callback stacks a two-button alert over the page.
 */
package com.lordatra.freezone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.freezone.interfaces.SdStateListener;
import com.lordatra.freezone.interfaces.SmiResultCallback;
import com.lordatra.smi.R;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.internal.VpnConnectionMonitor;

import java.util.List;

public class LordatraWebActivity extends AppCompatActivity implements SdStateListener {
    private static String logTag = "[dmi]WebviewActivity";
    private String webLink;
    private Fragment webFragment;
    LinearLayout webContainerView;
    private LinearLayout backArrowView;
    /**
     * Ignores the result it receives; any call is treated as the data limit being reached.
     */
    private SmiResultCallback sdListener =  new SmiResultCallback() {
        @Override
        public void onSmiResult(SmiResult smiStatus) {
            dataLimitExceeded();
        }
    };

    /**
     * notificationText is stored before the dialog is shown because DialogClickHandler reads it
     * when a button is pressed. commitAllowingStateLoss lets the alert be added even after the
     * activity has saved its state, where commit would throw.
     */
    private void dataLimitExceeded() {
        notificationText = FreeZoneEngine.getInstance().getFupNotificationDescription();
        TwoButtonAlertFragment fupDialog = new TwoButtonAlertFragment();
        Bundle bundle = FreeZoneEngine.getInstance().buildAlertBundle(FreeZoneEngine.getFupLimitTitle(), FreeZoneEngine.getFupDescription(), getString(R.string.fz_continue), getString(R.string.fz_close), 10);
        fupDialog.setArguments(bundle);
        DialogClickHandler callback = new DialogClickHandler(this);
        fupDialog.setListener(callback);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.dmi_frame_layout_container, fupDialog, "alertFragment").addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Shared between this activity and DialogClickHandler; empty until the first limit alert.
     */
    static String notificationText = "";
    @Override
    public void onBackPressed() {
        Log.i(logTag, "onBackPressed");
        boolean handled = false;
        // Fragments are asked in the fragment manager's order, and the first one returning true
        // stops the loop; for the web fragment, true means it went back in its page history.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof LordatraBaseFragment) {
                handled = ((LordatraBaseFragment) fragment).onBackPressed();
                if (handled) {
                    break;
                }
            }
        }
        if (!handled) {
            // Calling finish after super closes the activity even when super only pops a
            // back-stack entry, such as the web fragment added with addToBackStack.
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lordatra_web);
        webContainerView = findViewById(R.id.ll_sd_view_web);
        backArrowView = findViewById(R.id.ll_back_arrow_web);
        Intent intent = getIntent();
        if(intent != null) {
            webLink = intent.getStringExtra("webLink");
        }
        FreeZoneEngine.getInstance().setLimitCallback(sdListener);

        // The click is re-posted with runOnUiThread, which runs it at once when already on the UI
        // thread, so the arrow acts exactly like the back key.
        class BackArrowListener implements View.OnClickListener, Runnable {
            private LordatraWebActivity activity;

            BackArrowListener(LordatraWebActivity activity) {
                this.activity = activity;
            }

            public void onClick(View view) {
                activity.runOnUiThread(this);
            }

            public void run() {
                activity.onBackPressed();
            }
        }
        backArrowView.setOnClickListener(new BackArrowListener(this));
        if(webLink != null) {
            FreeZoneEngine.getInstance().setSelectedPackage(webLink);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            webFragment = new LordatraWebFragment();
            transaction.add(R.id.dmi_frame_layout_container, webFragment, "webFragment");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FreeZoneEngine.getInstance().setLimitCallback(null);
        VpnConnectionMonitor.getInstance().clearSdManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }
        // Registered on each resume and not removed on pause, so state changes keep reaching this
        // listener until onDestroy clears it.
        VpnConnectionMonitor.getInstance().setSdManager(this);
        SmiManager smiManager = SmiManager.getInstance();
        if(smiManager.getSdState() == SdState.SD_AVAILABLE) {
            onSdAvailable();
        } else {
            onSdUnavailable();
        }
    }

    @Override
    public void onSdAvailable() {
        // runOnUiThread lets this be called from any thread; the null check skips the change when
        // the container was never bound.
        if(webContainerView != null) {
            try {
                runOnUiThread(new ShowWebContainerTask(this));
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSdUnavailable() {
        if(webContainerView != null) {
            try {
                runOnUiThread(new HideWebContainerTask(this));
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

}
