/*
 * Response header event with a caller-chosen id. It carries the raw header text, its byte length
 * and the HTTP status code.
 */
package com.alibaba.sdk.android.networkmonitor;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHeaderEvent extends NetworkEvent {

    public String headers;
    public int httpCode;

    public ResponseHeaderEvent(String id, long timestamp) {
        super(id, timestamp);
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }

    public void setHttpCode(int code) {
        this.httpCode = code;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        if (headers != null) {
            json.put("headers", headers);
            // Counted in bytes in the default charset (UTF-8 on Android), so a non-ASCII character
            // such as "é" counts as 2.
            json.put("length", headers.getBytes().length);
        }
        // An unset code of 0, or any non-positive code, is left out.
        if (httpCode > 0) {
            json.put("httpCode", httpCode);
        }

        return json;
    }
}
