/*
 * Plain stand-in for the one-click sign-in SDK's token listener
 * (com.mobile.auth.gatewayauth.TokenResultListener); the real sign-in service is not served.
 * Both callbacks get the JSON that model.TokenRet.fromJson reads (code, msg, token).
 */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String resultJson);

    void onTokenFailed(String resultJson);
}
