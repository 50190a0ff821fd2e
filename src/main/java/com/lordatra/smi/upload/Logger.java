package com.lordatra.smi.upload;

import com.lordatra.smi.session.ClientContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's report log: each entry is queued for ReportUploadTask, and each failed upload for
 * PendingReportTask. The nested enums name an entry's tag, level and source.
 */
public final class Logger {
    public enum Tag { MAIN, TAG }
    public enum LogLevel { DEBUG, INFO, ERROR }
    public enum Level { REQUEST, ERROR }
    public enum Source { SDK, RESPONSE, SUCCESS, ERROR }
    public enum Category { SDK, UPLOAD, STORAGE }
    public enum Severity { ERROR }
    public enum UploadTag { REPORT, UPLOAD }
    public enum UploadLevel { RESPONSE, EXCEPTION }

    private final String time;
    private final String topic;
    private final Map<String, String> info;
    private final String message;
    private final boolean log;

    /** One entry: when, its topic, its values and message, and whether it is logged too. */
    public Logger(String time, String topic, Map<String, String> info, String message, boolean log) {
        this.time = time;
        this.topic = topic;
        this.info = info;
        this.message = message;
        this.log = log;
        if (log) {
            android.util.Log.d("SmiLogger", topic + ": " + message);
        }
    }

    /** Queues an entry for the next report. */
    public static void log(String tag, String level, String message, int status) {
        synchronized (ClientContext.uploadQueue) {
            ClientContext.uploadQueue.add(entry(tag, level, message, status));
        }
    }

    /** Keeps a failed upload to be sent again by PendingReportTask. */
    public static void logFailure(String tag, String level, String message, int status) {
        synchronized (ClientContext.uploadBuffer) {
            ClientContext.uploadBuffer.add(entry(tag, level, message, status));
        }
    }

    public static JSONObject buildReport() throws JSONException {
        return report(ClientContext.uploadQueue);
    }

    public static JSONObject buildPendingReport() throws JSONException {
        return report(ClientContext.uploadBuffer);
    }

    private static JSONObject report(Iterable<Logger> entries) throws JSONException {
        JSONArray array = new JSONArray();
        for (Logger entry : entries) {
            JSONObject json = new JSONObject().put("time", entry.time).put("topic", entry.topic)
                    .put("message", entry.message);
            if (entry.info != null) {
                json.put("info", new JSONObject(entry.info));
            }
            array.put(json);
        }
        return new JSONObject().put("entries", array);
    }

    private static Logger entry(String tag, String level, String message, int status) {
        Map<String, String> info = new HashMap<>();
        info.put("level", level);
        info.put("status", Integer.toString(status));
        return new Logger(Long.toString(System.currentTimeMillis()), tag, info, message, false);
    }
}
