/*
 * Stand-in for the APM SDK, which no registry serves. It keeps and logs what it is given and
 * reports nowhere.
 * Keeps the custom keys set on the SDK; getCachedCustomKeyValues hands back a copy.
 */
package com.aliyun.emas.apm.keyvalue;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CustomKeyValueProvider {
    private final Map<String, String> values = new LinkedHashMap<>();

    public synchronized void put(String key, String value) {
        values.put(key, value);
    }

    public synchronized Map<String, String> getCachedCustomKeyValues() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }
}
