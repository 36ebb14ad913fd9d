/*
 * One monitored request while it is in flight: its id, URL, start time (elapsedRealtime, the clock
 * ExpiringEventCache expires by), its timeline of events including app switches stamped on it,
 * and the network it ran on. toJson is what is recorded through NetworkMonitor.recordEvent;
 * invalid events are left out.
 */
package com.alibaba.sdk.android.networkmonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheEntry {
    private final String id = IdGenerator.nextId();
    private final String url;
    private final long timestamp;
    private final List<NetworkEvent> events = new ArrayList<>();
    private NetworkInfo networkInfo;

    public CacheEntry(String url, long timestamp) {
        this.url = url;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUrl() {
        return url;
    }

    public synchronized void addEvent(NetworkEvent event) {
        events.add(event);
    }

    /** App switches come from the main thread while the request's own events come from others. */
    public synchronized void addAppSwitchEvent(AppSwitchEvent event) {
        events.add(event);
    }

    public synchronized List<NetworkEvent> getEvents() {
        return new ArrayList<>(events);
    }

    public void setNetworkInfo(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    public synchronized JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("url", url);
        json.put("ts", timestamp);
        JSONArray items = new JSONArray();
        for (NetworkEvent event : events) {
            if (event.isValid()) {
                items.put(event.toJson());
            }
        }
        json.put("events", items);
        if (networkInfo != null) {
            json.put("network", networkInfo.toJson());
        }
        return json;
    }

    /** Carrier, network type and the SDK's custom keys at the time of the request. */
    public static class NetworkInfo {
        private String carrier;
        private String networkType;
        private Map<String, String> customKeyValues;

        public void setCarrier(String carrier) {
            this.carrier = carrier;
        }

        public void setNetworkType(String networkType) {
            this.networkType = networkType;
        }

        public void setCustomKeyValues(Map<String, String> customKeyValues) {
            this.customKeyValues = customKeyValues;
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("carrier", carrier);
            json.put("networkType", networkType);
            if (customKeyValues != null && !customKeyValues.isEmpty()) {
                json.put("customKeyValues", new JSONObject(customKeyValues));
            }
            return json;
        }
    }
}
