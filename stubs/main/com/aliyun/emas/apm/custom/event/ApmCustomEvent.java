/*
 * Stand-in for the APM SDK, which is not served by any registry. It keeps and logs
 * (android.util.Log) what it is given and reports nowhere.
 */
package com.aliyun.emas.apm.custom.event;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ApmCustomEvent {
    private static final String TAG = "ApmCustomEvent";
    private static final List<Event> events = new ArrayList<>();

    private ApmCustomEvent() {}

    /** Properties and measurements may be null. An event needs a non-empty name. */
    public static void addEvent(String name, Map<String, String> properties, Map<String, Double> measurements) {
        if (name == null || name.isEmpty()) throw new IllegalArgumentException("event name is empty");
        Event event = new Event(name,
                properties == null ? null : new HashMap<>(properties),
                measurements == null ? null : new HashMap<>(measurements));
        synchronized (events) {
            events.add(event);
        }
        Log.i(TAG, "addEvent " + name + " properties=" + properties + " measurements=" + measurements);
    }

    public static List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public static final class Event {
        public final String name;
        public final Map<String, String> properties;
        public final Map<String, Double> measurements;

        Event(String name, Map<String, String> properties, Map<String, Double> measurements) {
            this.name = name;
            this.properties = properties;
            this.measurements = measurements;
        }
    }
}
