/*
 * Stand-in for the APM SDK, which is not served by any registry. It keeps and logs
 * (android.util.Log) what it is given and reports nowhere.
 */
package com.aliyun.emas.apm.crash;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class ApmCrashAnalysis {
    private static final String TAG = "ApmCrashAnalysis";
    private static final ApmCrashAnalysis INSTANCE = new ApmCrashAnalysis();

    private final List<String> logs = new ArrayList<>();
    private final List<ExceptionModel> exceptions = new ArrayList<>();

    private ApmCrashAnalysis() {}

    public static ApmCrashAnalysis getInstance() { return INSTANCE; }

    public synchronized void log(String message) {
        logs.add(message);
        Log.i(TAG, "log " + message);
    }

    public synchronized void recordException(ExceptionModel exception) {
        if (exception == null) throw new IllegalArgumentException("exception is null");
        exceptions.add(exception);
        Log.i(TAG, "recordException " + exception);
    }

    public synchronized List<String> getLogs() { return new ArrayList<>(logs); }

    public synchronized List<ExceptionModel> getExceptions() { return new ArrayList<>(exceptions); }
}
