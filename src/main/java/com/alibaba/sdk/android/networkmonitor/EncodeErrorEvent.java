/*
 * Encoding-error event with the fixed id "encE", carrying an optional message.
 */
package com.alibaba.sdk.android.networkmonitor;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EncodeErrorEvent extends NetworkEvent {
    public String message;

    public EncodeErrorEvent(long timestamp) {
        super("encE", timestamp);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        // A null or empty message produces no msg key.
        if (!TextUtils.isEmpty(message)) {
            json.put("msg", message);
        }

        return json;
    }
}
