package br.com.solvanex.android.utils;

import android.os.SystemClock;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collects timings of performance builds (configuration, entity and article requests, renders,
 * thumbnails, network calls) and writes them to files in the app's external files directory,
 * from where they are pulled for analysis.
 */
public final class PerformanceLogger {
    /**
     * Label separators placed between a description and the URL or entity id it is about.
     */
    public static final String URL = " | url: ";
    public static final String ENTITY_ID = " | entityId: ";

    /**
     * Switched from the performance menu; nothing is recorded while false.
     */
    public static boolean isPerformanceLogEnabled = true;

    private static final String METRIC_FILE_NAME = "performance_metrics.csv";
    private static final String NETWORK_LOG_FILE_NAME = "network_log.csv";

    /**
     * Start times keyed by key and description, so that concurrent requests of one kind (several
     * article downloads) are timed separately.
     */
    private static final Map<String, Long> _startTimes = new ConcurrentHashMap<String, Long>();
    private static final List<String> _metrics = new ArrayList<String>();
    private static final List<String> _networkLog = new ArrayList<String>();

    private PerformanceLogger() {
    }

    public static void startTimeStamp(String key, String description) {
        if (isPerformanceLogEnabled) {
            _startTimes.put(key + description, SystemClock.elapsedRealtime());
        }
    }

    /**
     * Records the time since the matching start; an end without a start is ignored.
     */
    public static void endTimeStamp(String key, String description) {
        if (isPerformanceLogEnabled) {
            Long start = _startTimes.remove(key + description);
            if (start != null) {
                long duration = SystemClock.elapsedRealtime() - start;
                addMetric(key, description, System.currentTimeMillis(), duration);
            }
        }
    }

    /**
     * Records a single moment, such as the end of a render.
     */
    public static void timeStamp(String key, String description) {
        if (isPerformanceLogEnabled) {
            addMetric(key, description, System.currentTimeMillis(), 0);
        }
    }

    /**
     * Called by LoggingInterceptor for every request that reaches the network.
     */
    static void logNetworkRequest(String method, String url, int responseCode, long durationMs, long bytes) {
        if (isPerformanceLogEnabled) {
            synchronized (_networkLog) {
                _networkLog.add(Joiner.on(',').join(System.currentTimeMillis(), method, csv(url),
                        responseCode, durationMs, bytes));
            }
        }
    }

    private static void addMetric(String key, String description, long timestamp, long durationMs) {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "%s: %s took %d ms", key, description, durationMs);
        synchronized (_metrics) {
            _metrics.add(Joiner.on(',').join(timestamp, key, csv(description), durationMs));
        }
    }

    /**
     * Appends the recorded metrics to the metric file and starts a new recording.
     */
    public static void writePerformanceMetricToFile() {
        synchronized (_metrics) {
            if (append(METRIC_FILE_NAME, _metrics)) {
                _metrics.clear();
            }
        }
    }

    public static void deletePerformanceMetricFile() {
        File file = getFile(METRIC_FILE_NAME);
        if (file != null && file.exists() && !file.delete()) {
            DpsLog.w(DpsLogCategory.PERFORMANCE, "Could not delete %s", file);
        }
    }

    public static void writeNetworkLog() {
        synchronized (_networkLog) {
            if (append(NETWORK_LOG_FILE_NAME, _networkLog)) {
                _networkLog.clear();
            }
        }
    }

    private static boolean append(String fileName, List<String> lines) {
        File file = getFile(fileName);
        if (file == null) {
            return false;
        }
        try {
            StringBuilder text = new StringBuilder();
            for (String line : lines) {
                text.append(line).append('\n');
            }
            Files.asCharSink(file, Charsets.UTF_8, com.google.common.io.FileWriteMode.APPEND).write(text);
            DpsLog.i(DpsLogCategory.PERFORMANCE, "Wrote %d lines to %s", lines.size(), file);
            return true;
        }
        catch (IOException e) {
            DpsLog.e(DpsLogCategory.PERFORMANCE, e, "Could not write %s", file);
            return false;
        }
    }

    private static File getFile(String fileName) {
        File dir = MainApplication.getAppContext().getExternalFilesDir(null);
        if (dir == null) {
            dir = MainApplication.getAppContext().getFilesDir();
        }
        return new File(dir, fileName);
    }

    private static String csv(String value) {
        return value == null ? "" : "\"" + value.replace("\"", "\"\"") + "\"";
    }
}
