/*
 * Stand-in for the APM SDK, which no registry serves. It keeps and logs what it is given and
 * reports nowhere.
 * Keeps the events of the current session in memory; persistEvent samples each event by the
 * given rate, and closeSession hands the session (its name, the SDK session id and the events) to
 * the Reporter, then starts an empty one.
 */
package com.aliyun.emas.apm.session;

import android.app.Application;
import android.os.SystemClock;

import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.settings.SettingProvider;
import com.aliyun.emas.apm.util.SampleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionController {
    protected final Application application;
    protected final ApmOptions options;
    protected final ApmSession session;
    protected final StartupTime startupTime;
    protected final String name;
    protected final Logger logger;
    protected final Reporter reporter;
    protected final SettingProvider settingProvider;
    protected final ExecutorService executor;

    private final List<JSONObject> events = new ArrayList<>();
    private long openedAt = SystemClock.elapsedRealtime();

    public SessionController(Application application, ApmOptions options, ApmSession session,
                             StartupTime startupTime, String name, Logger logger, Reporter reporter,
                             SettingProvider settingProvider, ExecutorService executor) {
        this.application = application;
        this.options = options;
        this.session = session;
        this.startupTime = startupTime;
        this.name = name;
        this.logger = logger;
        this.reporter = reporter;
        this.settingProvider = settingProvider;
        this.executor = executor;
    }

    /** Keeps the event if it hits the sample rate; returns whether it was kept. */
    public boolean persistEvent(String eventName, JSONObject json, double sampleRate) {
        if (json == null || !SampleUtils.INSTANCE.hitSample(sampleRate)) {
            logger.d(name + ": " + eventName + " event not kept (rate " + sampleRate + ")");
            return false;
        }
        try {
            JSONObject event = new JSONObject().put("name", eventName).put("data", json);
            synchronized (events) {
                events.add(event);
            }
            logger.d(name + ": kept " + event);
            return true;
        } catch (JSONException e) {
            logger.w(name + ": bad event " + e);
            return false;
        }
    }

    /** The events kept in the current session so far. */
    public List<JSONObject> getPersistedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** Ends the session; a session with no events is dropped rather than reported. */
    public void closeSession() {
        List<JSONObject> closed;
        long start;
        synchronized (events) {
            closed = new ArrayList<>(events);
            events.clear();
            start = openedAt;
            openedAt = SystemClock.elapsedRealtime();
        }
        if (closed.isEmpty()) {
            logger.d(name + ": empty session closed");
            return;
        }
        try {
            reporter.report(new JSONObject()
                    .put("name", name)
                    .put("session", session == null ? null : session.getId())
                    .put("start", start)
                    .put("end", openedAt)
                    .put("events", new JSONArray(closed)));
        } catch (JSONException e) {
            logger.w(name + ": session not reported " + e);
        }
    }
}
