/*
 * Secure-connect event with the fixed id "sConE", adding the negotiated TLS version string.
 */
package com.alibaba.sdk.android.networkmonitor;

import org.json.JSONException;
import org.json.JSONObject;

public class SecureConnectEvent extends NetworkEvent {
    public String tlsVersion;

    public SecureConnectEvent(long timestamp) {
        super("sConE", timestamp);
    }

    public void setTlsVersion(String tlsVersion) {
        this.tlsVersion = tlsVersion;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        // If tlsVersion was never set, the key is absent, because put with null removes it.
        jsonObject.put("tlsVersion", tlsVersion);

        return jsonObject;
    }
}
