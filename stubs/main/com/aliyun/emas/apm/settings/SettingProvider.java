/*
 * Stand-in for the APM SDK, which no registry serves. It keeps and logs what it is given and
 * reports nowhere.
 * Holds one transform per event name; updateSettings runs the name's transform on the settings
 * JSON and keeps the rule. getEventRuleSync answers the kept rule (or null); getEventRuleAsync
 * answers it once settings for that name arrive.
 */
package com.aliyun.emas.apm.settings;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingProvider {
    private static final String TAG = "Apm-Settings";

    /** Turns an event's settings JSON into its rule. */
    public interface Transform {
        EventRule transform(JSONObject settings) throws JSONException;
    }

    /** A rule that may not be known yet; l runs the callback on the executor once it is. */
    public static final class RuleResult {
        private EventRule rule;
        private boolean done;
        private final List<Runnable> waiting = new ArrayList<>();

        public void l(Executor executor, Consumer<EventRule> callback) {
            synchronized (this) {
                if (!done) {
                    waiting.add(() -> executor.execute(() -> callback.accept(rule)));
                    return;
                }
            }
            executor.execute(() -> callback.accept(rule));
        }

        void complete(EventRule value) {
            List<Runnable> run;
            synchronized (this) {
                rule = value;
                done = true;
                run = new ArrayList<>(waiting);
                waiting.clear();
            }
            for (Runnable r : run) {
                r.run();
            }
        }
    }

    private final Map<String, Transform> transforms = new HashMap<>();
    private final Map<String, EventRule> rules = new HashMap<>();
    private final Map<String, List<RuleResult>> pending = new HashMap<>();

    public synchronized void setTransform(String name, Transform transform) {
        transforms.put(name, transform);
    }

    /**
     * Runs the transform registered for name; a missing transform or bad JSON leaves no rule.
     * Returns the rule kept.
     */
    public EventRule updateSettings(String name, JSONObject settings) {
        EventRule rule = null;
        List<RuleResult> waiting;
        synchronized (this) {
            Transform transform = transforms.get(name);
            if (transform == null) {
                Log.w(TAG, "no transform for " + name);
            } else {
                try {
                    rule = transform.transform(settings);
                } catch (JSONException | RuntimeException e) {
                    Log.w(TAG, "bad settings for " + name + ": " + e);
                }
            }
            if (rule == null) {
                rules.remove(name);
            } else {
                rules.put(name, rule);
            }
            waiting = pending.remove(name);
        }
        Log.d(TAG, "settings " + name + " -> " + rule);
        if (waiting != null) {
            for (RuleResult result : waiting) {
                result.complete(rule);
            }
        }
        return rule;
    }

    public synchronized EventRule getEventRuleSync(String name) {
        return rules.get(name);
    }

    public RuleResult getEventRuleAsync(String name) {
        RuleResult result = new RuleResult();
        synchronized (this) {
            if (!rules.containsKey(name)) {
                pending.computeIfAbsent(name, k -> new ArrayList<>()).add(result);
                return result;
            }
        }
        result.complete(getEventRuleSync(name));
        return result;
    }
}
