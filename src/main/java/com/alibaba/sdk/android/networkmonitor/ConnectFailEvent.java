/*
 * Connect-failure event with the fixed id "conF", carrying the IP, protocol name and error
 * message.
 */
package com.alibaba.sdk.android.networkmonitor;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectFailEvent extends NetworkEvent {
    public String ip;
    public Throwable error;
    public String networkProtocolName;

    public void setIp(String ip) {
        this.ip = ip;
    }

    public ConnectFailEvent(long timestamp) {
        super("conF", timestamp);
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    public void setNetworkProtocolName(String name) {
        this.networkProtocolName = name;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        // An empty ip is left out, just like a null one.
        if (!TextUtils.isEmpty(ip)) {
            json.put("ip", ip);
        }

        // Called even when the name is null, in which case org.json leaves the key absent.
        json.put("networkProtocolName", networkProtocolName);

        if (error != null) {
            // getMessage may return null, and then no msg key appears.
            json.put("msg", error.getMessage());
        }

        return json;
    }
}
