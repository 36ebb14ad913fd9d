/*
 * Base timeline event: an id naming the step and a timestamp, written as "id" and "ts". Subclasses
 * add their own keys on top of super.toJson().
 */
package com.alibaba.sdk.android.networkmonitor;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkEvent {
    public long timestamp;
    public String id;

    public NetworkEvent(String id, long timestamp) {
        this.id = id;
        this.timestamp = timestamp;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("ts", timestamp);

        return json;
    }

    /**
     * Only a null or empty id makes an event invalid.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(id)) {
            return false;
        }

        return true;
    }
}
