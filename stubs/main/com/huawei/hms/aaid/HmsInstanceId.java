/*
 * Plain stand-in for the HMS push token source (com.huawei.hms.aaid.HmsInstanceId); the real push
 * service is not served. getToken gives a token derived from the app id, the scope, this app's
 * package and the device (ANDROID_ID and build fingerprint): the same inputs give the same token,
 * other app ids or devices give others. It throws common.ApiException with:
 *   the HuaweiApiAvailability code (1 missing, 3 disabled) when HMS Core is not usable,
 *   STATUS_APP_ID_MISSING (10) for an empty app id, STATUS_SCOPE_INVALID (11) for an empty scope.
 */
package com.huawei.hms.aaid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.common.ApiException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HmsInstanceId {
    public static final int STATUS_APP_ID_MISSING = 10;
    public static final int STATUS_SCOPE_INVALID = 11;

    private static final String TAG = "HmsInstanceId";
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        if (appId == null || TextUtils.isEmpty(appId.trim())) {
            Log.w(TAG, "getToken failed: app id is empty");
            throw new ApiException(STATUS_APP_ID_MISSING, "app id is empty");
        }
        if (TextUtils.isEmpty(scope)) {
            Log.w(TAG, "getToken failed: scope is empty");
            throw new ApiException(STATUS_SCOPE_INVALID, "scope is empty");
        }
        int availability = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context);
        if (availability != HuaweiApiAvailability.SUCCESS) {
            Log.w(TAG, "getToken failed: HMS Core not available (" + availability + ")");
            throw new ApiException(availability, "HMS Core is not available: " + availability);
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String token = sha256Hex(appId.trim() + "\n" + scope + "\n" + context.getPackageName() + "\n"
                + (androidId == null ? "" : androidId) + "\n" + Build.FINGERPRINT);
        Log.i(TAG, "getToken appId=" + appId.trim() + " scope=" + scope + " tokenLength=" + token.length());
        return token;
    }

    private static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
