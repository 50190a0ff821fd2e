/*
 * MainActivity starts this as a foreground service on Android O and later, where onCreate creates
 * a notification channel and calls startForeground. On older versions it runs as a plain started
 * service without a notification. onStartCommand asks the system not to recreate it after a kill,
 * and onTaskRemoved stops the service and, 200 ms later, kills the app processes named in its
 * loop.
 */
package com.lordatra.reachall;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

/**
 * Foreground service that shows a notification and, when the task is removed, kills the
 * app's processes.
 */
public class MyService extends Service {
    private static String TAG = "MyService";

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "elearning";
            // The channel gets IMPORTANCE_NONE, the lowest importance; its id and name are both
            // "elearning".
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_NONE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification.Builder builder = new Notification.Builder(this, channelId)
                    .setSmallIcon(R.drawable.app_launcher_icon);
            Notification notification = builder.build();
            // Called in onCreate so it follows startForegroundService promptly, as Android O
            // requires. The notification id must be non-zero, here 1000.
            startForeground(1000, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If service get killed for some reason, then START_NOT_STICKY will make sure it is not
        // recreated. Creating service should start from MainActivity only.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d(TAG, "onTaskRemoved");
        // Stop the service, then kill the app's main and VPN processes shortly after.
        try {
            stopForeground(true);
            stopSelf();

            // Created on the thread running onTaskRemoved, the main thread for service callbacks,
            // so the kill runs there after the stop calls have returned.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService (Context.ACTIVITY_SERVICE);
                    if (activityManager != null) {
                        List<ActivityManager.RunningAppProcessInfo> processesInfos = activityManager.getRunningAppProcesses();
                        for (int i = 0; i < processesInfos.size(); i++) {
                            ActivityManager.RunningAppProcessInfo processInfo = processesInfos.get(i);
                            // Matches, ignoring case, only the process named exactly after the
                            // package and the one named package plus ":openvpn"; other processes
                            // of the app are left running.
                            if (processInfo.processName.equalsIgnoreCase(getPackageName()+":openvpn")
                                    || processInfo.processName.equalsIgnoreCase(getPackageName())) {
                                Log.d(TAG, "Killing process: "+processInfo.processName);
                                android.os.Process.killProcess(processInfo.pid);
                            }
                        }
                    }
                }
            }, 200);

        } catch (Exception e) {
            Log.d(TAG, "Exception in stopForeground: ");
            e.printStackTrace();
        }
    }
}
