package com.lordatra.freezone.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.freezone.interfaces.DialogButtonListener;
import com.lordatra.smi.internal.SmiManager;

final class DialogClickHandler implements DialogButtonListener {
    private LordatraWebActivity activity;

    DialogClickHandler(LordatraWebActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onDialogButtonClick(int buttonId, int reqCode, Object data) {
        final NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        final Notification.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "smisdk";
            CharSequence channelName = "SMI SDK";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            // Configure the notification channel.
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mNotificationManager.createNotificationChannel(notificationChannel);
            mBuilder = new Notification.Builder(activity, channelId);
        }  else {
            mBuilder = new Notification.Builder(activity);
        }
        mBuilder.setContentTitle(FreeZoneEngine.appName).setSmallIcon(SmiManager.getInstance().getNotificationIcon());

        mBuilder.setOngoing(false);
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(mBuilder);
        bigTextStyle.bigText(LordatraWebActivity.notificationText);
        mBuilder.setStyle(bigTextStyle);

        mBuilder.setContentText(LordatraWebActivity.notificationText);
        mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        // From API level 16 (Android 4.1) method name is changed, but we support prior levels
        if(Build.VERSION.SDK_INT < 16) {
            mNotificationManager.notify(21, mBuilder.getNotification());
        } else {
            mNotificationManager.notify(21, mBuilder.build());
        }
        if(buttonId == 2) {
            SmiManager.getInstance().setRestarting(false);
            activity.finish();
        }
    }
}
