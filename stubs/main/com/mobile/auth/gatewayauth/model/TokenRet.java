/*
 * Plain stand-in for the one-click sign-in SDK's result model
 * (com.mobile.auth.gatewayauth.model.TokenRet); the real sign-in service is not served.
 * The JSON is an object with string fields "code", "msg" and "token" (token may be absent).
 */
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRet {
    private String code;
    private String msg;
    private String token;

    public TokenRet() {
    }

    public TokenRet(String code, String msg, String token) {
        this.code = code;
        this.msg = msg;
        this.token = token;
    }

    /** Parses the listener JSON; throws IllegalArgumentException when it is not a JSON object. */
    public static TokenRet fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            return new TokenRet(
                    object.has("code") && !object.isNull("code") ? object.getString("code") : null,
                    object.has("msg") && !object.isNull("msg") ? object.getString("msg") : null,
                    object.has("token") && !object.isNull("token") ? object.getString("token") : null);
        } catch (JSONException | RuntimeException e) {
            throw new IllegalArgumentException("not a token result: " + json, e);
        }
    }

    /** The JSON that fromJson reads back. */
    public String toJsonString() {
        try {
            JSONObject object = new JSONObject().put("code", code).put("msg", msg);
            if (token != null) {
                object.put("token", token);
            }
            return object.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
