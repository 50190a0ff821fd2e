/*
 * Sends JSON requests over Apache HttpClient, POST through postJson and GET through getJson,
 * adding app, device, storage, network and session headers and parsing the reply body into a
 * JSONObject. Both methods call initConnectionManager to build or reuse the shared static scheme
 * registry, params and connection manager. On Lollipop and later they run each request under a
 * daemon Timer that aborts it after socketTimeout seconds. Failures are mapped to numeric codes in
 * the shared lastStatus field, which also decides retrying, and the last exception is rethrown
 * unchecked once attempts run out. Every header name comes from decode, whose table the static
 * block must fill before any later static field is set.
 */
package com.lordatra.smi.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.StatFs;
import android.webkit.WebView;

import com.lordatra.smi.ContextProvider;
import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.report.DeviceIdentity;
import com.lordatra.smi.report.DeviceInfo;
import com.lordatra.smi.report.DeviceReporter;
import com.lordatra.smi.report.UrlRewriter;
import com.lordatra.smi.session.ClientContext;
import com.lordatra.smi.session.SessionState;
import com.lordatra.smi.session.StreamConfig;
import com.lordatra.smi.upload.Logger;
import com.lordatra.smi.util.RandomTokens;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.DefaultHttpRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST and GET JSON Web Api callers
 */
public final class HttpRequester {

    /**
     * Character table read by decode, filled once by initStrings from the static block; the offset
     * plus length of each decode call must stay within its 667 chars.
     */
    private static char[] encodedChars;
    /**
     * Multiplied by the character index and mixed into every decoded character; set together with
     * encodedChars.
     */
    private static long decodeKey;

    static {
        // Must run before the field initializers below, because charsetName already calls decode
        // and static initialization follows source order. Placed lower, decode would read a null
        // table.
        initStrings();
    }

    /**
     * Shared by all requests; initConnectionManager shuts down the old manager whenever it
     * rebuilds the registry, and replaces it.
     */
    private static ClientConnectionManager connManager;
    private static HttpParams httpParams;
    /**
     * Null means initConnectionManager rebuilds everything on its next call; postJson clears it
     * after a SocketException.
     */
    private static SchemeRegistry schemeRegistry;
    /**
     * Seconds, reloaded from the config scale at the start of each postJson or getJson call, but
     * applied only when the registry is rebuilt.
     */
    private static int connectTimeout = 10;
    // used when ClientContext.bypass is set
    private static int readTimeout = 10;
    /**
     * Seconds before the abort timer fires on Lollipop and later, copied from connectTimeout or
     * readTimeout on rebuild; 10 gives a 10000 ms delay.
     */
    private static int socketTimeout = 10; // Для Android 5+
    /**
     * Charset used to encode the request entity and to read the reply.
     */
    private static String charsetName = decode(5, '\ueeea', 662).intern();
    /**
     * Extra attempts after the first: attempts run for retryIteration 0 through retryCount, so 2
     * allows three tries; reloaded from the config mode per call.
     */
    private static int retryCount = 2;
    /**
     * Holds either the HTTP status of the last reply or one of the internal failure codes 100011,
     * 100012, 100016 and 100020; read by getLastStatus and by the postJson loop condition.
     */
    private static int lastStatus = HttpStatus.SC_OK;
    /**
     * Ports registered for the two schemes; initConnectionManager restores 80 and 443 and rebuilds
     * when a URL with no explicit port finds them changed.
     */
    private static int httpPort = 80;
    private static int httpsPort = 443;
    /**
     * Stays empty until SmiIntentService supplies a key; while it stays empty, each request asks
     * again.
     */
    private static String sdkKey = "";
    /**
     * Cached after the first lookup, including an empty result, since only null triggers another
     * lookup.
     */
    private static String localIp = null;

    /**
     * Returns the WebView package name and version joined by a one-character separator, or null
     * when there is no context, no current provider on Oreo and later, or the fixed package is
     * missing on older releases.
     */
    private static String getWebViewVersion() {
        if (ContextProvider.getInstance().getContext() != null) {
            try {
                // From Oreo the system reports the active provider directly; earlier releases look
                // up one fixed package name instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // <-- Current WebView package
                    PackageInfo current = WebView.getCurrentWebViewPackage();
                    if (current == null) {
                        return null;
                    }
                    return current.packageName + decode(1, '\0', 82).intern() + current.versionName;
                } else {
                    PackageInfo pkgInfo = ContextProvider.getInstance().getContext()
                            .getPackageManager().getPackageInfo(decode(18, '\u5bd2', 574).intern(), 0);
                    return pkgInfo.packageName + decode(1, '\0', 82).intern() + pkgInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // WebView package not found
            }
        }
        return null;
    }

    /**
     * Joins the host app's package name and versionName with a separator; it returns empty only
     * when getPackageInfo gives null. NameNotFoundException is rethrown unchecked, and the request
     * loops catch it as a generic failure.
     */
    private static String getAppVersionInfo(final Context ctx) {
        String appVersion = "";
        PackageInfo packageInfo;
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            if (packageInfo != null) {
                appVersion = ctx.getPackageName() + decode(1, '\0', 82).intern() + packageInfo.versionName;
            }
        } catch (final PackageManager.NameNotFoundException e) {
            throw HttpRequester.<RuntimeException>sneakyThrow(e);
        }
        return appVersion;
    }

    /**
     * Posts body and returns the parsed JSON reply, trying up to retryCount + 1 times. Each
     * attempt may rewrite the URL, rebuilds all headers from current state and stops at the first
     * reply that parses as JSON, whatever its HTTP status. Without ClientContext.bypass every
     * failure is retried; with it only the timeout code 100012 and the socket code 100020 are.
     * requestMode selects extra headers.
     */
    public static JSONObject postJson(final Context context, final String url, final String body,
            final boolean hasNoProxy, final RequestMode requestMode) {
        JSONObject ret = new JSONObject();
        Exception exception = null;
        boolean isLastRetry = false;

        // Both values are reread per call, so config changes reach the next request.
        StreamConfig cfg = SessionState.getConfig();
        connectTimeout = cfg.getScale();
        retryCount = cfg.getMode();
        int retryIteration = 0;
        do {
            String targetUrl = url;
            try {
                // Outside bypass the rewriter picks the URL for this mode and attempt number, so
                // each retry can go to a different address.
                if (!ClientContext.bypass) {
                    new UrlRewriter();
                    targetUrl = UrlRewriter.resolveUrl(url, requestMode, retryIteration);
                }

                // With retryCount 2, the attempt with retryIteration 2 is the last.
                isLastRetry = retryCount == retryIteration;

                if (isLastRetry) {
                    // On the last attempt a URL containing the seven-character marker has its
                    // first seven characters swapped for an eight-character prefix, so a
                    // 20-character URL becomes 8 + 13 = 21 characters; the cut expects the marker
                    // at the start.
                    if (isSpecialUrl(targetUrl)) {
                        final StringBuilder sb = new StringBuilder(
                                decode(8, '\0', 503).intern());
                        sb.append(targetUrl
                                .substring(decode(7, '\0', 511).intern()
                                        .length()));
                        targetUrl = sb.toString();
                    }
                }

                // Reset so a code from an earlier attempt or call does not steer the retry
                // condition for a failure that sets no code of its own.
                lastStatus = HttpStatus.SC_OK;
                // A malformed URL is rethrown unchecked from here and lands in the generic catch
                // below.
                initConnectionManager(targetUrl);

                DefaultHttpClient httpclient = null;
                httpclient = new DefaultHttpClient(
                        connManager, httpParams);
                // The route planner over the current registry is installed only when hasNoProxy is
                // false.
                if (!hasNoProxy) {
                    httpclient.setRoutePlanner(new DefaultHttpRoutePlanner(schemeRegistry));
                }
                String resultString = "";

                HttpPost httpPost = new HttpPost(targetUrl);
                httpPost.setHeader(decode(12, '\0', 171).intern(),
                    decode(16, '\u23e0', 183).intern());
                httpPost.setHeader(decode(13, '\u4c05', 199).intern(),
                        decode(7, '\0', 212).intern());
                // Set here with the app version; under PRIMARY and SECONDARY, setHeader later
                // replaces it with the ContextProvider package name plus version.
                httpPost.setHeader(decode(9, '\0', 83).intern(),
                        getAppVersionInfo(context));

                final String storageInfo = getStorageInfo();
                // The header is left out when the storage lookup failed and returned empty.
                if (!storageInfo.isEmpty()) {
                    httpPost.setHeader(decode(11, '\0', 219).intern(),
                            storageInfo);
                }
                if (RequestMode.PRIMARY == requestMode
                        || RequestMode.SECONDARY == requestMode) {
                    String userAgent = ContextProvider.getInstance().getPackageName();
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                            context.getPackageName(), 0);
                    if (packageInfo != null) {
                        userAgent += decode(1, '\0', 82).intern() + packageInfo.versionName;
                    }
                    httpPost.setHeader(decode(9, '\0', 83).intern(), userAgent);
                    httpPost.setHeader(decode(10, '\0', 92).intern(),
                            Build.MANUFACTURER);

                    httpPost.setHeader(decode(10, '\udef8', 102).intern(), DeviceInfo.deviceModel);

                    // The same header carries one of two fixed values, depending on whether the
                    // mode is SECONDARY or PRIMARY.
                    if (RequestMode.SECONDARY == requestMode) {
                        httpPost.setHeader(decode(9, '\0', 112).intern(),
                            decode(5, '\u6d8c', 121).intern());
                    } else {
                        httpPost.setHeader(decode(9, '\0', 112).intern(),
                            decode(5, '\0', 126).intern());
                    }
                    StreamConfig config = SessionState.getConfig();
                    String lastSync = config.getLastSync();
                    // Optional session headers are skipped when their value is null or empty.
                    if (lastSync != null && !lastSync.isEmpty()) {
                        httpPost.setHeader(decode(9, '\u5e36', 131).intern(), lastSync);
                    }
                    String keyA = config.getKeyA();
                    if (keyA != null && !keyA.isEmpty()) {
                        httpPost.setHeader(decode(9, '\u4b2d', 140).intern(), keyA);
                    }
                }
                final String deviceToken = DeviceIdentity.getToken();
                // A missing device token fails the attempt as a generic exception, which is
                // retried only outside bypass because lastStatus stays 200.
                if (deviceToken == null) {
                    throw new Exception(decode(21, '\0', 230).intern());
                }
                final String tag = DeviceReporter.getTag();
                if (tag != null && !tag.isEmpty()) {
                    httpPost.setHeader(decode(10, '\0', 251).intern(),
                            DeviceReporter.getTag());
                }
                if (sdkKey.isEmpty()) {
                    sdkKey = SmiIntentService.getSdkKey();
                }
                httpPost.setHeader(decode(13, '\0', 261).intern(), sdkKey);
                httpPost.setHeader(decode(19, '\0', 274).intern(), deviceToken);
                httpPost.setHeader(decode(9, '\0', 293).intern(),
                    DeviceInfo.Os.versionPrefix + Build.VERSION.RELEASE);
                RandomTokens.getToken();
                // The response is checked for this same header name below, so the server can
                // replace the token sent on the next request.
                httpPost.setHeader(decode(20, '\0', 326).intern(), RandomTokens.getToken());

                // The same header gets one of two one-character values, depending on the
                // keep-alive flag.
                if (ClientContext.isKeepAlive()) {
                    httpPost.setHeader(decode(8, '\0', 346).intern(),
                        decode(1, '\u05aa', 354).intern());
                } else {
                    httpPost.setHeader(decode(8, '\0', 346).intern(),
                        decode(1, '\0', 355).intern());
                }

                if (RequestMode.TERTIARY == requestMode) {
                    final String webViewVersion = getWebViewVersion();
                    if (webViewVersion != null && !webViewVersion.isEmpty()) {
                        // addHeader appends, while every other header here uses setHeader, which
                        // replaces any earlier value of the same name.
                        httpPost.addHeader(decode(8, '\uf44f', 356).intern(), webViewVersion);
                    }
                    httpPost.setHeader(decode(13, '\0', 364).intern(),
                        decode(1, '\0', 377).intern());
                }
                httpPost.setHeader(decode(6, '\u7b42', 413).intern(),
                    decode(16, '\u23e0', 183).intern());

                // An unsupported charset name makes this constructor throw, failing the attempt.
                httpPost.setEntity(new StringEntity(body, charsetName));
                // The boolean is turned into text by string concatenation.
                httpPost.setHeader(decode(12, '\ue550', 419).intern(),
                        "" + SmiManager.getInstance().isInstalledFromStore((String) null));

                final String devIpHeader = decode(9, '\0', 431).intern();
                if (localIp == null) {
                    localIp = getLocalIpAddress();
                }
                httpPost.setHeader(devIpHeader, localIp);

                // Создаем таймер, который отменит запрос по таймауту
                Timer timer = null;
                HttpPost finalHttpPost = httpPost; // Для использования в TimerTask
                // Below Lollipop the timeouts live in httpParams instead, so no timer is created.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the timer thread; aborting makes the blocked execute call
                            // fail, and the 100012 code it leaves lets postJson retry even under
                            // bypass.
                            if (finalHttpPost != null) {
                                finalHttpPost.abort(); // прерываем запрос
                                lastStatus = 100012; // Код ошибки таймаута
                            }
                        }
                    };
                    // Daemon so a pending timer does not keep the process alive.
                    timer = new Timer(true); // daemon поток
                    // socketTimeout is in seconds, so 10 schedules the abort at 10000 ms.
                    timer.schedule(task, socketTimeout * 1000);
                }

                HttpResponse response;
                try {
                    response = httpclient.execute(httpPost);
                } finally {
                    // Если запрос завершился до таймаута или с ошибкой — отменяем таймер
                    if (timer != null) {
                        // Cancelled in finally so a finished or failed request is never aborted
                        // later and the timer thread ends.
                        timer.cancel();
                    }
                }

                boolean isGZipped = false;
                // Reply headers of one name are compared to a four-character constant; a match
                // means the body must be unzipped.
                Header[] encodings = response.getHeaders(decode(16, '\u5544', 397).intern());
                for (Header header : encodings) {
                    if(header.getValue().equals(decode(4, '\0', 393).intern())) {
                        isGZipped = true;
                        break;
                    }
                }

                Header token = response.getFirstHeader(decode(20, '\0', 326).intern());
                if (token != null) {
                    RandomTokens.setToken(token.getValue());
                }

                HttpEntity entity = response.getEntity();
                if (isGZipped) {
                    InputStream gzin = AndroidHttpClient.getUngzippedContent(entity);
                    // readLine drops line breaks, so lines are appended with nothing between them;
                    // the JSON parses the same.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(gzin, charsetName), 8192);
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    reader.close();
                    resultString = builder.toString();
                } else {
                    resultString = EntityUtils.toString(entity, charsetName);
                }

                // Parsing comes before the status is read, so a non-JSON body, even on an error
                // status, ends as 100016 and is retried. Any JSON body ends the loop with the real
                // status in lastStatus.
                ret = new JSONObject(resultString);
                lastStatus = response.getStatusLine().getStatusCode();
                if (lastStatus != HttpStatus.SC_OK) {
                    response.getStatusLine().getReasonPhrase();
                }
                // Clears a failure from an earlier attempt so the method returns normally.
                exception = null;
                break;
            } catch (final JSONException e) {
                exception = e;
                lastStatus = 100016;
            } catch (final ConnectTimeoutException e) {
                exception = e;
                lastStatus = 100012;
            } catch (final UnknownHostException e) {
                e.printStackTrace();
                exception = e;
                lastStatus = 100011;
            } catch (final SocketException e) {
                exception = e;
                lastStatus = 100020;
                // the scheme registry is rebuilt on the next attempt
                schemeRegistry = null;
            } catch (final Exception e) {
                // Other failures keep whatever lastStatus holds: 200 from the reset, or 100012 if
                // the timer fired.
                exception = e;
            }
            // With bypass set and retryCount 2, an UnknownHostException (100011) stops after one
            // attempt while a timeout gets up to three; without bypass every failure gets three.
            retryIteration++;
        } while (retryIteration <= retryCount
                && (lastStatus == 100012
                || !ClientContext.bypass || lastStatus == 100020));

        // Only reached with an exception when every attempt failed; sneakyThrow lets checked
        // exceptions escape the undeclared signature.
        if (exception != null) {
            throw HttpRequester.<RuntimeException>sneakyThrow(exception);
        }

        return ret;
    }

    /**
     * Fills the decode table and its key; a RuntimeException here fails class initialization, so
     * no method of the class can run.
     */
    static void initStrings() {
        try {
            decodeKey = -1853896172046421727L;
            char[] chars = new char[667];
            // The byte array is read as big-endian chars, two bytes each, so 1334 bytes give 667
            // chars.
            ByteBuffer.wrap(new byte[1334]).asCharBuffer().get(chars, 0, 667);
            encodedChars = chars;
        } catch (RuntimeException e) {
            throw HttpRequester.<RuntimeException>sneakyThrow(e);
        }
    }

    private static boolean isSpecialUrl(final String url) {
        boolean ret = false;
        // True when the URL contains the seven-character marker anywhere; null gives false.
        ret = url != null && url.contains(decode(7, '\0', 511).intern());
        return ret;
    }

    /**
     * Shared by both methods and the abort timers across all threads, so it returns whichever
     * value was written last.
     */
    public static int getLastStatus() {
        return lastStatus;
    }

    /**
     * GET counterpart of postJson, with the same connection setup, common headers, abort timer,
     * gzip handling and status codes. It has no URL rewriting, no mode headers and no
     * SocketException case. The loop ends on success or once retryIteration exceeds retryCount;
     * under bypass it ends after the first attempt whatever the failure.
     */
    public static JSONObject getJson(final Context context, final String url,
            final boolean hasNoProxy) {
        JSONObject ret = new JSONObject();
        connectTimeout = SessionState.getConfig().getScale();
        retryCount = SessionState.getConfig().getMode();

        int retryIteration = 0;
        Exception exception = null;
        boolean retriesExhausted = false;

        do {
            try {
                lastStatus = HttpStatus.SC_OK;
                initConnectionManager(url);
                DefaultHttpClient httpclient = new DefaultHttpClient(
                        connManager, httpParams);
                if (!hasNoProxy) {
                    httpclient.setRoutePlanner(new DefaultHttpRoutePlanner(schemeRegistry));
                }

                HttpGet httpGet = new HttpGet(url);
                httpGet.setHeader(decode(12, '\0', 171).intern(),
                    decode(16, '\u23e0', 183).intern());
                httpGet.setHeader(decode(13, '\u4c05', 199).intern(),
                    decode(7, '\0', 212).intern());
                httpGet.setHeader(decode(9, '\0', 83).intern(),
                        getAppVersionInfo(context));

                final String storageInfo = getStorageInfo();
                if (!storageInfo.isEmpty()) {
                    httpGet.setHeader(decode(11, '\0', 219).intern(), storageInfo);
                }

                // Stays null until execute returns.
                HttpResponse response = null;
                String resultString = "";

                final String deviceToken = DeviceIdentity.getToken();
                if (deviceToken == null) {
                    throw new Exception(decode(21, '\0', 230).intern());
                }
                final String tag = DeviceReporter.getTag();
                if (tag != null && !tag.isEmpty()) {
                    httpGet.setHeader(decode(10, '\0', 251).intern(),
                            DeviceReporter.getTag());
                }
                if (sdkKey.isEmpty()) {
                    sdkKey = SmiIntentService.getSdkKey();
                }
                httpGet.setHeader(decode(13, '\0', 261).intern(), sdkKey);
                httpGet.setHeader(decode(19, '\0', 274).intern(), deviceToken);
                httpGet.setHeader(decode(9, '\0', 293).intern(),
                        DeviceInfo.Os.versionPrefix + Build.VERSION.RELEASE);
                RandomTokens.getToken();
                httpGet.setHeader(decode(20, '\0', 326).intern(), RandomTokens.getToken());

                if (ClientContext.isKeepAlive()) {
                    httpGet.setHeader(decode(8, '\0', 346).intern(),
                        decode(1, '\u05aa', 354).intern());
                } else {
                    httpGet.setHeader(decode(8, '\0', 346).intern(),
                        decode(1, '\0', 355).intern());
                }

                httpGet.setHeader(decode(6, '\u7b42', 413).intern(),
                    decode(16, '\u23e0', 183).intern());
                httpGet.setHeader(decode(12, '\ue550', 419).intern(),
                        "" + SmiManager.getInstance().isInstalledFromStore((String) null));
                final String devIpHeader = decode(9, '\0', 431).intern();
                if (localIp == null) {
                    localIp = getLocalIpAddress();
                }
                httpGet.setHeader(devIpHeader, localIp);

                // Создаем таймер, который отменит запрос по таймауту
                Timer timer = null;
                HttpGet finalHttpGet = httpGet; // Для использования в TimerTask
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            if (finalHttpGet != null) {
                                finalHttpGet.abort(); // прерываем запрос
                                lastStatus = 100012; // Код ошибки таймаута
                            }
                        }
                    };
                    timer = new Timer(true); // daemon поток
                    timer.schedule(task, socketTimeout * 1000);
                }

                try {
                    response = httpclient.execute(httpGet);
                } finally {
                    // Если запрос завершился до таймаута или с ошибкой — отменяем таймер
                    if (timer != null) {
                        timer.cancel();
                    }
                }

                boolean isGZipped = false;
                Header[] encodings = response.getHeaders(decode(16, '\u5544', 397).intern());
                // Unlike postJson this scan visits every header, but the outcome is the same.
                for (Header header : encodings) {
                    @SuppressWarnings("unused")
                    final String headerName = header.getName();
                    @SuppressWarnings("unused")
                    final String headerValue = header.getValue();
                    if (header.getValue().equals(decode(4, '\0', 393).intern())) {
                        isGZipped = true;
                    }
                }

                Header token = response.getFirstHeader(decode(20, '\0', 326).intern());
                if (token != null) {
                    RandomTokens.setToken(token.getValue());
                }

                HttpEntity entity = response.getEntity();
                if (isGZipped) {
                    InputStream gzin = AndroidHttpClient.getUngzippedContent(entity);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(gzin, charsetName), 8192);
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    reader.close();
                    resultString = builder.toString();
                } else {
                    resultString = EntityUtils.toString(entity, charsetName);
                }
                ret = new JSONObject(resultString);
                lastStatus = response.getStatusLine().getStatusCode();
                if (lastStatus != HttpStatus.SC_OK) {
                    response.getStatusLine().getReasonPhrase();
                }
                exception = null;
                break;
            } catch (final JSONException e) {
                exception = e;
                lastStatus = 100016;
            } catch (final ConnectTimeoutException e) {
                exception = e;
                lastStatus = 100012;
            } catch (final UnknownHostException e) {
                e.printStackTrace();
                exception = e;
                lastStatus = 100011;
            } catch (final Exception e) {
                exception = e;
            }

            retryIteration++;
            // With retryCount 2, attempts 0, 1 and 2 run; retryIteration then becomes 3 and the
            // loop stops.
            retriesExhausted = retryIteration > retryCount;
            if (retriesExhausted) {
                break;
            }
        } while (!ClientContext.bypass);

        if (exception != null) {
            throw HttpRequester.<RuntimeException>sneakyThrow(exception);
        }

        return ret;
    }

    /**
     * Rebuilds the shared scheme registry, params and connection manager when no registry exists
     * or a default port must be restored, and otherwise returns at once. Only the URL's protocol
     * and explicit port are read, never its host. A malformed URL is rethrown unchecked.
     */
    private static void initConnectionManager(final String url) {
        URL u;
        try {
            u = new URL(url);
            int port = u.getPort();
            String protocol = u.getProtocol();
            boolean needReset = false;
            if (protocol.equals(decode(4, '\u9a27', 0).intern())) {
                // Port -1 means the URL names no port, so the scheme default applies.
                if (port == -1 && httpPort != 80) {
                    httpPort = 80;
                    needReset = true;
                }
            } else if (protocol.equals(decode(5, '\0', 4).intern())) {
                if (port == -1 && httpsPort != 443) {
                    httpsPort = 443;
                    needReset = true;
                }
            }
            // Timeouts are recomputed only past this point, so a new connectTimeout from the
            // config waits for the next rebuild.
            if (schemeRegistry != null && !needReset) {
                return;
            }
            schemeRegistry = new SchemeRegistry();
            // The plain scheme uses the stock socket factory and the secure one
            // CustomSocketFactory.
            schemeRegistry.register(new Scheme(
                    decode(4, '\u9a27', 0).intern(),
                    PlainSocketFactory.getSocketFactory(),
                    httpPort));
            schemeRegistry.register(new Scheme(
                    decode(5, '\0', 4).intern(),
                    new CustomSocketFactory(), httpsPort));
            httpParams = new BasicHttpParams();
            // Bypass uses readTimeout, otherwise connectTimeout. Before Lollipop the value becomes
            // both connect and socket timeout in ms, 10 giving 10000; later releases only copy it
            // to socketTimeout for the abort timer.
            if (ClientContext.bypass) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    HttpConnectionParams.setConnectionTimeout(httpParams,
                            readTimeout * 1000);
                    HttpConnectionParams.setSoTimeout(httpParams,
                            readTimeout * 1000);
                } else {
                    socketTimeout = readTimeout;
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    HttpConnectionParams.setConnectionTimeout(httpParams,
                    connectTimeout * 1000);
                    HttpConnectionParams.setSoTimeout(httpParams,
                    connectTimeout * 1000);
                } else {
                    socketTimeout = connectTimeout;
                }
            }
            if (connManager != null) {
                // The previous manager is shut down before replacement so its pooled connections
                // are released.
                connManager.shutdown();
            }
            connManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        } catch (MalformedURLException e) {
            throw HttpRequester.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Returns the first non-loopback IPv4 address across all interfaces in enumeration order, or
     * empty when none exists or the lookup throws.
     */
    private static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> enNetI = NetworkInterface
                    .getNetworkInterfaces(); enNetI.hasMoreElements();) {
                NetworkInterface netI = enNetI.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress.isLoopbackAddress()) {
                        // skip loopback addresses
                    } else if (inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            return "";
        }
        return "";
    }

    /**
     * Measures the filesystem holding the parent of the cache directory. From API 18 it returns
     * available and total size joined by a separator, in 10^6-byte units from Oreo and 2^20-byte
     * units before; older releases give available size only. For example, 2,500,000,000 available
     * bytes give 2500 on Oreo and 2384 before it. Any failure is logged and gives empty.
     */
    private static String getStorageInfo() {
        try {
            final StatFs dstat = new StatFs(ContextProvider.getInstance().getContext().getCacheDir().getParent());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Long arithmetic, so large volumes do not overflow.
                final long available = dstat.getBlockSizeLong() * dstat.getAvailableBlocksLong();
                final long total = dstat.getTotalBytes();
                long availableMb;
                long totalMb;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    availableMb = available / 1000000L;
                    totalMb = total / 1000000L;
                } else {
                    availableMb = available / 1048576L;
                    totalMb = total / 1048576L;
                }
                return availableMb + decode(1, '\0', 82).intern() + totalMb;
            } else {
                //noinspection deprecation
                final long blockSize = dstat.getBlockSize();
                //noinspection deprecation
                final long availableBlocks = dstat.getAvailableBlocks();
                final long availableMb = blockSize * availableBlocks
                        / 1048576L;
                return "" + availableMb;
            }
        } catch (final Exception e) {
            // The message is built from a fixed decoded text followed by the exception.
            Logger.log(Logger.Category.STORAGE.name(),
                    Logger.Severity.ERROR.name(),
                    decode(18, '\u8ce3', 644).intern() + e, -1);
            return "";
        }
    }

    // Decodes a string of the given length from the embedded character table
    private static String decode(int length, char key, int offset) {
        // Each output char is table[offset + i] XOR (i * decodeKey) XOR key, narrowed to its low
        // 16 bits; offset + length beyond the table throws ArrayIndexOutOfBoundsException.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked at run time, so any throwable propagates unwrapped and
        // undeclared; callers write throw before the call only to satisfy flow analysis, since it
        // never returns.
        throw (T) thrown;
    }
}
