/*
 * Stand-in for the APM SDK, which no registry serves. It keeps and logs what it is given and
 * reports nowhere.
 * Keeps the registered triggers with their intervals and fires them when fire is called (the SDK
 * would do so on its timer and on app switches). Sessions handed to report are logged and kept,
 * not uploaded.
 */
package com.aliyun.emas.apm.report;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Reporter {
    private static final String TAG = "Apm-Reporter";

    private final Map<ReportTrigger, Long> triggers = new LinkedHashMap<>();
    private final List<JSONObject> reports = new ArrayList<>();

    public synchronized void addReportTrigger(ReportTrigger trigger, long intervalMillis) {
        triggers.put(trigger, intervalMillis);
        Log.d(TAG, "trigger " + trigger.name() + " every " + intervalMillis + " ms");
    }

    public synchronized void removeReportTrigger(ReportTrigger trigger) {
        if (triggers.remove(trigger) != null) {
            Log.d(TAG, "trigger " + trigger.name() + " removed");
        }
    }

    /** The registered triggers and their intervals in milliseconds. */
    public synchronized Map<ReportTrigger, Long> getReportTriggers() {
        return new LinkedHashMap<>(triggers);
    }

    /** Fires every registered trigger with the given type. */
    public void fire(TriggerType type) {
        List<ReportTrigger> current;
        synchronized (this) {
            current = new ArrayList<>(triggers.keySet());
        }
        for (ReportTrigger trigger : current) {
            Log.d(TAG, "fire " + type + " to " + trigger.name());
            trigger.onReportTrigger(type);
        }
    }

    /** Keeps and logs a closed session; nothing is sent. */
    public synchronized void report(JSONObject session) {
        reports.add(session);
        Log.i(TAG, "report kept: " + session);
    }

    public synchronized List<JSONObject> getReports() {
        return Collections.unmodifiableList(new ArrayList<>(reports));
    }
}
