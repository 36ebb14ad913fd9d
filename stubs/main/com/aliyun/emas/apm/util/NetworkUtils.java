/*
 * Stand-in for the APM SDK, which no registry serves. It keeps and logs what it is given and
 * reports nowhere.
 * Reads the carrier and the network type from the Android services.
 */
package com.aliyun.emas.apm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

public final class NetworkUtils {
    private static final String TAG = "Apm-NetworkUtils";
    public static final NetworkUtils INSTANCE = new NetworkUtils();

    private NetworkUtils() {
    }

    /** The network operator's name, or "unknown". */
    public String getCarrier(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm == null ? null : tm.getNetworkOperatorName();
            return TextUtils.isEmpty(name) ? "unknown" : name;
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot read the network: " + e);
            return "unknown";
        }
    }

    /** "wifi", "mobile" etc. from the active network, or "none" when not connected. */
    @SuppressWarnings("deprecation")
    public String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            String name = info.getTypeName();
            if (!TextUtils.isEmpty(name)) {
                return name.toLowerCase(Locale.ROOT);
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi"
                    : info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot read the network: " + e);
            return "unknown";
        }
    }
}
