/*
 * Base for connection-scoped events that adds an integer connection number to the JSON.
 */
package com.alibaba.sdk.android.networkmonitor;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionEvent extends NetworkEvent {
    public int connection;

    public ConnectionEvent(String id, long timestamp) {
        super(id, timestamp);
    }

    public void setConnection(int connection) {
        this.connection = connection;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        // Always written, and 0 if setConnection was never called.
        jsonObject.put("connection", connection);

        return jsonObject;
    }

}
