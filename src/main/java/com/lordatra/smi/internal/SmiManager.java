package com.lordatra.smi.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.lordatra.smi.ActivityTracker;
import com.lordatra.smi.ContextProvider;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.report.SdkStartupThread;
import com.lordatra.smi.wrapper.SmiVPNHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's core: holds the app's context, key and settings, the session's state, and the
 * listeners; starts, restarts and stops the Sponsored Data session and its VPN service.
 */
public class SmiManager {
    private static final String TAG = "SmiManager";
    private static SmiManager instance;
    private static String debugTag = "";
    private static boolean logging;

    private final List<SdStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final ActivityTracker activityTracker = new ActivityTracker();
    private Context context;
    private String appKey;
    private int notificationIcon = -1;
    private MessagingType messagingType = MessagingType.NOTIFICATION;
    private VpnType vpnType = VpnType.IN_APP;
    private SdState sdState = SdState.SD_NOT_AVAILABLE;
    private SdState previousState = SdState.SD_NOT_AVAILABLE;
    private SmiResult lastResult;
    private List<String> packageList;
    private String profileName;
    private int storedSetting = -1;
    private boolean restarting;
    private boolean started;
    private boolean stopped;
    private boolean activityHooked;

    public static synchronized SmiManager getInstance() {
        if (instance == null) {
            instance = new SmiManager();
        }
        return instance;
    }

    /** Keeps the app's settings and, when asked to, starts the session at once. */
    public void initWithContext(String key, Context ctx, int notificationIcon, MessagingType type, boolean startSessionForeground) {
        appKey = key;
        context = ctx.getApplicationContext();
        ContextProvider.getInstance().setContext(context);
        this.notificationIcon = notificationIcon;
        ContextProvider.getInstance().setSmallIconRes(notificationIcon);
        messagingType = type;
        if (ctx instanceof SdStateChangeListener) {
            addListener((SdStateChangeListener) ctx);
        }
        registerActivity(ctx);
        ActivityTracker.registerVpnListeners();
        SmiIntentService.init(key, null);
        new SdkStartupThread(context).start();
        if (startSessionForeground) {
            restartSession();
        }
    }

    public void startWithVpnCore(String key, Context ctx, int notificationIcon, MessagingType type, VpnType vpn) {
        vpnType = vpn;
        initWithContext(key, ctx, notificationIcon, type, true);
    }

    public void startWithPackages(String appId, List<String> packages) {
        packageList = packages;
        startSession(appId);
    }

    public void startWithProfile(String appId) {
        packageList = null;
        startSession(appId);
    }

    public void restartSession() {
        startSession(appKey);
    }

    /** Asks for a session in the background; SmiVpnStarter starts the VPN when one is given. */
    private void startSession(String key) {
        stopped = false;
        started = true;
        new SmiVpnStarter(key, context, null).start();
    }

    /** Stops the session and the VPN and tells the listeners. */
    public void stopSdSession() {
        stopVpnService(true);
        saveState();
        setSdState(SdState.SD_NOT_AVAILABLE);
        SmiResult result = new SmiResult(SdReason.SD_REASON_NONE);
        setLastResult(result);
        notifyListeners(context, result);
    }

    /** Stops the VPN service; stoppedByUser keeps its disconnection from being reported as a failure. */
    public void stopVpnService(boolean stoppedByUser) {
        stopped = stoppedByUser;
        started = false;
        if (context != null) {
            context.startService(SmiVPNHandler.getStopIntent(context));
        }
    }

    public boolean isVpnPermissionGranted() {
        return context != null && VpnService.prepare(context) == null;
    }

    public static boolean isVpnActive() {
        return getInstance().sdState == SdState.SD_AVAILABLE;
    }

    public boolean isInstalledFromStore(String packageName) {
        if (context == null) {
            return false;
        }
        String name = packageName != null ? packageName : context.getPackageName();
        try {
            return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(name));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The VPN runs on this device when it is the app's own. */
    public boolean isPrimaryDevice() {
        return vpnType == VpnType.IN_APP;
    }

    public void addListener(SdStateChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Tells every listener the result on the main thread. */
    public void notifyListeners(Context ctx, final SmiResult result) {
        if (result == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SdStateChangeListener listener : listeners) {
                    listener.onChange(result);
                }
            }
        });
    }

    /** Tells the listeners the last result with the current state. */
    public void reportResult() {
        if (lastResult != null) {
            lastResult.setSdState(sdState);
            if (sdState == SdState.SD_AVAILABLE) {
                lastResult.setSdReason(SdReason.SD_REASON_NONE);
            }
            notifyListeners(context, lastResult);
        }
    }

    public void onSdFailure(SdReason reason) {
        SmiResult result = new SmiResult(reason);
        saveState();
        setSdState(SdState.SD_NOT_AVAILABLE);
        setLastResult(result);
        notifyListeners(context, result);
    }

    public void reportSdFailure(SdReason reason) {
        onSdFailure(reason);
    }

    public void resetSdState() {
        saveState();
        sdState = SdState.SD_NOT_AVAILABLE;
        lastResult = null;
    }

    /** Starts the user's free zone session afresh: no app's packages and no limit setting kept. */
    public void resetFreeZone() {
        packageList = null;
        clearStoredSetting();
    }

    public void saveState() {
        previousState = sdState;
    }

    public SdState getSdState() {
        return sdState;
    }

    public void setSdState(SdState state) {
        sdState = state;
    }

    public SdState getPreviousState() {
        return previousState;
    }

    public void setLastResult(SmiResult result) {
        lastResult = result;
    }

    /** Health of the session: the status code of its current state. */
    public void setStoredSetting(int setting) {
        storedSetting = setting;
    }

    public void clearStoredSetting() {
        storedSetting = -1;
    }

    public boolean isSdFlagSet() {
        return storedSetting != -1;
    }

    public String getProfileName() {
        if (profileName == null) {
            refreshProfile();
        }
        return profileName;
    }

    /** Names a new VPN profile for the next connection. */
    public void refreshProfile() {
        profileName = "smi-" + System.currentTimeMillis();
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    /** The notification icon's resource id, or -1 before the SDK is initialised. */
    public int getNotificationIcon() {
        return notificationIcon;
    }

    public MessagingType getMessagingType() {
        return messagingType;
    }

    public VpnType getVpnType() {
        return vpnType;
    }

    public List<String> getPackageList() {
        return packageList;
    }

    public boolean isRestarting() {
        return restarting;
    }

    public void setRestarting(boolean restarting) {
        this.restarting = restarting;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean isStopped() {
        return stopped;
    }

    public ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    /** Tracks the activity in front, starting with the one given. */
    public void registerActivity(Context ctx) {
        if (ctx instanceof Activity) {
            activityTracker.setActivity((Activity) ctx);
        }
        ensureActivityHook();
    }

    public void ensureActivityHook() {
        if (!activityHooked && context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(activityTracker);
            activityHooked = true;
        }
    }

    public static void setDebugTag(String tag) {
        debugTag = tag;
    }

    public static void startLogging() {
        logging = true;
    }

    public void toggleLogging() {
        logging = !logging;
    }

    public static void logInfo(String message) {
        if (logging) {
            Log.i(TAG + debugTag, message);
        }
    }

    public void logDebug(String message) {
        if (logging) {
            Log.d(TAG + debugTag, message);
        }
    }

    public void logIfNotBlank(String message) {
        if (message != null && !message.trim().isEmpty()) {
            logInfo(message);
        }
    }

    public static void showToast(final String message, final int duration) {
        final Context ctx = getInstance().context;
        if (ctx != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, message, duration).show();
                }
            });
        }
    }
}
