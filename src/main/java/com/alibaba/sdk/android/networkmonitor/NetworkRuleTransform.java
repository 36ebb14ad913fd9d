/*
 * The "network" settings transform: turns the settings JSON into a NetworkRule.
 *   {"enable": true, "sampleRate": 0.1, "sampleCount": 50, "reportInterval": 60,
 *    "urlRules": [{"pattern": "login", "sampleRate": 1.0}]}
 * Missing keys give a disabled rule with rate 0; rates are clamped to 0..1; reportInterval is in
 * seconds and defaults to 60 when missing or not positive; URL rules keep their order and those
 * without a pattern are skipped (a blank pattern would match every URL).
 */
package com.alibaba.sdk.android.networkmonitor;

import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.SettingProvider;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkRuleTransform implements SettingProvider.Transform {
    static final long DEFAULT_REPORT_INTERVAL_SECONDS = 60L;

    @Override
    public EventRule transform(JSONObject settings) {
        if (settings == null) {
            return null;
        }
        NetworkRule rule = new NetworkRule();
        rule.setEnable(settings.optBoolean("enable", false));
        rule.setSampleRate(clampRate(settings.optDouble("sampleRate", 0D)));
        rule.setSampleCount(Math.max(0, settings.optInt("sampleCount", 0)));
        long seconds = settings.optLong("reportInterval", DEFAULT_REPORT_INTERVAL_SECONDS);
        rule.setReportIntervalMillis((seconds > 0 ? seconds : DEFAULT_REPORT_INTERVAL_SECONDS) * 1000L);

        Set<NetworkRule.UrlSampleRule> urlRules = new LinkedHashSet<>();
        JSONArray items = settings.optJSONArray("urlRules");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item == null || item.optString("pattern", "").trim().isEmpty()) {
                    continue;
                }
                urlRules.add(new NetworkRule.UrlSampleRule(item.optString("pattern"),
                        clampRate(item.optDouble("sampleRate", 0D))));
            }
        }
        rule.setUrlRules(urlRules);
        return rule;
    }

    static double clampRate(double rate) {
        if (Double.isNaN(rate) || rate < 0D) {
            return 0D;
        }
        return Math.min(rate, 1D);
    }
}
