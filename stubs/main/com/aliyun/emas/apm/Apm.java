/*
 * Stand-in for the APM SDK, which is not served by any registry. It keeps and logs
 * (android.util.Log) what it is given and reports nowhere.
 */
package com.aliyun.emas.apm;

import android.util.Log;

import com.aliyun.emas.apm.logger.LoggerLevel;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps each setting in a static field and the custom keys in an insertion-ordered synchronized
 * map; start only checks that preStart gave options before setting a flag, and the getters return
 * the last values set, with getCustomKeys returning a copy.
 */
public final class Apm {
    private static final String TAG = "Apm";

    private static volatile ApmOptions options;
    private static volatile boolean started;
    private static volatile String userNick;
    private static volatile String userId;
    private static volatile LoggerLevel loggerLevel = LoggerLevel.INFO;
    private static final Map<String, String> customKeys =
            Collections.synchronizedMap(new LinkedHashMap<>());

    private Apm() {}

    public static void preStart(ApmOptions apmOptions) {
        options = apmOptions;
        Log.i(TAG, "preStart " + apmOptions);
    }

    /** Starting needs the options given to preStart. */
    public static void start() {
        if (options == null) {
            throw new IllegalStateException("Apm.start called before Apm.preStart");
        }
        started = true;
        Log.i(TAG, "start (nothing is reported: stand-in SDK)");
    }

    public static void setCustomKey(String key, String value) {
        customKeys.put(key, value);
        Log.i(TAG, "setCustomKey " + key + "=" + value);
    }

    public static void setUserId(String id) {
        userId = id;
        Log.i(TAG, "setUserId " + id);
    }

    public static void setUserNick(String nick) {
        userNick = nick;
        Log.i(TAG, "setUserNick " + nick);
    }

    public static void setLoggerLevel(LoggerLevel level) {
        loggerLevel = level;
        Log.i(TAG, "setLoggerLevel " + level);
    }

    public static ApmOptions getOptions() { return options; }

    public static boolean isStarted() { return started; }

    public static String getUserNick() { return userNick; }

    public static String getUserId() { return userId; }

    public static LoggerLevel getLoggerLevel() { return loggerLevel; }

    public static Map<String, String> getCustomKeys() {
        synchronized (customKeys) {
            return new LinkedHashMap<>(customKeys);
        }
    }
}
