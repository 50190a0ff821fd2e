package com.lordatra.smi;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lordatra.smi.handler.ProxyRouter;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.usage.UsageReporter;

/**
 * Runs the SDK's background jobs off the main thread: sending the stored analytics, signing the
 * session in again, and telling the user the session's status when the network changed.
 */
public class SmiIntentService extends IntentService {
    private static final String ACTION_BA_ANALYTICS_SEND = "com.lordatra.smi.action.BA_ANALYTICS_SEND";
    private static final String ACTION_OLD_BA_ANALYTICS_SEND = "com.lordatra.smi.action.OLD_BA_ANALYTICS_SEND";
    private static final String ACTION_REAUTH = "com.lordatra.smi.action.REAUTH";
    private static String sdkKey = "";

    public SmiIntentService() {
        super("SmiIntentService");
    }

    public static void init(String appId, String sessionToken) {
        sdkKey = appId == null ? "" : appId;
    }

    public static void init(String appId, String sessionToken, Context context, int notificationIcon,
                            boolean foreground, String deviceId, String packageName) {
        init(appId, sessionToken);
        ContextProvider.getInstance().setContext(context.getApplicationContext());
    }

    public static String getSdkKey() {
        return sdkKey;
    }

    public static Intent getBaAnalyticsSendIntent() {
        return new Intent(ContextProvider.getInstance().getContext(), SmiIntentService.class)
                .setAction(ACTION_BA_ANALYTICS_SEND);
    }

    public static void sendOldBAnalyticsIntent() {
        startSmiService(getBaAnalyticsSendIntent().setAction(ACTION_OLD_BA_ANALYTICS_SEND));
    }

    public static void sendReAuthEventIntent() {
        startSmiService(getBaAnalyticsSendIntent().setAction(ACTION_REAUTH));
    }

    public static void startSmiService(Intent intent) {
        ContextProvider.getInstance().getContext().startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        try {
            if (ACTION_BA_ANALYTICS_SEND.equals(action) || ACTION_OLD_BA_ANALYTICS_SEND.equals(action)) {
                UsageReporter.getInstance().getClock().sendStoredData();
            } else if (ACTION_REAUTH.equals(action)) {
                SmiManager.getInstance().restartSession();
            } else {
                ProxyRouter.route(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
