/*
 * Network-specific settings rule: it adds an upload interval, a sample count and per-URL sampling
 * overrides to the base EventRule.
 */
package com.alibaba.sdk.android.networkmonitor;

import com.aliyun.emas.apm.settings.EventRule;

import java.util.Set;

public class NetworkRule extends EventRule {
    public int sampleCount;
    public long reportIntervalMillis;
    /**
     * Each entry pairs a pattern for NetworkMonitor.matchesUrl with a rate that replaces the base
     * rate. Null or empty means only the base rate applies.
     */
    public Set<UrlSampleRule> urlRules;

    public void setUrlRules(Set<UrlSampleRule> urlRules) {
        this.urlRules = urlRules;
    }

    public void setReportIntervalMillis(long reportIntervalMillis) {
        this.reportIntervalMillis = reportIntervalMillis;
    }

    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public long getReportIntervalMillis() {
        return reportIntervalMillis;
    }

    public Set<UrlSampleRule> getUrlRules() {
        return urlRules;
    }

    /**
     * Immutable pair of a pattern and a rate, with the pattern in matchesUrl syntax.
     */
    public static class UrlSampleRule {
        public final double sampleRate;
        public final String pattern;

        public UrlSampleRule(String pattern, double sampleRate) {
            this.pattern = pattern;
            this.sampleRate = sampleRate;
        }

        public double getSampleRate() {
            return sampleRate;
        }

        public String getPattern() {
            return pattern;
        }
    }
}
