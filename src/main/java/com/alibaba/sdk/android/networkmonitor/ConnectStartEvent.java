/*
 * Connect-start event with the fixed id "conS", recording the target IP and the proxy in use.
 */
package com.alibaba.sdk.android.networkmonitor;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectStartEvent extends NetworkEvent {
    public Proxy proxy;
    public InetSocketAddress address;

    public ConnectStartEvent(long timestamp) {
        super("conS", timestamp);
    }

    public void setAddress(InetSocketAddress address) {
        this.address = address;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        // A missing or unresolved address produces no ip key.
        if (address != null) {
            InetAddress inetAddress = address.getAddress();
            if (inetAddress != null) {
                json.put("ip", inetAddress.getHostAddress());
            }
        }

        if (proxy != null) {
            // Proxy.toString gives "DIRECT" for a direct connection, and otherwise the proxy type
            // and address.
            json.put("proxy", proxy.toString());
        }

        return json;
    }
}
