/*
 * Event that adds a byte length to the base id and timestamp JSON.
 */
package com.alibaba.sdk.android.networkmonitor;

import org.json.JSONException;
import org.json.JSONObject;

public class DataEvent extends NetworkEvent {
    public long length;

    public void setLength(long length) {
        this.length = length;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        // Always written, and 0 when setLength was never called.
        json.put("length", length);
        return json;
    }

    public DataEvent(String id, long timestamp) {
        super(id, timestamp);
    }
}
