/*
 * Turns a Dart custom event, with optional metric and dimension lists, into one SDK event call.
 * Dimensions become a string map of properties, and metrics become a map of numeric measurements.
 */
package com.aliyun.emas.apm.flutter;

import com.aliyun.emas.apm.custom.event.ApmCustomEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CustomEventPlatformApiImpl implements GeneratedCustomEventPlatformApi.CustomEventPlatformApi {
    @Override
    public void trackEvent(@NonNull String name, @Nullable List<GeneratedCustomEventPlatformApi.CustomEventMetricMessage> metrics, @Nullable List<GeneratedCustomEventPlatformApi.CustomEventDimensionMessage> dimensions) {
        // Both maps stay null when their list is null or empty, so the SDK receives null rather
        // than an empty map.
        Map<String, String> properties = null;
        Map<String, Double> measurements = null;
        if (dimensions != null && !dimensions.isEmpty()) {
            properties = new HashMap<>();
            for (GeneratedCustomEventPlatformApi.CustomEventDimensionMessage message : dimensions) {
                // Duplicate keys keep the last value; for example, dimensions (a, "1") then (a,
                // "2") give a=2. The metrics loop below behaves the same way.
                properties.put(message.getKey(), message.getValue());
            }
        }

        if (metrics != null && !metrics.isEmpty()) {
            measurements = new HashMap<>();
            for (GeneratedCustomEventPlatformApi.CustomEventMetricMessage message : metrics) {
                measurements.put(message.getKey(), message.getValue());
            }
        }

        ApmCustomEvent.addEvent(name, properties, measurements);
    }
}
