/*
 * Plain stand-in for the GDT ad-conversion SDK (com.qq.gdt.action.GDTAction), written from what
 * app.galtefen.TencentConversionPlugin calls. The real conversion service is not served: this
 * class only keeps and logs (android.util.Log, tag "GDTAction") the set id, the start and every
 * action it is given. Nothing is sent anywhere.
 */
package com.qq.gdt.action;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GDTAction {
    private static final String TAG = "GDTAction";

    /** One logged action: its type, a copy of its parameters and the set it was logged under. */
    public static final class Action {
        public final String userActionSetId;
        public final String type;
        public final JSONObject params;
        public final long timeMillis;

        Action(String userActionSetId, String type, JSONObject params, long timeMillis) {
            this.userActionSetId = userActionSetId;
            this.type = type;
            this.params = params;
            this.timeMillis = timeMillis;
        }

        @Override
        public String toString() {
            return type + " " + params + " (set " + userActionSetId + ")";
        }
    }

    private static Context appContext;
    private static String userActionSetId;
    private static String secretKey;
    private static boolean started;
    private static final List<Action> actions = new ArrayList<>();

    private GDTAction() {
    }

    /** Keeps the set id and secret key; both must be non-empty and the context non-null. */
    public static synchronized void init(Context context, String userActionSetId, String secretKey) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (TextUtils.isEmpty(userActionSetId) || TextUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("userActionSetId and secretKey are required");
        }
        GDTAction.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        GDTAction.userActionSetId = userActionSetId;
        GDTAction.secretKey = secretKey;
        Log.i(TAG, "init userActionSetId=" + userActionSetId + " secretKeyLength=" + secretKey.length());
    }

    /** Marks the SDK started; fails before init. */
    public static synchronized void start() {
        requireInit("start");
        started = true;
        Log.i(TAG, "start userActionSetId=" + userActionSetId);
    }

    /** Records one action; fails with IllegalStateException before init or with an empty type. */
    public static synchronized void logAction(String type, JSONObject params) {
        requireInit("logAction");
        if (TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException("action type is required");
        }
        JSONObject copy;
        try {
            copy = params == null ? new JSONObject() : new JSONObject(params.toString());
        } catch (Exception e) {
            throw new IllegalArgumentException("action params are not valid JSON", e);
        }
        Action action = new Action(userActionSetId, type, copy, System.currentTimeMillis());
        actions.add(action);
        Log.i(TAG, "logAction " + action);
    }

    private static void requireInit(String what) {
        if (userActionSetId == null) {
            throw new IllegalStateException("GDTAction." + what + " called before init");
        }
    }

    // --- Inspection for tests and the Dart-side driver (not part of the callers' API). ---

    /** The actions logged so far in this process, oldest first. */
    public static synchronized List<Action> getLoggedActions() {
        return Collections.unmodifiableList(new ArrayList<>(actions));
    }

    /** The set id given to init, or null before init. */
    public static synchronized String getUserActionSetId() {
        return userActionSetId;
    }

    public static synchronized boolean isStarted() {
        return started;
    }

    /** Forgets init, start and the logged actions. */
    public static synchronized void reset() {
        appContext = null;
        userActionSetId = null;
        secretKey = null;
        started = false;
        actions.clear();
    }
}
