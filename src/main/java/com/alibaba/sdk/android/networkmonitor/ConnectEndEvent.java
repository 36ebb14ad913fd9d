/*
 * Connect-finished event with the fixed id "conE". It carries the remote IP and the protocol name
 * when they are known.
 */
package com.alibaba.sdk.android.networkmonitor;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectEndEvent extends NetworkEvent {
    public InetSocketAddress address;
    public String networkProtocolName;

    public ConnectEndEvent(long timestamp) {
        super("conE", timestamp);
    }

    public void setAddress(InetSocketAddress address) {
        this.address = address;
    }

    public void setNetworkProtocolName(String networkProtocolName) {
        this.networkProtocolName = networkProtocolName;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        // The IP comes from the resolved address. An unresolved InetSocketAddress has no
        // InetAddress, so no ip key is written.
        if (address != null) {
            InetAddress inetAddress = address.getAddress();
            if (inetAddress != null) {
                json.put("ip", inetAddress.getHostAddress());
            }
        }

        // The protocol name is written only when it is non-empty, unlike ConnectFailEvent, which
        // always calls put.
        if (!TextUtils.isEmpty(networkProtocolName)) {
            json.put("networkProtocolName", networkProtocolName);
        }

        return json;
    }
}
