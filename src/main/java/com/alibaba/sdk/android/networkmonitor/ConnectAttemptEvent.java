/*
 * Connection attempt event with the fixed id "conA". It adds the URL and IP to the connection
 * number from ConnectionEvent.
 */
package com.alibaba.sdk.android.networkmonitor;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectAttemptEvent extends ConnectionEvent {
    public String url;
    public String ip;

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        // Null url or ip values leave their keys out, since org.json's put drops null values.
        json.put("url", url);
        json.put("ip", ip);

        return json;
    }

    public ConnectAttemptEvent(long timestamp) {
        super("conA", timestamp);
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
