/*
 * Request-start event with the fixed id "reqHS", adding the HTTP method to the JSON.
 */
package com.alibaba.sdk.android.networkmonitor;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestStartEvent extends NetworkEvent {
    public String method;

    public RequestStartEvent(long timestamp) {
        super("reqHS", timestamp);
    }

    public void setMethod(String method) {
        this.method = method;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        // A null method leaves the key out, because org.json's put removes the mapping for a null
        // value.
        jsonObject.put("method", method);
        return jsonObject;
    }

}
