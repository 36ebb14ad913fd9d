/*
 * Connects the Flutter side to the native APM SDK. When the plugin attaches to an engine, it
 * registers six platform API handlers on the engine's binary messenger, each backed by its own
 * implementation object. Messages sent from Dart on those channels are then dispatched to these
 * implementations.
 */
package com.aliyun.emas.apm.flutter;

import android.app.Application;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class AlicloudApmPlugin implements FlutterPlugin {
    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // The application context is cast to Application because the core API implementation
        // passes it to the SDK options builder when start is called.
        GeneratedApmPlatformApi.ApmPlatformApi.setup(
                flutterPluginBinding.getBinaryMessenger(),
                new ApmPlatformApiImpl((Application) flutterPluginBinding.getApplicationContext()));

        GeneratedCrashAnalysisPlatformApi.CrashAnalysisPlatformApi.setup(
                flutterPluginBinding.getBinaryMessenger(),
                new CrashAnalysisPlatformApiImpl());

        GeneratedApmConfigurationPlatformApi.ApmConfigurationPlatformApi.setup(
                flutterPluginBinding.getBinaryMessenger(),
                new ApmConfigurationPlatformApiImpl());

        GeneratedPerformanceLaunchPlatformApi.PerformanceLaunchPlatformApi.setup(
                flutterPluginBinding.getBinaryMessenger(),
                new PerformanceLaunchPlatformApiImpl());

        GeneratedRemoteLogPlatformApi.RemoteLogPlatformApi.setup(
                flutterPluginBinding.getBinaryMessenger(),
                new RemoteLogPlatformApiImpl());

        GeneratedCustomEventPlatformApi.CustomEventPlatformApi.setup(
                flutterPluginBinding.getBinaryMessenger(),
                new CustomEventPlatformApiImpl());
    }

    /**
     * Nothing is unregistered or released when the plugin detaches.
     */
    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {}
}
