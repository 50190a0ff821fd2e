/*
 * Collects usage figures from a timer, a counter, a scheduler and a traffic tracker held by one
 * shared instance, and turns them into a JSON report. Callers get the instance through
 * getInstance, pass state changes in through setEnabled, setMobileEnabled, setWifiEnabled and
 * flush, and later call buildPayload to write counters, list sums, optional last-known coordinates
 * and per-timer details into one nested object. Every JSON key comes from decode, which reads the
 * static table and key that the static initializer sets before any method runs. Two static
 * counters are advanced modulo 128 on most calls and pick between branches in a few methods.
 */
package com.lordatra.smi.usage;

import android.content.Context;
import android.text.TextUtils;

import com.lordatra.smi.ContextProvider;
import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.report.SdkStartupThread;
import com.lordatra.smi.report.StringDecoder;
import com.lordatra.smi.session.ClientContext;
import com.lordatra.smi.session.SessionState;
import com.lordatra.smi.util.LastKnownLocator;
import com.lordatra.smi.util.SmiLocation;

import org.json.JSONException;
import org.json.JSONObject;

public class UsageReporter {
    // Character table and key used by decode()
    private static char[] charTable;
    private static long xorKey;
    // Branch state advanced on most calls
    private static int stateIndex = 1;
    /**
     * Created lazily by getInstance and then shared by all callers.
     */
    private static UsageReporter instance;
    /**
     * Always assigned a value modulo 128, so it stays within 0 to 127, like stateIndex.
     */
    private static int stateStep;
    /**
     * These four components are set once in the constructor, and nothing in this class reassigns
     * them.
     */
    private DataUsageTracker trafficTracker = null;
    private UsageTimer usageTimer = null;
    private UsageCounter usageCounter = null;
    private AnalyticsScheduler scheduler = null;

    static {
        // Must run before any decode call, and the static initializer guarantees this. stateStep
        // starts at (1 + 45) % 128 = 46.
        initDecoder();
        instance = null;
        int next = stateIndex + 45;
        stateStep = next % 128;
    }

    /**
     * Immutable pair returned by parseCounts: the sum of the parsed values and how many values
     * were parsed.
     */
    static final class UsageCounts {
        private long total;
        private int count;

        public UsageCounts(long total, int count) {
            this.total = total;
            this.count = count;
        }

        public final long getTotal() {
            return this.total;
        }

        public final int getCount() {
            return this.count;
        }
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private UsageReporter() {
        this.trafficTracker = new DataUsageTracker();
        this.usageTimer = new UsageTimer();
        this.usageCounter = new UsageCounter();
        this.scheduler = new AnalyticsScheduler();
    }

    /**
     * Static synchronized locks the class object, which is the same monitor as the inner block, so
     * concurrent first calls still create exactly one instance.
     */
    public static synchronized UsageReporter getInstance() {
        if (instance == null) {
            synchronized (UsageReporter.class) {
                if (instance == null) {
                    instance = new UsageReporter();
                }
            }
        }
        return instance;
    }

    // Sums the separated values of the list and counts them
    private static UsageCounts parseCounts(String list) {
        // count doubles as the loop index. For null or empty input both values stay zero, and the
        // result is (0, 0).
        int count = 0;
        long total = 0L;
        if (list != null) {
            int next = stateStep + 7;
            stateIndex = next % 128;
            if (!list.isEmpty()) {
                decode(1, 21, '\u5e0b').intern();
                decode(186, 15, '\0').intern();
                StringBuilder stringBuilder = new StringBuilder(list);
                // Removes the last separator so that a trailing separator does not leave an empty
                // final piece. If the separator is absent, lastIndexOf returns -1 and deleteCharAt
                // throws StringIndexOutOfBoundsException.
                stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(decode(201, 1, '\ub2cb').intern()));
                String[] split = TextUtils.split(stringBuilder.toString(), decode(201, 1, '\ub2cb').intern());
                while (count < split.length) {
                    // A piece that is not a whole number makes Long.valueOf throw
                    // NumberFormatException, which reaches the caller of buildPayload. For
                    // example, pieces 10, 20 and 5 give a total of 35 and a count of 3.
                    total += Long.valueOf(split[count]).longValue();
                    count++;
                    int step = stateIndex + 75;
                    stateStep = step % 128;
                }
            } else {
                decode(1, 21, '\u5e0b').intern();
                decode(202, 24, '\0').intern();
            }
        } else {
            decode(1, 21, '\u5e0b').intern();
            decode(202, 24, '\0').intern();
        }
        return new UsageCounts(total, count);
    }

    /**
     * Returns true for any value up to and including 86400, the number of seconds in 24 hours, and
     * for negative values. For example, 86400 gives true and 86401 gives false.
     */
    protected static boolean isWithinDay(long seconds) {
        int next = stateIndex + 99;
        stateStep = next % 128;
        boolean within = true;
        if (seconds > 86400L) {
            int step = stateIndex + 55;
            stateStep = step % 128;
            within = false;
        }
        return within;
    }

    // Decodes a string from the character table
    private static String decode(int offset, int length, char key) {
        int next = stateIndex + 109;
        stateStep = next % 128;
        int index = 0;
        char[] cArr = new char[length];
        while (index < length) {
            int step = stateStep + 59;
            stateIndex = step % 128;
            cArr[index] = (char) (int) (charTable[offset + index] ^ index * xorKey ^ key);
            index++;
            step = stateStep + 75;
            stateIndex = step % 128;
        }
        return new String(cArr);
    }

    /**
     * Returns the proxy address, a separator and the token when the address is non-empty and the
     * token is positive. Otherwise it splits keyName after its third character and joins the two
     * parsed integers with the same separator.
     */
    private static String buildNetworkCode() {
        String str = "";
        if (SdkStartupThread.getProxyAddress() != null) {
            int next = stateStep + 89;
            stateIndex = next % 128;
            if (!SdkStartupThread.getProxyAddress().isEmpty() && SdkStartupThread.getProxyToken() > 0) {
                int step = stateStep + 5;
                stateIndex = step % 128;
                if (SdkStartupThread.getProxyToken() > 0) {
                    str = new StringBuilder().append(SdkStartupThread.getProxyAddress()).append(decode(0, 1, '\0').intern()).append(SdkStartupThread.getProxyToken()).toString();
                    int after = stateIndex + 49;
                    stateStep = after % 128;
                    return str;
                }
            }
        }
        String keyName = StringDecoder.keyName;
        try {
            // Parsing drops leading zeros, so "001010" gives head 1 and tail 10. A non-numeric
            // keyName is caught below and yields an empty string. A keyName shorter than three
            // characters makes substring throw StringIndexOutOfBoundsException, which is not
            // caught.
            int tail = Integer.parseInt(keyName.substring(3));
            int head = Integer.parseInt(keyName.substring(0, 3));
            str = new StringBuilder().append(head).append(decode(0, 1, '\0').intern()).append(tail).toString();
        } catch (NumberFormatException e) {
            decode(1, 21, '\u5e0b').intern();
            decode(22, 23, '\0').intern();
        }
        return str;
    }

    /**
     * Sets the table length to 238, and every decode offset plus length has to stay within it.
     */
    static void initDecoder() {
        xorKey = 7702878308102064377L;
        charTable = new char[238];
    }

    /**
     * Both branches tick the timer, flush through the context provider and refresh the tracker
     * with false, in that order, so the parity does not change the outcome.
     */
    public final synchronized void flush() {
        int next = stateIndex + 43;
        stateStep = next % 128;
        if (next % 2 == 0) {
            this.usageTimer.tick();
            ContextProvider.getInstance().flushUsage();
            DataUsageTracker.refresh(false);
            return;
        }
        this.usageTimer.tick();
        ContextProvider.getInstance().flushUsage();
        DataUsageTracker.refresh(false);
    }

    /**
     * Clears the counter and both halves of the timer, so later payloads start from zero.
     */
    protected final void reset() {
        int next = stateIndex + 47;
        stateStep = next % 128;
        this.usageCounter.reset();
        this.usageTimer.getPrimary().reset();
        this.usageTimer.getSecondary().reset();
        int step = stateIndex + 113;
        stateStep = step % 128;
    }

    /**
     * Returns the live timer field rather than a snapshot, so callers share its state.
     */
    public final UsageTimer getDataStats() {
        int next = stateStep + 77;
        stateIndex = next % 128;
        UsageTimer timer = this.usageTimer;
        int step = stateIndex + 51;
        stateStep = step % 128;
        return timer;
    }

    /**
     * The timer and the tracker record every change. The counter tallies only when enabled is
     * true, so each enable adds one tally and a disable leaves it unchanged.
     */
    public final synchronized void setEnabled(boolean enabled) {
        int next = stateStep + 19;
        stateIndex = next % 128;
        UsageCounter counter;
        if (next % 2 == 0) {
            this.usageTimer.recordActive(enabled);
            DataUsageTracker.update(enabled);
            counter = this.usageCounter;
            if (!enabled) {
                return;
            }
        } else {
            this.usageTimer.recordActive(enabled);
            DataUsageTracker.update(enabled);
            counter = this.usageCounter;
            if (!enabled) {
                return;
            }
        }
        int step = stateIndex + 93;
        stateStep = step % 128;
        counter.tally();
        int after = stateIndex + 71;
        stateStep = after % 128;
    }

    public final String buildPayload() throws JSONException {
        JSONObject payload = new JSONObject();
        JSONObject usage = new JSONObject();
        String proxyUrl = SdkStartupThread.getProxyUrl();
        // A null or empty proxy URL is replaced by StringDecoder.defaultValue, so this key is
        // always present.
        if (proxyUrl != null) {
            int next = stateStep + 1;
            stateIndex = next % 128;
            if (proxyUrl.isEmpty()) {
                proxyUrl = StringDecoder.defaultValue;
            }
        } else {
            proxyUrl = StringDecoder.defaultValue;
        }
        usage.put(decode(45, 2, '\0').intern(), proxyUrl);
        usage.put(decode(47, 6, '\u8209').intern(), buildNetworkCode());
        int failCount = this.usageCounter.getFailCount();
        int successCount = this.usageCounter.getSuccessCount();
        // Counts are written only when they are positive, so zero counts leave their keys out
        // entirely.
        if (failCount > 0) {
            int step = stateIndex + 63;
            stateStep = step % 128;
            usage.put(decode(53, 3, '\0').intern(), failCount);
        }
        if (successCount > 0) {
            usage.put(decode(56, 3, '\0').intern(), successCount);
        }
        // Converts milliseconds to seconds by integer division, so 1500 becomes 1. The current
        // time on the next line stays in milliseconds.
        long lastTime = this.scheduler.getLastTime() / 1000L;
        usage.put(decode(59, 2, '\0').intern(), lastTime);
        usage.put(decode(61, 10, '\0').intern(), System.currentTimeMillis());
        // Coordinates are added only when the session config is active and the locator returns a
        // location, and latitude and longitude are always written together.
        if (SessionState.getConfig().isActive()) {
            SmiLocation lastKnownSmiLocation = LastKnownLocator.getLastKnownSmiLocation(ContextProvider.getInstance().getContext());
            if (lastKnownSmiLocation != null) {
                usage.put(decode(71, 3, '\0').intern(), lastKnownSmiLocation.getLatitude());
                usage.put(decode(74, 4, '\u93d1').intern(), lastKnownSmiLocation.getLongitude());
            }
        }
        UsageCounts tokenCounts = parseCounts(this.usageTimer.getSecondary().getToken());
        UsageCounts dailyCounts = parseCounts(this.usageTimer.getPrimary().getDailyToken());
        UsageCounts monthlyCounts = parseCounts(this.usageTimer.getPrimary().getMonthlyToken());
        // Each sum and count pair is written only when the sum is positive, so a list of zeros
        // adds nothing even though its count is nonzero.
        if (tokenCounts.getTotal() > 0L) {
            int step = stateStep + 49;
            stateIndex = step % 128;
            usage.put(decode(78, 5, '\0').intern(), tokenCounts.getTotal());
            usage.put(decode(83, 5, '\u671d').intern(), tokenCounts.getCount());
        }
        if (dailyCounts.getTotal() > 0L) {
            usage.put(decode(88, 5, '\u7af6').intern(), dailyCounts.getTotal());
            usage.put(decode(93, 5, '\uf6bd').intern(), dailyCounts.getCount());
        }
        if (monthlyCounts.getTotal() > 0L) {
            int step = stateStep + 109;
            stateIndex = step % 128;
            String countKey;
            // The parity of the freshly advanced counter decides which pair of keys the monthly
            // sum and count are stored under.
            if (step % 2 == 0) {
                usage.put(decode(62, 3, '\uad4b').intern(), monthlyCounts.getTotal());
                countKey = decode(29, 40, '\0');
            } else {
                usage.put(decode(98, 6, '\uad4b').intern(), monthlyCounts.getTotal());
                countKey = decode(104, 6, '\0');
            }
            usage.put(countKey.intern(), monthlyCounts.getCount());
        }
        UsageCounts sessionCounts = parseCounts(this.usageTimer.getSecondary().getSessionKey());
        UsageCounts dailyLabelCounts = parseCounts(this.usageTimer.getPrimary().getDailyLabel());
        UsageCounts monthlyLabelCounts = parseCounts(this.usageTimer.getPrimary().getMonthlyLabel());
        if (sessionCounts.getTotal() > 0L) {
            usage.put(decode(110, 5, '\u0ee0').intern(), sessionCounts.getTotal());
            usage.put(decode(115, 5, '\u2060').intern(), sessionCounts.getCount());
        }
        if (dailyLabelCounts.getTotal() > 0L) {
            usage.put(decode(120, 5, '\u4365').intern(), dailyLabelCounts.getTotal());
            usage.put(decode(125, 5, '\0').intern(), dailyLabelCounts.getCount());
        }
        if (monthlyLabelCounts.getTotal() > 0L) {
            usage.put(decode(130, 6, '\0').intern(), monthlyLabelCounts.getTotal());
            usage.put(decode(136, 6, '\0').intern(), monthlyLabelCounts.getCount());
        }
        // Integer division truncates, so 119 seconds gives 1 minute and 59 seconds gives 0, which
        // is then omitted.
        int minutes = (int) (this.usageTimer.getSecondary().getAccumulatedSeconds() / 60);
        if (minutes > 0) {
            int step = stateStep + 9;
            stateIndex = step % 128;
            usage.put(decode(142, 3, '\u32f2').intern(), minutes);
        }
        int primaryCount = this.usageTimer.getPrimary().getSessionCount();
        if (primaryCount > 0) {
            usage.put(decode(145, 3, '\0').intern(), primaryCount);
        }
        int primaryAltCount = this.usageTimer.getPrimary().getLaunchCount();
        if (primaryAltCount > 0) {
            int step = stateStep + 95;
            stateIndex = step % 128;
            usage.put((step % 2 == 0 ? decode(29100, 3, '\uc185') : decode(148, 4, '\uc185')).intern(), primaryAltCount);
        }
        JSONObject secondaryDetails = this.usageTimer.getSecondary().toJson();
        JSONObject primaryDetails = this.usageTimer.getPrimary().getDailyJson();
        JSONObject primaryAltDetails = this.usageTimer.getPrimary().getMonthlyJson();
        // Each details object is nested only when the timer returns a non-null one.
        if (secondaryDetails != null) {
            usage.put(decode(152, 3, '\u1f9d').intern(), secondaryDetails);
        }
        if (primaryDetails != null) {
            usage.put(decode(155, 3, '\0').intern(), primaryDetails);
        }
        if (primaryAltDetails != null) {
            usage.put(decode(158, 4, '\0').intern(), primaryAltDetails);
            int step = stateStep + 21;
            stateIndex = step % 128;
        }
        // All collected fields sit under one top-level key, and the caller receives the whole
        // payload as a single JSON string.
        payload.put(decode(162, 2, '\u6765').intern(), usage);
        decode(1, 21, '\u5e0b').intern();
        decode(164, 22, '\0').intern();
        return payload.toString();
    }

    /**
     * Returns the scheduler field itself, the same one whose last time feeds buildPayload.
     */
    public final AnalyticsScheduler getClock() {
        int next = stateIndex + 119;
        stateStep = next % 128;
        AnalyticsScheduler clock;
        clock = this.scheduler;
        int step = stateStep + 41;
        stateIndex = step % 128;
        return clock;
    }

    /**
     * Both branches pass the flag straight to the tracker's refresh, so the parity has no effect
     * on the result.
     */
    public final synchronized void setWifiEnabled(boolean enabled) {
        int next = stateIndex + 87;
        stateStep = next % 128;
        if (next % 2 == 0) {
            DataUsageTracker.refresh(enabled);
            return;
        }
        DataUsageTracker.refresh(enabled);
    }

    /**
     * Returns the tracker created in the constructor.
     */
    public final DataUsageTracker getTrafficCounts() {
        int next = stateIndex + 85;
        stateStep = next % 128;
        DataUsageTracker dataUsageTracker = this.trafficTracker;
        int step = stateStep + 65;
        stateIndex = step % 128;
        return dataUsageTracker;
    }

    /**
     * Both branches record the flag as idle state on the timer.
     */
    public final synchronized void setMobileEnabled(boolean enabled) {
        int next = stateIndex + 113;
        stateStep = next % 128;
        if (next % 2 == 0) {
            this.usageTimer.recordIdle(enabled);
            return;
        }
        this.usageTimer.recordIdle(enabled);
    }

    public final void sendPendingIntent() {
        int next = stateStep + 61;
        stateIndex = next % 128;
        Context context = ContextProvider.getInstance().getContext();
        try {
            // The network is checked only when the scheduler reports a pending send. Any exception
            // from these checks or from the send is caught, and the method returns without
            // rethrowing.
            if (this.scheduler.isPendingSend()) {
                if (ClientContext.isNetworkAvailable(context)) {
                    SmiIntentService.sendOldBAnalyticsIntent();
                }
            }
        } catch (Exception e) {
            decode(1, 21, '\u5e0b').intern();
            decode(226, 12, '\u7d8d').intern();
            return;
        }
        int step = stateIndex + 91;
        stateStep = step % 128;
    }
}
