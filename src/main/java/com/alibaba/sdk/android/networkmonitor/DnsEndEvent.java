/*
 * DNS-finished event with the fixed id "dnsE", listing the resolved addresses for a domain.
 */
package com.alibaba.sdk.android.networkmonitor;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DnsEndEvent extends NetworkEvent {

    public String domain;
    /**
     * Raw list. Each element must be an InetAddress, or toJson throws ClassCastException.
     */
    public List dnsIps;

    public DnsEndEvent(long timestamp) {
        super("dnsE", timestamp);
    }

    public void setDnsIps(List dnsIps) {
        this.dnsIps = dnsIps;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("domain", domain);

        // dnsIPs appears only for a non-empty list, while domain is always put.
        if (dnsIps != null && !dnsIps.isEmpty()) {
            JSONArray items = new JSONArray();
            Iterator iterator = dnsIps.iterator();
            while (iterator.hasNext()) {
                InetAddress address = (InetAddress) iterator.next();
                items.put(address.getHostAddress());
            }
            json.put("dnsIPs", items);
        }

        return json;
    }
}
