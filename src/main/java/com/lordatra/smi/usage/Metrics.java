package com.lordatra.smi.usage;

import java.util.HashMap;

/**
 * Durations of the SDK's requests, collected into each report and then started afresh.
 */
public final class Metrics {
    private static final Metrics instance = new Metrics();
    private long count;
    private long total;
    private long max;

    public static Metrics getInstance() {
        return instance;
    }

    public synchronized void recordDuration(long duration) {
        count++;
        total += duration;
        max = Math.max(max, duration);
    }

    /** The count, average and longest duration since the last report; empty when there were none. */
    public synchronized HashMap<String, String> collect() {
        HashMap<String, String> values = new HashMap<>();
        if (count > 0) {
            values.put("requests", Long.toString(count));
            values.put("averageMs", Long.toString(total / count));
            values.put("maxMs", Long.toString(max));
        }
        count = 0;
        total = 0;
        max = 0;
        return values;
    }
}
