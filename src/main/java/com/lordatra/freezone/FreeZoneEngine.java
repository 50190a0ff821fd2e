/*
 * Connects a Free Zone app catalogue to the SDK session layer: it starts sponsored-data sessions
 * for chosen apps, keeps the app list in memory and in encrypted preferences, and turns SDK state
 * into alert and limit text. A single lazily built instance registers itself as a state-change
 * listener, so onChange receives the results that follow a session start made by launchApp,
 * startSession or openAppWithServices. A start callback handed to those methods is held until the
 * next non-null onChange and then dropped, while a limit callback set once keeps receiving
 * limit-exceeded results. Static helpers read and write shared preference keys and the static
 * appName, which openAppWithServices sets and the FUP text builders format into their messages.
 */
package com.lordatra.freezone;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;

import com.lordatra.freezone.cache.AppListCache;
import com.lordatra.freezone.interfaces.SmiResultCallback;
import com.lordatra.freezone.model.AppModel;
import com.lordatra.smi.ContextProvider;
import com.lordatra.smi.R;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.handler.ProxyRouter;
import com.lordatra.smi.handler.StatusStrings;
import com.lordatra.smi.internal.SdStatusMonitor;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.report.PbeCipher;
import com.lordatra.smi.session.ClientContext;
import com.lordatra.smi.session.FupLimitType;
import com.lordatra.smi.util.PrefsStore;
import com.google.gson.Gson;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that connects the Free Zone module with the smi SDK
 * and listens for sponsored data state changes.
 */
public final class FreeZoneEngine implements SdStateChangeListener {
    /**
     * Name of the app last opened through openAppWithServices; the FUP description builders format
     * it into their default strings, so it stays empty until such a call.
     */
    public static String appName = "";
    private static String logTag = "[dmi]DmiFzEngine";
    private static FreeZoneEngine instance;
    /**
     * currentAppId is the id of the last started session; openAppWithServices compares against it
     * to skip a restart, and resolveUrl passes it as the referral.
     */
    private String currentAppId, browserPackage, selectedPackage, targetLink;
    private List<AppModel> appList;
    private AppModel currentApp;
    /**
     * startCallback is one-shot and is cleared after onChange delivers a result; limitCallback
     * persists until it is replaced.
     */
    private SmiResultCallback startCallback = null, limitCallback = null;
    private String userLabel;

    private FreeZoneEngine() {
        SmiManager manager = SmiManager.getInstance();
        final String androidId = Settings.Secure.getString(
                manager.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID
        );
        // Keeps the characters of ANDROID_ID from index 11 onward, so the id must be at least 11
        // characters long or substring throws while the singleton is being built.
        final String deviceId = androidId.substring(11);
        userLabel = "User " + deviceId;
    }

    /**
     * Matches the category ignoring case and keeps list order; a null or empty category, or a null
     * list, gives an empty list, never null.
     */
    public static List<AppModel> filterByCategory(String selectedCategory, List<AppModel> list) {
        List<AppModel> result = new ArrayList<>();
        if (list != null) {
            for (AppModel app : list) {
                if (selectedCategory != null && !selectedCategory.isEmpty()) {
                    if (selectedCategory.equalsIgnoreCase(app.getCategory())) {
                        result.add(app);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Lazily creates the single instance; listener registration and the free zone reset run only
     * on that first call, and later calls return the same object.
     */
    public static FreeZoneEngine getInstance() {
        if (instance == null) {
            instance = new FreeZoneEngine();
            //registering to smi component listeners.
            SmiManager manager = SmiManager.getInstance();
            manager.addListener(instance);
            ClientContext.registerListener(instance);
            // Reset the user's free zone session.
            manager.resetFreeZone();
        }
        return instance;
    }

    /**
     * Returns the first app whose web link equals url ignoring case, or null when none match or
     * the list is null; each app's web link must be non-null.
     */
    public static AppModel findByWebLink(List<AppModel> list, String url) {
        if (list != null) {
            for (AppModel app : list) {
                if (app.getWebLink().equalsIgnoreCase(url)) {
                    return app;
                }
            }
        }
        return null;
    }

    /**
     * Chooses text by SdStatusMonitor.currentState: either daily limit code gives the plain FUP
     * description, either FUP limit code gives the default text with appName, and any other state
     * falls back to the status text lookup.
     */
    public static String getFupDescription() {
        Context context = SmiManager.getInstance().getContext();
        String desc = context.getString(R.string.fz_description_fup_default, appName);
        int currentState = SdStatusMonitor.currentState;
        if (currentState == FupLimitType.DAILY_LIMIT.getCode()
                || currentState == FupLimitType.DAILY_PROMO_LIMIT.getCode()) {
            desc = context.getString(R.string.fz_description_fup);
        } else if (currentState == FupLimitType.FUP_LIMIT.getCode()
                || currentState == FupLimitType.FUP_PROMO_LIMIT.getCode()) {
            desc = context.getString(R.string.fz_description_fup_default, appName);
        } else {
            desc = StatusStrings.lookupStatusText(currentState);
        }
        return desc;
    }

    /**
     * The lists count as equal when their sizes match and every cached app finds some fresh app
     * with the same id, name, store link, image link and category, ignoring case; two empty lists
     * are equal.
     */
    public static boolean areAppListsEqual(List<AppModel> cachedList, List<AppModel> freshList) {
        boolean equal = false;
        if (cachedList.size() == freshList.size()) {
            for (AppModel appFirst : cachedList) {
                boolean matched = true;
                // The inner loop stops at the first fresh app that matches, so matched is true
                // after it only if some match was found.
                for (AppModel appSecond : freshList) {
                    matched = appFirst.getAppId().equalsIgnoreCase(
                            appSecond.getAppId())
                            && appFirst.getName().equalsIgnoreCase(
                            appSecond.getName())
                            && appFirst.getStoreLink().equalsIgnoreCase(
                            appSecond.getStoreLink())
                            && appFirst.getImageLink().equalsIgnoreCase(
                            appSecond.getImageLink())
                            && appFirst.getCategory().equalsIgnoreCase(
                            appSecond.getCategory());
                    if (matched) {
                        break;
                    }
                }
                if (!matched)
                    return equal;
            }
            equal = true;
        }
        return equal;
    }

    /**
     * Uses the same state mapping as getFupDescription, with the notification variants of the
     * strings.
     */
    public static String getFupNotificationDescription() {
        Context context = SmiManager.getInstance().getContext();
        String desc = context.getString(R.string.fz_description_fup_default_notification,
                appName);
        int currentState = SdStatusMonitor.currentState;
        if (currentState == FupLimitType.DAILY_LIMIT.getCode()
                || currentState == FupLimitType.DAILY_PROMO_LIMIT.getCode()) {
            desc = context.getString(R.string.fz_description_fup_notification);
        } else if (currentState == FupLimitType.FUP_LIMIT.getCode()
                || currentState == FupLimitType.FUP_PROMO_LIMIT.getCode()) {
            desc = context.getString(R.string.fz_description_fup_default_notification,
                    appName);
        } else {
            desc = StatusStrings.lookupStatusText(currentState);
        }
        return desc;
    }

    /**
     * Stores the next due time, not the fetch time: now plus one day.
     */
    public static void updateFetchTime() {
        // Pairs with isAppFetchDue: while the current time is at or below this stored value, the
        // fetch is not due.
        PrefsStore.putLong("freeZoneAppFetchTime",
                System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Daily and daily promo limit states get the daily title; every other state keeps the general
     * FUP limit title.
     */
    public static String getFupLimitTitle() {
        Context context = SmiManager.getInstance().getContext();
        String title = context.getString(R.string.fz_pop_up_title_fup_lmt_reached);
        int currentState = SdStatusMonitor.currentState;
        if (currentState == FupLimitType.DAILY_LIMIT.getCode()
                || currentState == FupLimitType.DAILY_PROMO_LIMIT.getCode()) {
            title = context.getString(R.string.fz_pop_up_title_daily_lmt_reached);
        }
        return title;
    }

    /**
     * Fetches a result for url with referral as the last argument; any exception is swallowed, so
     * the caller gets null when fetchResult throws.
     */
    public static SmiResult requestSmiResult(String url, String referral) {
        SmiResult smiResult = null;
        try {
            SmiManager smiManager = SmiManager.getInstance();
            ContextProvider contextProvider = ContextProvider.getInstance();
            contextProvider.setRestarting(true);
            smiResult = contextProvider.fetchResult(smiManager.getAppKey(), smiManager.getContext(),
                    url, "", "", referral);
            smiResult.getSdState();
            smiResult.getSdReason();
        } catch (Exception exception) {
        }
        return smiResult;
    }

    /**
     * Builds a bundle of key-value pairs required to show an alert dialog.
     *
     * @param title       the title of the alert.
     * @param message     the main message to be displayed in alert.
     * @param posBtnText  text for positive button of alert.
     * @param negBtnText  text for negative button of alert.
     * @param limitReason the alert id.
     * @return a bundle holding the alert values.
     */
    public static Bundle buildAlertBundle(String title, String message,
                                          String posBtnText, String negBtnText,
                                          int limitReason) {
        Bundle data = new Bundle();
        data.putString("alert_title", title);
        data.putString("alert_message", message);
        data.putString("alert_btn_text", posBtnText);
        data.putString("alert_negative_btn_text", negBtnText);
        data.putInt("alert_id", limitReason);
        return data;
    }

    /**
     * Shared start path for launchApp and startSession; the callback stored here is delivered by
     * onChange.
     */
    private void initSession(Activity context, String packageName,
                             String caller, SmiResultCallback callback) {
        startCallback = callback;
        SmiManager smiManager = SmiManager.getInstance();
        currentAppId = packageName;
        // SDK init failures are only printed, so the session still opens.
        try {
            SmiIntentService.init(smiManager.getAppKey(), null,
                    context, smiManager.getNotificationIcon(), false, null, null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // A value of -1 means no icon was set, so the provider keeps its own value.
        if (smiManager.getNotificationIcon() != -1) {
            ContextProvider.getInstance().setSmallIconRes(smiManager.getNotificationIcon());
        }
        SmiManager.setDebugTag(caller);
        // Restarting is turned off only when the package equals the browser package ignoring case;
        // a null browserPackage makes every package restart.
        if (packageName.equalsIgnoreCase(browserPackage)) {
            ContextProvider.getInstance().setRestarting(false);
        } else {
            ContextProvider.getInstance().setRestarting(true);
        }
        // The hook and the refresh run before openSession, so the new session starts from
        // refreshed provider state.
        smiManager.ensureActivityHook();
        ContextProvider.getInstance().refresh();
        //open a new session with app id as key.
        ContextProvider.getInstance().openSession(
                smiManager.getContext(), smiManager.getNotificationIcon(), false, packageName);
    }

    public static void resetSponsoredData() {
        // Builds a result from a fixed code and hands it to ProxyRouter, then shows the default
        // alert with the SD_NOT_AVAILABLE status only when checkResult accepts it; failures are
        // printed, not thrown.
        SmiResult smiResult = ClientContext.createResult(100008);
        SmiManager smiManager = SmiManager.getInstance();
        try {
            ProxyRouter.updateResult(smiResult);
            ProxyRouter.setContext(smiManager.getContext());
            if (ClientContext.checkResult(smiManager.getContext(), smiResult, null)) {
                ProxyRouter.showAlert(smiManager.getContext(),
                        ProxyRouter.Alert.DEFAULT, SdState.SD_NOT_AVAILABLE.getStatusCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isAppFetchDue() {
        // An absent key reads as 0, so the first check on a fresh install is always due.
        long diff = PrefsStore.getLong("freeZoneAppFetchTime", 0L);
        return System.currentTimeMillis() > diff;
    }

    public static void resetSponsoredDataIfNeeded() {
        if(ClientContext.isResetRequired()) {
            Log.i(logTag, "Reset Sponsored Data");
            resetSponsoredData();
            // The context is set again after the reset, so ProxyRouter holds the manager context
            // for later alerts.
            ProxyRouter.setContext(SmiManager.getInstance().getContext());
        }
    }

    @Override
    public final void onChange(SmiResult smiResult) {
        // Null results are ignored entirely, which leaves any pending start callback in place.
        if (smiResult == null) {
            return;
        }
        Log.i(logTag, "onChange(): " + smiResult.getSdState());
        // The start callback fires once, on the first result after a session start, and is then
        // cleared so later state changes reach only the limit handling.
        if (startCallback != null) {
            startCallback.onSmiResult(smiResult);
            SmiManager.getInstance().toggleLogging();
            startCallback = null;
        }
        // When sponsored data becomes available while the free zone is active, the provider stops
        // restarting.
        if (smiResult.getSdState() == SdState.SD_AVAILABLE
                && ClientContext.isFreeZoneActive()) {
            ContextProvider.getInstance().setRestarting(false);
        }
        SdReason sdReason = smiResult.getSdReason();
        // User or promotion limit reasons go to limitCallback, which is not cleared, so it sees
        // every such result.
        if (sdReason == SdReason.SD_NOT_AVAILABLE_USER_LIMIT_EXCEEDED
                || sdReason == SdReason.SD_NOT_AVAILABLE_PROMOTION_LIMIT_EXCEEDED) {
            ProxyRouter.setContext(SmiManager.getInstance().getContext());
            if (limitCallback != null) {
                limitCallback.onSmiResult(smiResult);
            }
        }
    }

    public final String getUserLabel() {
        return userLabel;
    }

    /**
     * Starts a session for the selected app.
     *
     * @param context  the activity context on which the invocation was made.
     * @param app      the instance of the app model to be launched.
     * @param callback the callback to receive a smi result after successful launch.
     */
    public final void launchApp(Activity context, AppModel app, SmiResultCallback callback) {
        // currentApp must be set before initSession so that isWebApp reflects this app.
        currentApp = app;
        initSession(context, app.getAppId(), app.getName(), callback);
    }

    public final String getTargetLink() {
        return targetLink;
    }

    /**
     * Opens the app either as a web app or as an app with specific service filter list.
     *
     * @param context  the activity context on which the invocation was made.
     * @param app      the instance of the app model to be launched.
     * @param callback the callback to receive a smi result after successful launch.
     */
    public final void openAppWithServices(Activity context, AppModel app, SmiResultCallback callback) {
        SmiManager smiManager = SmiManager.getInstance();
        currentApp = app;
        appName = app.getName();
        String appId = app.getAppId();
        List<String> serviceList = app.getExtraServices();
        // When the same app is requested again while the VPN is up, the callback gets a synthetic
        // SD_AVAILABLE result at once and no session is restarted.
        if (currentAppId != null
                && currentAppId.equalsIgnoreCase(appId)
                && VpnStatus.isVPNConnected()) {
            SmiResult smiResult = new SmiResult();
            smiResult.setSdState(SdState.SD_AVAILABLE);
            callback.onSmiResult(smiResult);
        } else {
            currentAppId = appId;
            // Stored so that onChange can deliver the real result of the session started below.
            startCallback = callback;
            smiManager.registerActivity(context);
            SmiManager.setDebugTag(app.getName());
            List<String> list = new ArrayList<>();
            // isWebApp reads currentApp, which was already set to app above. For a web app the
            // extra services are not used: with none and GMS allowed, the list is chrome, docs and
            // the browser package; otherwise it is just the browser package.
            if (isWebApp()) {
                if (serviceList.isEmpty() && !app.isGmsServiceDisable()) {
                    list.add("com.android.chrome");
                    list.add("com.google.android.apps.docs");
                }
                list.add(browserPackage);
                smiManager.startWithPackages(appId, list);
            } else {
                // Native apps use their extra services when present, a profile start when GMS is
                // disabled, and otherwise GMS plus docs.
                if (!serviceList.isEmpty()) {
                    smiManager.startWithPackages(appId, serviceList);
                } else if (app.isGmsServiceDisable()) {
                    smiManager.startWithProfile(appId);
                } else {
                    list.add("com.google.android.gms");
                    list.add("com.google.android.apps.docs");
                    smiManager.startWithPackages(appId, list);
                }
            }
        }
    }

    public final boolean isWebApp() {
        if (currentApp != null) {
            // Only the type "web", ignoring case, counts as a web app; with no current app the
            // result is false.
            return currentApp.getType().equalsIgnoreCase("web");
        }
        return false;
    }

    public final void setLimitCallback(SmiResultCallback limitCallback) {
        this.limitCallback = limitCallback;
    }

    public final void setBrowserPackage(String packageName) {
        browserPackage = packageName;
    }

    public final String getBrowserPackage() {
        return browserPackage;
    }

    /**
     * Resolves the given url through the SDK for the current app.
     *
     * @param url the url to resolve.
     * @return the resolved url, or the given url if resolving fails.
     */
    public final String resolveUrl(String url) {
        try {
            SmiManager smiManager = SmiManager.getInstance();
            ContextProvider contextProvider = ContextProvider.getInstance();
            contextProvider.setRestarting(true);
            // Uses currentAppId as the referral; if anything throws, the url passed in is returned
            // unchanged.
            SmiResult smiResult = contextProvider.fetchResult(smiManager.getAppKey(), smiManager.getContext(),
                    url, "", "", currentAppId);
            smiResult.getSdState();
            smiResult.getSdReason();
            url = smiResult.getUrl();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return url;
    }

    public final List<AppModel> getAppList() {
        // Loads from the cache only while no list is held, so a null cache result is retried on
        // the next call.
        if (appList == null) {
            appList = AppListCache.loadCachedAppList();
        }
        return appList;
    }

    public final void startSession(Activity activity, String packageName, String caller, SmiResultCallback callback) {
        // Unlike launchApp, this leaves currentApp as it is, so isWebApp still reports the
        // previously launched app.
        initSession(activity, packageName, caller, callback);
    }

    public final void setTargetLink(String targetLink) {
        this.targetLink = targetLink;
    }

    public final String getSelectedPackage() {
        return selectedPackage;
    }

    public final void setSelectedPackage(String selectedPackage) {
        this.selectedPackage = selectedPackage;
    }

    public final void setAppList(List<AppModel> appList) {
        this.appList = appList;
        // The list is saved as encrypted JSON under freeZoneAppItems; if encryption fails, the
        // memory copy and the allowed packages are still updated, but the stored copy stays as
        // before.
        String json = new Gson().toJson(appList);
        PbeCipher cipher = PbeCipher.getInstance();
        try {
            String encStr = cipher.encrypt(json);
            PrefsStore.putString("freeZoneAppItems", encStr);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        List<String> allowedPackages = new ArrayList<>();
        // appList must be non-null here; each app id becomes an allowed package, in list order.
        for (AppModel app : appList) {
            allowedPackages.add(app.getAppId());
        }
        ContextProvider.getInstance().setAllowedPackages(allowedPackages);
    }
}
