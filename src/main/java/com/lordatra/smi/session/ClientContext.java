package com.lordatra.smi.session;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.lordatra.smi.ContextProvider;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.net.HttpRequester;
import com.lordatra.smi.net.RequestMode;
import com.lordatra.smi.report.ServerRegistry;
import com.lordatra.smi.upload.Logger;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.HashSet;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import de.blinkt.openvpn.core.VpnStatus;

/**
 * The session client: opens a Sponsored Data session with the session server, keeps its answer
 * and the session's state, and holds the queues and scheduler that reports and uploads share.
 */
public class ClientContext {
    /** Where the session stands: no answer yet, an open session, or a refused one. */
    public enum State { PENDING, READY, FAILED }

    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /** Reports waiting for ReportUploadTask; the retry queue is the same queue. */
    public static final Queue<Logger> uploadQueue = new LinkedList<>();
    public static final Queue<Logger> retryQueue = uploadQueue;
    /** Events and failed uploads waiting for PendingReportTask; the event queue is the same queue. */
    public static final Queue<Logger> uploadBuffer = new LinkedList<>();
    public static final Queue<Logger> eventQueue = uploadBuffer;
    public static boolean enabled;
    public static boolean active;
    public static boolean bypass;
    public static boolean running;
    public static boolean connectInvoked;
    public static boolean operatorCheckEnabled;
    public static NetworkType networkType = NetworkType.DEFAULT;

    private static final List<SdStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private static final List<String> pendingList = new ArrayList<>();
    private static final Set<String> pendingSet = new HashSet<>();
    private static volatile State state = State.PENDING;
    private static Context context;
    private static String clientId;
    private static String lastReason;

    private String url;
    private int statusCode;
    private String reason;
    private String userName;
    private String password;
    private String vpnHost;
    private int vpnPort;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void init() {
        state = State.PENDING;
    }

    /**
     * Asks the session host for a session for the package (and the address to reach the url by,
     * when one is given), and keeps the answer: the status code, the reason when it is refused,
     * the VPN credentials and the address. Without an answer the url stays as it is.
     */
    public static ClientContext open(Context ctx, String url, String token, String deviceId, boolean keepAlive, String packageName) throws Exception {
        ClientContext client = new ClientContext();
        client.url = url;
        String target = getHost();
        if (target == null || target.isEmpty()) {
            client.refuse(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE);
            return client;
        }
        JSONObject body = new JSONObject();
        body.put("token", token == null ? "" : token);
        body.put("deviceId", deviceId == null ? "" : deviceId);
        body.put("packageName", packageName == null ? ctx.getPackageName() : packageName);
        body.put("clientId", clientId == null ? "" : clientId);
        body.put("url", url == null ? "" : url);
        JSONObject answer = HttpRequester.postJson(ctx, target, body.toString(), false, RequestMode.PRIMARY);
        if (HttpRequester.getLastStatus() != HttpURLConnection.HTTP_OK) {
            client.refuse(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE);
            return client;
        }
        client.statusCode = answer.optInt("status", SdState.SD_NOT_AVAILABLE.getStatusCode());
        client.reason = answer.optString("reason", SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN.name());
        client.userName = answer.optString("userName", null);
        client.password = answer.optString("password", null);
        client.vpnHost = answer.optString("host", null);
        client.vpnPort = answer.optInt("port", 0);
        client.url = answer.optString("url", url);
        SessionState.getInstance().setSessionId(answer.optString("sessionKey", ""));
        lastReason = client.reason;
        enabled = client.statusCode == SdState.SD_AVAILABLE.getStatusCode();
        state = enabled ? State.READY : State.FAILED;
        return client;
    }

    private void refuse(SdReason sdReason) {
        statusCode = SdState.SD_NOT_AVAILABLE.getStatusCode();
        reason = sdReason.name();
        lastReason = reason;
        enabled = false;
        state = State.FAILED;
    }

    /** Opens the session for the package and tells the listeners its result. */
    public static void register(Context ctx, String packageName) throws Exception {
        init(ctx);
        ClientContext client = open(ctx, "", null, clientId, false, packageName);
        SmiResult result = client.statusCode == SdState.SD_AVAILABLE.getStatusCode()
                ? new SmiResult(client) : new SmiResult(SdReason.valueOf(client.reason));
        dispatchResult(ctx, result, null);
    }

    public static void registerListener(SdStateChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Tells the session's listeners and the SDK's the result. */
    public static void dispatchResult(Context ctx, SmiResult result, SdStateChangeListener listener) {
        for (SdStateChangeListener each : listeners) {
            each.onChange(result);
        }
        if (listener != null) {
            listener.onChange(result);
        }
        SmiManager.getInstance().notifyListeners(ctx, result);
    }

    public static void deliverResult(Context ctx, SmiResult result, SdStateChangeListener listener) {
        dispatchResult(ctx, result, listener);
    }

    /** A not-available result for a server status code. */
    public static SmiResult createResult(int code) {
        SmiResult result = new SmiResult(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
        result.setSdState(SdState.SD_NOT_AVAILABLE);
        return result;
    }

    /** Whether the result is one the user must be told about. */
    public static boolean checkResult(Context ctx, SmiResult result, SdStateChangeListener listener) {
        return ctx != null && result.getSdState() != SdState.SD_AVAILABLE;
    }

    public static State currentState() {
        return state;
    }

    public static boolean isReady() {
        return state == State.READY;
    }

    public static boolean isPending() {
        return state == State.PENDING;
    }

    public static boolean shouldReportError() {
        return state == State.FAILED;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isActive() {
        return active;
    }

    public static void startSession() {
        active = true;
    }

    public static void stopSession() {
        active = false;
    }

    public static boolean isConnected() {
        return VpnStatus.isVPNConnected();
    }

    public static boolean isKeepAlive() {
        return active;
    }

    /** The session was refused because a usage limit was reached. */
    /** The reason the server last gave for refusing the session, or null. */
    public static String getLastReason() {
        return lastReason;
    }

    public static boolean isBlocked() {
        return SdReason.SD_NOT_AVAILABLE_USER_LIMIT_EXCEEDED.name().equals(lastReason)
                || SdReason.SD_NOT_AVAILABLE_PROMOTION_LIMIT_EXCEEDED.name().equals(lastReason);
    }

    public static boolean isSdAvailable(Context ctx) {
        return SmiManager.getInstance().getSdState() == SdState.SD_AVAILABLE;
    }

    /** A Free Zone app's session: the SDK was started with its packages. */
    public static boolean isFreeZoneActive() {
        return SmiManager.getInstance().getPackageList() != null;
    }

    /** The session has passed the deadline the server gave it. */
    public static boolean isResetRequired() {
        long deadline = SessionState.getInstance().getDeadline();
        return deadline != -1 && deadline < System.currentTimeMillis();
    }

    /** Without a subscription key the SDK does nothing. */
    public static boolean isDisabled() {
        String key = SmiIntentService.getSdkKey();
        return key == null || key.isEmpty();
    }

    public static boolean shouldSkip(Context ctx) {
        return !isNetworkAvailable(ctx);
    }

    public static boolean isStored() {
        return context != null;
    }

    public static boolean isAllowedOperator(String id) {
        return id != null && !id.isEmpty();
    }

    public static boolean isNetworkAvailable(Context ctx) {
        if (ctx == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkReady() {
        return isNetworkAvailable(context);
    }

    public static boolean isSessionActive() {
        return !getSessionKey().isEmpty();
    }

    public static boolean isRetryEnabled() {
        return SessionState.getConfig().getRetries() > 0;
    }

    public static String getSessionKey() {
        return SessionState.getInstance().getSessionId();
    }

    /** The session host: the one the session state keeps, else the first known server. */
    public static String getHost() {
        String host = SessionState.getInstance().getHost();
        return host != null && !host.isEmpty() ? host : ServerRegistry.getPrimary();
    }

    public static long getBootTime() {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    public static int getMinSessionSeconds() {
        return SessionState.getConfig().getMinSize();
    }

    public static int getMinUsageSeconds() {
        return SessionState.getConfig().getMinSize();
    }

    public static List<String> getPendingList() {
        return pendingList;
    }

    public static Set<String> getPendingSet() {
        return pendingSet;
    }

    public static void setClientId(String id) {
        clientId = id;
    }

    /** Starts the shared session state afresh for the next open. */
    public static void refresh() {
        SessionState.resetInstance();
        state = State.PENDING;
    }

    /** Maps a telephony network type to the SDK's. */
    public static NetworkType toNetworkType(int telephonyType) {
        return telephonyType == TelephonyManager.NETWORK_TYPE_UNKNOWN ? NetworkType.DEFAULT : NetworkType.MOBILE;
    }

    /** Queues a report of the SDK's own. */
    public static void report(String name, Properties properties) {
        HashMap<String, String> values = new HashMap<>();
        for (String key : properties.stringPropertyNames()) {
            values.put(key, properties.getProperty(key));
        }
        addReport(name, values);
    }

    public static void addReport(String name, HashMap<String, String> values) {
        synchronized (uploadQueue) {
            uploadQueue.add(new Logger(Long.toString(System.currentTimeMillis()), name, values, "", true));
        }
    }

    public String getUrl() {
        return url;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReason() {
        return reason;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getVpnHost() {
        return vpnHost;
    }

    public int getVpnPort() {
        return vpnPort;
    }
}
