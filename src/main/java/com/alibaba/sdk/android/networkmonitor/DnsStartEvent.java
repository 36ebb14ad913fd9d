/*
 * DNS-start event with the fixed id "dnsS", recording the domain being looked up.
 */
package com.alibaba.sdk.android.networkmonitor;

import org.json.JSONException;
import org.json.JSONObject;

public class DnsStartEvent extends NetworkEvent {
    public String domain;

    public DnsStartEvent(long timestamp) {
        super("dnsS", timestamp);
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        // A null domain leaves the key out, since put with null removes it.
        json.put("domain", domain);

        return json;
    }
}
