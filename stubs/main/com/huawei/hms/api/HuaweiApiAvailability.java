/*
 * Plain stand-in for the HMS availability check (com.huawei.hms.api.HuaweiApiAvailability); the
 * real push service is not served. The answer comes from the PackageManager: whether HMS Core
 * (package com.huawei.hwid) is installed and enabled.
 */
package com.huawei.hms.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class HuaweiApiAvailability {
    public static final String HMS_CORE_PACKAGE = "com.huawei.hwid";
    /** HMS Core is installed and enabled. */
    public static final int SUCCESS = 0;
    /** HMS Core is not installed. */
    public static final int SERVICE_MISSING = 1;
    /** HMS Core is installed but disabled. */
    public static final int SERVICE_DISABLED = 3;

    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        int code;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(HMS_CORE_PACKAGE, 0);
            code = info.enabled ? SUCCESS : SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            code = SERVICE_MISSING;
        }
        Log.i("HuaweiApiAvailability", "isHuaweiMobileServicesAvailable=" + code);
        return code;
    }
}
