package com.lordatra.smi.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.lordatra.smi.R;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.internal.SmiManager;

/**
 * Routes the session's status messages to the user: a status notification, a popup dialog on the
 * activity in front, or a long toast.
 */
public final class ProxyRouter {
    public enum Target { PRIMARY, SECONDARY }
    public enum ConnectionState { NONE, NOTIFICATION, POPUP, BOTH, CONNECTING, DISCONNECTING }
    public enum DisconnectMode { DISCONNECT }
    public enum Alert { DEFAULT }

    private static final String CHANNEL_ID = "smi_status";
    private static final int NOTIFICATION_ID = 22;
    private static final ProxyRouter instance = new ProxyRouter();
    private static Dialog dialog;
    private static SmiResult result;

    private ProxyRouter() {
    }

    public static ProxyRouter getInstance() {
        return instance;
    }

    public static Dialog getDialog() {
        return dialog;
    }

    public static void setDialog(Dialog newDialog) {
        dialog = newDialog;
    }

    static Dialog createDialog(String message) {
        return new AlertDialog.Builder(StatusStrings.getContext())
                .setTitle(R.string.smi_vpn_dialog_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public static void setContext(Context context) {
        StatusStrings.setContext(context);
    }

    public static void bindContext(Context context) {
        setContext(context);
    }

    public static void setResult(SmiResult smiResult) {
        result = smiResult;
    }

    public static void updateResult(SmiResult smiResult) {
        setResult(smiResult);
    }

    /** Keeps the result and tells the user its state the way the app asked for. */
    public static void handleResult(SmiResult smiResult) {
        setResult(smiResult);
        SmiManager manager = SmiManager.getInstance();
        Context context = manager.getActivityTracker().getCurrentActivity();
        route(context != null ? context : manager.getContext(),
                ConnectionState.valueOf(manager.getMessagingType().name()), smiResult.getSdState().getStatusCode());
    }

    public static void routeResult(SmiResult smiResult) {
        handleResult(smiResult);
    }

    /** Shows the kept result's state on the activity. */
    public static void update(Activity activity) {
        if (result != null) {
            route(activity, ConnectionState.POPUP, result.getSdState().getStatusCode());
        }
    }

    /** Tells the user the last status again, after the network changed. */
    public static void route(Context context) {
        if (StatusStrings.getLastStatus() > 0) {
            route(context, Target.PRIMARY, StatusStrings.getLastStatus());
        }
    }

    /** PRIMARY shows the status as a long toast, SECONDARY as a dialog on the activity. */
    public static void route(Context context, Target target, int status) {
        String message = StatusStrings.getStatusMessage(status);
        if (target == Target.PRIMARY) {
            new Handler(Looper.getMainLooper()).post(new StatusRunnable(status, message));
        } else if (context instanceof Activity) {
            StatusStrings.setContext(context);
            ((Activity) context).runOnUiThread(new DialogRunnable(status, message));
        }
    }

    public static void route(Context context, ConnectionState mode, int status) {
        if (context == null || mode == ConnectionState.NONE) {
            return;
        }
        if (mode != ConnectionState.POPUP) {
            showNotification(context, StatusStrings.getStatusMessage(status));
        }
        if (mode == ConnectionState.POPUP || mode == ConnectionState.BOTH) {
            route(context, Target.SECONDARY, status);
        }
    }

    /** The user chose to disconnect: the session stops and the status is shown. */
    public static void route(Context context, DisconnectMode mode, int status) {
        SmiManager.getInstance().stopSdSession();
        route(context, ConnectionState.NOTIFICATION, status);
    }

    /** Tells the user that a usage limit of the given level was reached. */
    public static void connect(Context context, ConnectionState mode, int level) {
        route(context, mode, StatusStrings.getLastStatus() > 0 ? StatusStrings.getLastStatus() : SdState.SD_NOT_AVAILABLE.getStatusCode());
    }

    public static void showAlert(Context context, Alert alert, int status) {
        route(context, context instanceof Activity ? ConnectionState.POPUP : ConnectionState.NOTIFICATION, status);
    }

    static void showStatusMessage(String message) {
        new ReportTimer(message).start();
    }

    /** Takes the status notification and dialog away. */
    public static void reset(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private static void showNotification(Context context, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.channel_name_status), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = SmiManager.getInstance().getNotificationIcon();
        builder.setSmallIcon(icon != -1 ? icon : android.R.drawable.stat_sys_warning).setContentText(message);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
