/*
 * Reacts to a button press on the data-limit alert by posting a notification whose title is the
 * app name and whose body is the static text LordatraWebActivity stored before showing the dialog.
 * Then, for button id 2 only, it clears the restarting flag and closes the activity. The
 * notification is posted on every press, whichever button was chosen.
 */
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
    /**
     * Supplies the system service that posts the notification, and is the activity finished for
     * button 2.
     */
    private LordatraWebActivity activity;

    DialogClickHandler(LordatraWebActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onDialogButtonClick(int buttonId, int reqCode, Object data) {
        final NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        final Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "smisdk";
            CharSequence channelName = "SMI SDK";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // On Android 8.0 and later a notification needs a channel; creating one again with an
            // existing id does not add a second channel, so repeating this on every click does not
            // pile up channels.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            // Configure the notification channel.
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new Notification.Builder(activity, channelId);
        }  else {
            builder = new Notification.Builder(activity);
        }
        builder.setContentTitle(FreeZoneEngine.appName).setSmallIcon(SmiManager.getInstance().getNotificationIcon());

        builder.setOngoing(false);
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(builder);
        bigTextStyle.bigText(LordatraWebActivity.notificationText);
        builder.setStyle(bigTextStyle);

        builder.setContentText(LordatraWebActivity.notificationText);
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        // From API level 16 (Android 4.1) method name is changed, but we support prior levels
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // The fixed id 21 makes each post replace the previous notification from this handler
            // instead of stacking a new one.
            notificationManager.notify(21, builder.getNotification());
        } else {
            notificationManager.notify(21, builder.build());
        }
        if(buttonId == 2) {
            SmiManager.getInstance().setRestarting(false);
            activity.finish();
        }
    }
}
