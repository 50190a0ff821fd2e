/*
 * Screen that hosts a web fragment and a chat fragment, passes an optional channelId to the chat,
 * and shows an optional live count. At create time it registers a limit callback with
 * FreeZoneEngine; when fired, the callback shows a two-button alert, and either button posts a
 * notification while button 2 also ends the activity. The sd view's visibility follows
 * SmiManager's sd state on each resume and the SdStateListener calls that arrive after this
 * activity passes itself to VpnConnectionMonitor. onDestroy clears both the limit callback and the
 * monitor registration.
 */
package com.lordatra.freezone.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.freezone.interfaces.DialogButtonListener;
import com.lordatra.freezone.interfaces.SdStateListener;
import com.lordatra.freezone.interfaces.SmiResultCallback;
import com.lordatra.freezone.ui.chat.ChatFragment;
import com.lordatra.smi.R;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.internal.VpnConnectionMonitor;
import com.lordatra.smi.internal.SmiManager;

public class SdLiveActivity extends AppCompatActivity  implements SdStateListener {

    private LordatraWebFragment videoFragment;
    private ChatFragment chatFragment;
    private LinearLayout backArrow;
    /**
     * Shown when the sd state is available and hidden otherwise; the null checks below guard it.
     */
    LinearLayout sdView;
    private SmiResultCallback sdResultListener ;
    /**
     * Static, so shared by all instances; the limit callback writes it and the button handler
     * reads it later to fill the notification.
     */
    static   String dialogMessage="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView, so this call has to stay
        // above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_lordatra_live);

        TextView titleView = findViewById(R.id.video_name);
        TextView liveTextView = findViewById(R.id.live_count);


         sdView = findViewById(R.id.ll_sd_view);
        backArrow = findViewById(R.id.ll_back_arrow);


        Intent intent = getIntent();
        // Stays null when the extra is absent, and the chat fragment then gets no arguments.
        String channelId = null;
        if (intent.hasExtra("channelId")) {
            channelId = intent.getStringExtra("channelId");
        }
        if (intent.hasExtra("liveCount")) {
            String liveCount = intent.getStringExtra("liveCount");
            // A null extra leaves the layout's own text in place.
            if (null != liveCount) liveTextView.setText(liveCount);
        }

        // Fired by the engine: takes the alert and notification texts from it, builds a bundle
        // with alert id 10, and adds a TwoButtonAlertFragment over dialog_frame.
        sdResultListener = new SmiResultCallback() {
            @Override public final void onSmiResult(SmiResult fzResult) {

                FreeZoneEngine engine = FreeZoneEngine.getInstance();
                dialogMessage = engine.getFupNotificationDescription();
                final String alertTitle = engine.getFupLimitTitle();
                String alertMessage = engine.getFupDescription();
                String alertBtnPos = getString(R.string.fz_continue);
                String alertBtnNeg = getString(R.string.fz_close);
                // The 10 comes back as alertId in onDialogButtonClick, which does not check it.
                Bundle args = engine.buildAlertBundle(alertTitle, alertMessage, alertBtnPos, alertBtnNeg, 10);
                final TwoButtonAlertFragment alertFragment = new TwoButtonAlertFragment();
                alertFragment.setArguments(args);
                alertFragment.setListener(new DialogButtonListener() {
                    // Both buttons post the notification; only button 2, the close button, also
                    // clears the restarting flag and finishes.
                    @Override public final void onDialogButtonClick(int buttonId, int alertId, Object parcelableObj) {

                        Notification.Builder builder;
                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        String CHANNEL_ID = "smisdk";// The id of the channel.

                        // From API 26 a notification needs a channel; creating one whose id
                        // already exists does not add a second channel.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            int importance = NotificationManager.IMPORTANCE_DEFAULT;
                            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "SMI SDK", importance);
                            notificationChannel.setLightColor(Color.GREEN);
                            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                            manager.createNotificationChannel(notificationChannel);
                            builder = new Notification.Builder(SdLiveActivity.this, CHANNEL_ID);
                        } else {
                            builder = new Notification.Builder(SdLiveActivity.this);
                        }

                        int icon = SmiManager.getInstance().getNotificationIcon();
                        builder.setContentTitle(FreeZoneEngine.appName).setSmallIcon(icon);
                        builder.setOngoing(false);

                        // The style attaches itself to the builder through its constructor, so the
                        // expanded notification shows the whole message.
                        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(builder);
                        bigTextStyle.bigText(dialogMessage);

                        builder.setContentText(dialogMessage);
                        builder.setPriority(Notification.PRIORITY_DEFAULT);
                        // build() exists only from API 16, so older devices use getNotification().
                        Notification notification = (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) ? builder.getNotification() : builder.build();

                        // A fixed id of 21 makes each new notification replace the one posted
                        // earlier under that id.
                        manager.notify(21, notification);
                        if (buttonId == 2) {
                            SmiManager.getInstance().setRestarting(false);
                           finish();
                        }
                    }
                });

                // Added to the back stack so the alert's own pop removes it;
                // commitAllowingStateLoss lets the add proceed even after state is saved, at the
                // cost of not restoring the alert.
                getSupportFragmentManager().beginTransaction().add(R.id.dialog_frame, alertFragment, "alertFragment").addToBackStack(null).commitAllowingStateLoss();
            }
        };

        // Registered at create time and released at destroy.
        FreeZoneEngine.getInstance().setLimitCallback(sdResultListener);

        videoFragment = new LordatraWebFragment();
        chatFragment = new ChatFragment();
        // Only a non-null channelId is forwarded, under the same "channelId" key.
        if (null != channelId) {

            Bundle bundle = new Bundle();
            bundle.putString("channelId", channelId);

            // set Fragmentclass Arguments
            chatFragment.setArguments(bundle);
        }

        // Both fragments go in a single transaction, so they are added together.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.youtube_fragment, videoFragment);

        transaction.add(R.id.chat_frgment, chatFragment);
        transaction.commit();

        // The click runs onBackPressed through BackArrowClickListener.
        backArrow.setOnClickListener(new BackArrowClickListener(this));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate and onResume, so later engine or monitor
        // events are not sent here.
        FreeZoneEngine.getInstance().setLimitCallback(null);
        VpnConnectionMonitor.getInstance().clearSdManager();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registers again on every resume, then sets the view from the current state at once
        // instead of waiting for a callback.
        VpnConnectionMonitor.getInstance().setSdManager(this);
        if(SdState.SD_AVAILABLE ==  SmiManager.getInstance().getSdState())
        {
            if(null!=sdView) {
                // onResume runs on the main thread, so runOnUiThread runs this at once rather than
                // posting it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sdView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        else{
            if(null!=sdView) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sdView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }


    @Override
    public final void onSdAvailable() {
        // runOnUiThread moves the change to the UI thread when this is called from another thread.
        if(null!=sdView) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sdView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public final void onSdUnavailable() {
        if(null!=sdView) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sdView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * One object serves as both click listener and runnable; because clicks arrive on the UI
     * thread, run executes straight away.
     */
    private final class BackArrowClickListener implements View.OnClickListener, Runnable {
        private SdLiveActivity activity;

        BackArrowClickListener(SdLiveActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            activity.runOnUiThread(this);
        }

        @Override
        public final void run() {
            activity.onBackPressed();
        }
    }
}
