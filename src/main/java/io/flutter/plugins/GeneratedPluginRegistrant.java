package io.flutter.plugins;

import android.util.Log;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's Flutter plug-ins with the engine.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new com.aliyun.emas.apm.flutter.AlicloudApmPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin alicloud_apm, com.aliyun.emas.apm.flutter.AlicloudApmPlugin", e);
        }
    }
}
