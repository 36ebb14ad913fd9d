/*
 * The PerformanceLaunchPlatformApi that AlicloudApmPlugin sets up. Nothing calls a method of it, so it
 * declares none and setup binds no channel; a message on a
 * dev.flutter.pigeon.alicloud_apm.PerformanceLaunchPlatformApi.* channel finds no handler.
 */
package com.aliyun.emas.apm.flutter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

@SuppressWarnings("all")
public class GeneratedPerformanceLaunchPlatformApi {

  /** Platform API called from Dart over message channels. */
  public interface PerformanceLaunchPlatformApi {

    @NonNull
    static MessageCodec<Object> getCodec() {
      return new StandardMessageCodec();
    }

    /** Sets up an instance of `PerformanceLaunchPlatformApi` to handle messages through the `binaryMessenger`. */
    static void setup(@NonNull BinaryMessenger binaryMessenger, @Nullable PerformanceLaunchPlatformApi api) {
      // No methods, so no channel is bound.
    }
  }
}
