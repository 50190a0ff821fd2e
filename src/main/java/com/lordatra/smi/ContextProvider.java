/*
 * Keeps one process-wide SDK session state (application context, package name, status, enabled and
 * ready flags, server list) and starts sessions against ClientContext. connect and fetchResult
 * check their arguments, store the application context and package name, initialise
 * SmiIntentService and ClientContext, and open a ClientContext whose status becomes an SmiResult.
 * Both register the network-state receiver in a finally block once they pass the Android version
 * check. Status 2 or 6 in connect is handed to SmiStatusThread, which fills a shared SmiResult
 * while the caller waits. onForeground and onBackground route through ProxyRouter according to the
 * foreground, ready and paused flags.
 */
package com.lordatra.smi;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.webkit.URLUtil;

import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.report.CarrierInfoSender;
import com.lordatra.smi.report.ConfigRecord;
import com.lordatra.smi.report.DeviceIdentity;
import com.lordatra.smi.report.SdkStartupThread;
import com.lordatra.smi.report.ServerRegistry;
import com.lordatra.smi.report.StringDecoder;
import com.lordatra.smi.upload.Logger;
import com.lordatra.smi.usage.UsageReporter;
import com.lordatra.smi.session.ClientContext;
import com.lordatra.smi.handler.ProxyRouter;
import com.lordatra.smi.handler.StatusStrings;
import com.lordatra.smi.state.NetworkStateReceiver;
import com.lordatra.smi.state.StateChangeHandler;
import com.lordatra.smi.util.PrefsStore;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import lombok.SneakyThrows;

/**
 * Created only through getInstance, so every caller shares the fields below.
 */
public final class ContextProvider {
    /**
     * Filled once by initDecodeTable from the static initializer; decodeString reads both, so they
     * must be set before any string is decoded.
     */
    private static long decodeKey;
    private static char[] decodeTable;
    private static ContextProvider instance;
    private Context context;
    private String url;
    private String packageName;
    /**
     * -1 means not loaded yet, which makes getStatus fall back to PrefsStore.
     */
    private int status = -1;
    private boolean enabled = true;
    private boolean ready = false;
    /**
     * No method in this class assigns it; handleStart and handleStop branch on it.
     */
    public boolean foreground = false;
    /**
     * Set by openSession before it starts its thread and cleared in that thread's finally block; a
     * call while it is set only updates status and ready.
     */
    private boolean busy = false;
    private NetworkStateReceiver receiver = null;
    /**
     * Zero means sponsored data has not been switched on; setNetworkEnabled(true) stamps it and
     * flushUsage restarts it after each report.
     */
    private long startTime = 0L;
    /**
     * Once this holds a non-empty list, setServerList ignores further calls.
     */
    private List<String> serverList = null;
    private boolean running = false;
    private boolean paused = false;
    private boolean active = false;
    private int smallIconRes = android.R.drawable.stat_sys_download;
    /**
     * A non-empty list switches isExternalMode on.
     */
    private List<String> allowedPackages = null;

    static {
        // Runs at class load, before anything can call decodeString.
        initDecodeTable();
        instance = null;
    }

    private ContextProvider() {

    }

    // Loads the character table used by decodeString.
    @SneakyThrows
    static void initDecodeTable() {
        decodeKey = -5479601758551542241L;
        // 1088 bytes are read as 544 chars, two bytes each in ByteBuffer's default big-endian
        // order, which bounds offset plus length in decodeString.
        char[] table = new char[544];
        ByteBuffer.wrap(new byte[1088]).asCharBuffer().get(table, 0, 544);
        decodeTable = table;
    }

    public static void logMessage(String message) {
        // Appends a fixed decoded suffix and logs under the MAIN tag at DEBUG level.
        Logger.log(Logger.Tag.MAIN.name(), Logger.LogLevel.DEBUG.name(), message + decodeString('\u6420', 527, 17).intern(), -1);
    }

    public static void logWithTag(String message, Logger.Tag tag) {
        Logger.log(tag.name(), Logger.LogLevel.DEBUG.name(), message, -1);
    }

    /**
     * Validates the arguments, then opens a ClientContext with an empty URL and maps its status
     * code to an SmiResult; codes 2 and 6 are resolved by SmiStatusThread.
     */
    @SneakyThrows
    private SmiResult startConnection(String appId, Context context, String token, String deviceId,
                                      String packageName) {
        if (appId == null || appId.isEmpty())
            throw new Exception(decodeString('\ufff4', 113, 31).intern());
        if (context == null) {
            throw new Exception(decodeString('\0', 144, 12).intern());
        }
        // Without an explicit package the context's own package is used; an explicit one also
        // resets the carrier-info expiry.
        if (packageName == null || packageName.isEmpty()) {
            this.packageName = context.getPackageName();
        } else {
            this.packageName = packageName;
            CarrierInfoSender.resetExpiry();
        }
        SmiResult smiResult;
        // Below API 14 this returns before the try block, so the finally clause does not run and
        // no receiver is registered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Log.i(decodeString('\u7289', 11, 20).intern(), decodeString('\ua534', 237, 27).intern());
            smiResult = new SmiResult(SdReason.SD_NOT_AVAILABLE_ANDROID_VERSION_NOT_SUPPORTED);
            return smiResult;
        }
        try {
            // Only the application context is kept, so the long-lived receiver is not tied to one
            // activity.
            this.context = context.getApplicationContext();
            StringDecoder.defaultValue = this.packageName;
            SmiIntentService.init(appId, token);
            ClientContext.init(context);
            ClientContext tmsClient = ClientContext.open(context, "", token, deviceId, false,
                    packageName);
            smiResult = new SmiResult();
            if (tmsClient.getStatusCode() == 2 || tmsClient.getStatusCode() == 6) {
                // These status codes are resolved on a separate thread before returning.
                Thread statusThread = new SmiStatusThread(tmsClient, context, token, deviceId,
                        packageName, smiResult);
                statusThread.start();
                try {
                    // Blocks the caller until the thread has written into smiResult, so the check
                    // below sees its outcome; an interruption is swallowed and smiResult keeps
                    // whatever it has by then.
                    statusThread.join();
                } catch (Exception e) {
                    decodeString('\u7289', 11, 20).intern();
                    decodeString('\uffd6', 308, 12).intern();
                }
            } else if (tmsClient.getStatusCode() == SdState.WIFI.getStatusCode()) {
                smiResult.setSdState(SdState.WIFI);
                return smiResult;
            } else if (tmsClient.getStatusCode() == SdState.SD_NOT_AVAILABLE.getStatusCode()) {
                smiResult.setSdState(SdState.SD_NOT_AVAILABLE);
                smiResult.setSdReason(SdReason.valueOf(tmsClient.getReason()));
                return smiResult;
            }
            // smiResult is either the default instance or the one SmiStatusThread filled; an
            // available state is rebuilt from tmsClient with no reason, and any other state is
            // returned as it stands.
            if (smiResult.getSdState() == SdState.SD_AVAILABLE) {
                smiResult = new SmiResult(tmsClient);
                smiResult.setSdReason(SdReason.SD_REASON_NONE);
                return smiResult;
            }
            return smiResult;
        } catch (Exception e) {
            decodeString('\u7289', 11, 20).intern();
            decodeString('\uef4b', 290, 18).intern();
            e.getMessage();
            // Reason defaults to unknown; a message containing a fixed marker becomes a connection
            // timeout, and a message equal to the crypto-failure reason name maps to that reason.
            smiResult = new SmiResult(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
            if (e.getMessage() != null) {
                if (e.getMessage().contains(decodeString('\uc895', 320, 7).intern())) {
                    smiResult = new SmiResult(SdReason.SD_NOT_AVAILABLE_CONNECTION_TIMEOUT);
                } else if (e.getMessage().equals(SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED
                        .name())) {
                    smiResult = new SmiResult(SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED);
                }

            }
            return smiResult;
        } finally {
            // Runs after every return or exception inside the try, so a failed connection still
            // registers the receiver.
            registerReceiver();
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized ContextProvider getInstance() {
        if (instance == null) {
            instance = new ContextProvider();
        }
        return instance;
    }

    /**
     * Each output char is the table char at offset+i, XORed with the low 16 bits of i*decodeKey
     * and with key; for i = 0 the product is 0, so the first char is decodeTable[offset]^key.
     */
    private static String decodeString(char key, int offset, int length) {
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) (decodeTable[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(result);
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final void setNetworkEnabled(final boolean enabled) {
        // The new flag is passed to UsageReporter and its pending intent is sent before the branch
        // below runs.
        this.enabled = enabled;
        decodeString('\u7289', 11, 20).intern();
        decodeString('\udc9c', 454, 33).intern();
        UsageReporter usageReporter = UsageReporter.getInstance();
        usageReporter.setEnabled(enabled);
        usageReporter.sendPendingIntent();

        if (enabled) {
            // When the device is connected at this point, switching on also starts
            // re-authentication.
            this.startTime = System.currentTimeMillis();
            if (NetworkStateReceiver.isConnected()) {
                decodeString('\u7289', 11, 20).intern();
                decodeString('\0', 487, 27).intern();
                SmiIntentService.sendReAuthEventIntent();
            }
        } else {
            Properties properties = new Properties();
            // Reports the time since startTime, or 0 if it was never set; with startTime 1000 and
            // now 4000 the value is "3000". startTime is not cleared here.
            properties.put(decodeString('\0', 514, 4).intern(), Long.toString(startTime == 0 ? 0 : System
                    .currentTimeMillis() - startTime));
            properties.put(decodeString('\0', 518, 3).intern(), Logger.LogLevel.INFO.name());
            ClientContext.report(decodeString('\0', 521, 6).intern(), properties);
        }
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final boolean isForeground() {
        return this.foreground;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return this.context;
    }

    public final int getStatus() {
        // While no value is stored the default -1 keeps status at -1, so each call reads
        // PrefsStore again.
        if (-1 == this.status) {
            this.status = PrefsStore.getInt(decodeString('\0', 84, 6).intern(), -1);
        }
        return this.status;
    }

    public final void setStatus(int s) {
        this.status = s;
    }

    public final List<String> getServerList() {
        return this.serverList;
    }

    /**
     * After a non-empty list is set, later calls return at once.
     */
    public final void setServerList(List<String> list) {
        List<String> current = this.serverList;
        if (current != null && !current.isEmpty()) {
            return;
        }
        // The previously stored set is compared with the new list before it is replaced.
        Set<String> storedList = PrefsStore.getStringSet(decodeString('\u7a02', 0, 11).intern());
        boolean store = true;
        if (storedList != null && !storedList.isEmpty()) {
            // Leaves only stored servers missing from the new list: stored {a, b} and new [a]
            // leave {b}, which goes to ServerRegistry.update and causes [a] to be saved; stored
            // {a} and new [a, b] leave nothing, so nothing is written.
            storedList.removeAll(list);
            if (storedList.isEmpty()) {
                store = false;
            } else {
                ServerRegistry.update(new ArrayList<>(storedList));
                decodeString('\u7289', 11, 20).intern();
                decodeString('\0', 62, 22).intern();
            }
        } else {
            decodeString('\u7289', 11, 20).intern();
            decodeString('\0', 31, 31).intern();
        }
        // Stored in memory even when the write to PrefsStore is skipped.
        this.serverList = list;
        if (!store) {
            return;
        }
        // The set drops duplicates and order before it is persisted.
        HashSet<String> newSet = new HashSet<>(list);
        PrefsStore.putStringSet(decodeString('\u7a02', 0, 11).intern(), newSet);
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Registers only on the first call; it uses this.context, which connect and fetchResult set
     * before their finally blocks call this.
     */
    public final void registerReceiver() {
        if (receiver == null) {
            receiver = new NetworkStateReceiver();
            NetworkStateReceiver.initNetworkState(context);
            IntentFilter filter = new IntentFilter();
            filter.addAction(decodeString('\0', 327, 36).intern());
            context.registerReceiver(receiver, filter);
            // The state-change callback is installed after the receiver is registered.
            NetworkStateReceiver.setCallback(new StateChangeHandler());
        }
    }

    public final void markReady() {
        this.ready = true;
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final boolean isRunning() {
        return this.running;
    }

    public final void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Runs from onForeground. With foreground unset it only resets ProxyRouter; otherwise it needs
     * the ready flag and no block from ClientContext.
     */
    protected final void handleStart(Context context) {
        decodeString('\u7289', 11, 20).intern();
        decodeString('\ue03c', 363, 30).intern();
        StatusStrings.setContext(context);

        if (this.foreground) {
            if (!isReady()) {
                return;
            }

            try {
                if (ClientContext.isBlocked()) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A positive last status routes to PRIMARY, and SECONDARY follows when StatusStrings
            // is ready, so both can run in one call.
            if (StatusStrings.getLastStatus() > 0) {
                ProxyRouter.route(context, ProxyRouter.Target.PRIMARY, StatusStrings
                        .getLastStatus());
            }

            if (StatusStrings.isReady()) {
                ProxyRouter.route(context, ProxyRouter.Target.SECONDARY, StatusStrings
                        .getLastStatus());
                return;
            }
        } else {
            ProxyRouter.reset(context);
        }
    }

    /**
     * Runs from onBackground; the same as handleStart, except that a paused session skips routing.
     */
    protected final void handleStop(Context context) {
        decodeString('\u7289', 11, 20).intern();
        decodeString('\ud78d', 393, 38).intern();
        StatusStrings.setContext(context);

        if (this.foreground) {
            if (isReady()) {
                try {
                    if (ClientContext.isBlocked()) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Paused is only checked here, after the block check.
                if (this.paused) {
                    decodeString('\u7289', 11, 20).intern();
                    decodeString('\0', 431, 23).intern();
                    return;
                }

                if (StatusStrings.getLastStatus() > 0) {
                    ProxyRouter.route(context, ProxyRouter.Target.PRIMARY, StatusStrings
                            .getLastStatus());
                }

                if (StatusStrings.isReady()) {
                    ProxyRouter.route(context, ProxyRouter.Target.SECONDARY, StatusStrings
                            .getLastStatus());
                    return;
                }
            }
        } else {
            ProxyRouter.reset(context);
        }
    }

    /** Whether one of the app's activities is in front. */
    public final void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isActive() {
        return this.active;
    }

    /** The session serves the Free Zone apps' packages, not this app alone. */
    public final boolean isExternalMode() {
        return allowedPackages != null && !allowedPackages.isEmpty();
    }

    public final void setAllowedPackages(List<String> packages) {
        this.allowedPackages = packages;
    }

    public final void setRestarting(boolean restarting) {
        // The flag goes to SmiManager; this class keeps no copy.
        SmiManager.getInstance().setRestarting(restarting);
    }

    /** The notification icon of the SDK's services. */
    public final void setSmallIconRes(int iconRes) {
        this.smallIconRes = iconRes;
    }

    public final int getSmallIconRes() {
        return this.smallIconRes;
    }

    public final void onForeground(Activity activity) {
        // Lifecycle hooks that only hand the activity to handleStart or handleStop.
        handleStart(activity);
    }

    public final void onBackground(Activity activity) {
        handleStop(activity);
    }

    /** Starts the session state afresh before a new session is opened. */
    public final void refresh() {
        ClientContext.refresh();
    }

    /** Reports how long sponsored data has been on so far. */
    public final void flushUsage() {
        // Only reports while enabled and started; startTime is then reset, so two flushes at 3000
        // and 5000 ms after a start at 0 report 3000 and then 2000.
        if (this.enabled && this.startTime > 0) {
            Properties properties = new Properties();
            properties.put("duration", Long.toString(System.currentTimeMillis() - startTime));
            ClientContext.report("usage", properties);
            this.startTime = System.currentTimeMillis();
        }
    }

    public final String getAppId() {
        return SmiIntentService.getSdkKey();
    }

    public final String getSessionKey() {
        return ClientContext.getSessionKey();
    }

    public final String getClientId() {
        return DeviceIdentity.getToken();
    }

    /** The configuration the server sent, or an empty one before it has. */
    public static ConfigRecord getConfig() {
        return SdkStartupThread.config != null ? SdkStartupThread.config : new ConfigRecord();
    }

    public final SmiResult connect(String appId, Context context, String packageName) {
        // The flag is set before connecting; the token and device id are passed as empty strings.
        ClientContext.connectInvoked = true;
        SmiResult startConnection = startConnection(appId, context, "", "", packageName);
        return startConnection;
    }

    /**
     * Checks appId, context, URL presence, URL form and URI host in that order, and each check
     * throws before any state changes. After that the result is built directly from the opened
     * ClientContext, without the status-code mapping connect uses.
     */
    public final SmiResult fetchResult(String appId, Context context, String url,
                                      String token, String deviceId, String packageName) throws Exception {
        if (appId == null || appId.isEmpty()) {
            throw new Exception(decodeString('\ufff4', 113, 31).intern());
        } else if (context == null) {
            throw new Exception(decodeString('\0', 144, 12).intern());
        } else if (url == null || url.isEmpty()) {
            throw new Exception(decodeString('\u4c1e', 156, 27).intern());
        } else if (!URLUtil.isValidUrl(url)) {
            throw new Exception(decodeString('\ud00f', 183, 13).intern() + url);
        } else {
            URI uri = new URI(url);
            String host = uri.getHost();
            if (host == null || host.isEmpty()) {
                throw new Exception(decodeString('\u5cec', 196, 41).intern() + url);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Log.i(decodeString('\u7289', 11, 20).intern(), decodeString('\ua534', 237, 27).intern());
                return new SmiResult(SdReason.SD_NOT_AVAILABLE_ANDROID_VERSION_NOT_SUPPORTED);
            } else {
                try {
                    this.context = context.getApplicationContext();

                    if (packageName == null || packageName.isEmpty()) {
                        // Only this branch writes StringDecoder.defaultValue, while
                        // startConnection always writes it.
                        this.packageName = StringDecoder.defaultValue = context.getPackageName();
                        decodeString('\u7289', 11, 20).intern();
                        decodeString('\0', 264, 26).intern();
                    } else {
                        this.packageName = packageName;
                        CarrierInfoSender.resetExpiry();
                    }

                    SmiIntentService.init(appId, token);
                    ClientContext.init(context);
                    // The resolved package name is passed, not the raw argument.
                    ClientContext tmsClient = ClientContext.open(context, url, token, deviceId,
                            false, this.packageName);
                    SmiResult smiResult = new SmiResult(tmsClient);
                    return smiResult;
                } catch (Exception e) {
                    decodeString('\u7289', 11, 20).intern();
                    decodeString('\uef4b', 290, 18).intern();
                    e.getMessage();
                    SmiResult sl;
                    if (e.getMessage() != null
                            && e.getMessage().equals(SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED
                            .name())) {
                        sl = new SmiResult(SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED);
                    } else {
                        sl = new SmiResult(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
                    }
                    // The requested URL is attached to the failure result.
                    sl.setUrl(url);
                    return sl;
                } finally {
                    registerReceiver();
                }
            }
        }
    }

    /**
     * Stores status and ready even when a registration is already running, then registers on a
     * background thread and returns at once.
     */
    public final void openSession(final Context context,
                                     int newStatus,
                                     boolean isReady,
                                     final String packageName) {
        this.status = newStatus;
        this.ready = isReady;
        if (busy) {
            Log.i(decodeString('\u7289', 11, 20).intern(), decodeString('\u9f34', 90, 23).intern());
            return;
        }

        busy = true;
        if (packageName != null && !packageName.isEmpty()) {
            this.packageName = packageName;
            CarrierInfoSender.resetExpiry();
        }

        new Thread(new Runnable() {
            private final char[] charTable = {};

            @SneakyThrows
            private String decode(String s, int[] params, boolean reverse) {
                byte[] flags = s != null ? s.getBytes("ISO-8859-1") : null;
                int offset = params[0];
                int length = params[1];
                int shift = params[2];
                int rotation = params[3];
                char[] chars = new char[length];
                System.arraycopy(charTable, offset, chars, 0, length);
                if (flags != null) {
                    char[] unpacked = new char[length];
                    char previous = '\0';
                    for (int i = 0; i < length; i++) {
                        if (flags[i] == 1) {
                            unpacked[i] = (char) ((chars[i] << 1) + 1 - previous);
                        } else {
                            unpacked[i] = (char) ((chars[i] << 1) - previous);
                        }
                        previous = unpacked[i];
                    }
                    chars = unpacked;
                }
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    // Rotates left by rotation: for length 5 and rotation 2, "abcde" becomes
                    // "cdeab".
                    int split = length - rotation;
                    System.arraycopy(copy, 0, chars, split, rotation);
                    System.arraycopy(copy, rotation, chars, 0, split);
                }
                if (reverse) {
                    char[] reversed = new char[length];
                    for (int i = 0; i < length; i++) {
                        reversed[i] = chars[length - i - 1];
                    }
                    chars = reversed;
                }
                if (shift > 0) {
                    for (int i = 0; i < length; i++) {
                        // params[2] is the same value as shift.
                        chars[i] -= params[2];
                    }
                }
                return new String(chars);
            }

            @Override
            public final void run() {
                try {
                    // A failed registration is swallowed; busy is cleared in the finally block
                    // either way, so the next openSession can start a new thread.
                    ClientContext.register(context, packageName);
                } catch (Exception e) {
                    decode("",
                            new int[]{0, 0, 0, 0}, false).intern();
                    decode("",
                            new int[]{0, 0, 0, 0}, false).intern();
                } finally {
                    busy = false;
                }
            }
        }).start();
    }
}
