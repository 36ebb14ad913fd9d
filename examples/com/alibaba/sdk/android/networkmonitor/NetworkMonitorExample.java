/*
 * The library example: plays the APM SDK's part for the network monitor. It inits NetworkMonitor
 * with the SDK stand-in objects, hands the settings JSON in -Drule=FILE to the "network" rule
 * transform, prints shouldIntercept and getSampleRate for each URL in -Durls=A,B, records one
 * request's events through an ExpiringEventCache and recordEvent, fires the PERIODIC trigger and
 * prints what the session controller persisted and closed.
 *   mvn -q test -Dtest=NetworkMonitorExample -Drule=examples/network-rule.json -Durls=A,B
 */
package com.alibaba.sdk.android.networkmonitor;

import android.app.Application;
import android.os.SystemClock;

import app.injection.EmptySetProvider;

import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.keyvalue.CustomKeyValueProvider;
import com.aliyun.emas.apm.lifecycle.AppLifecycleSubject;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.privacy.PrivacySwitchProvider;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.report.TriggerType;
import com.aliyun.emas.apm.settings.SettingProvider;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs under Robolectric so that Application, SystemClock, Uri and android.util.Log work in a
 * plain JVM test.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorExample {
    @Test
    public void run() throws Exception {
        // Both inputs are JVM system properties, so they must reach the test JVM; an empty value
        // counts as missing, the same as an absent one.
        String ruleFile = System.getProperty("rule");
        String urls = System.getProperty("urls");
        if (ruleFile == null || ruleFile.isEmpty() || urls == null || urls.isEmpty()) {
            throw new IllegalArgumentException("give -Drule=FILE and -Durls=A,B");
        }

        // Sends android.util.Log output, such as the line NetworkMonitorSetup logs with Log.d, to
        // standard output next to the println results.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleSubject.getInstance().attach(app);
        // The key and secret are fixed example strings, and the builder is given the Robolectric
        // application.
        ApmOptions options = new ApmOptions.Builder().setAppKey("example-key")
                .setAppSecret("example-secret").setApplication(app).build();
        SettingProvider settings = new SettingProvider();
        Reporter reporter = new Reporter();
        // A single-thread executor runs its tasks one at a time in submission order, and the empty
        // task below relies on that.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        System.out.println("EmptySetProvider gives the SDK " + new EmptySetProvider().get());

        NetworkMonitor monitor = NetworkMonitor.getInstance();
        monitor.init(options, settings, new Logger("Apm-Example"), reporter, new ApmSession(),
                new StartupTime(), new PrivacySwitchProvider() { }, executor,
                new CustomKeyValueProvider());

        String json = new String(Files.readAllBytes(Paths.get(ruleFile)), StandardCharsets.UTF_8);
        // Throws JSONException if the file does not hold a JSON object, and ClassCastException if
        // the "network" transform returns something other than a NetworkRule.
        NetworkRule rule = (NetworkRule) settings.updateSettings("network", new JSONObject(json));
        // Under the transform's rules, a missing or non-positive reportInterval prints as 60000,
        // and a sampleRate of 1.5 prints as 1.0.
        System.out.println("rule: enable=" + rule.isEnable() + " sampleRate=" + rule.getSampleRate()
                + " reportIntervalMillis=" + rule.getReportIntervalMillis()
                + " urlRules=" + rule.getUrlRules().size());
        // Waits on an empty task. The executor has one thread, so by the time get returns, every
        // task queued before it (during init or the settings update) has finished, and the trigger
        // count is not read early.
        executor.submit(() -> { }).get();
        System.out.println("report triggers: " + reporter.getReportTriggers().size());

        // split drops trailing empty pieces and trims nothing, so "A, B" yields "A" and " B" with
        // its leading space.
        String[] list = urls.split(",");
        for (String url : list) {
            System.out.println(url + " shouldIntercept=" + monitor.shouldIntercept(url)
                    + " sampleRate=" + monitor.getSampleRate(url));
        }

        // Overrides only the expiry hook, so any entry that evictExpired drops during the run
        // shows up as an "expired" line.
        ExpiringEventCache cache = new ExpiringEventCache() {
            @Override
            public void onEntryExpired(CacheEntry entry) {
                System.out.println("expired " + entry.getUrl());
            }
        };
        // The single recorded request uses the first URL given.
        String url = list[0];
        // A fresh Object serves as the caller's own key; it equals only itself, so no other key
        // can reach this entry.
        Object call = new Object();
        CacheEntry entry = new CacheEntry(url, SystemClock.elapsedRealtime());
        // The network info is captured at the request's start, before any event is added.
        entry.setNetworkInfo(monitor.collectNetworkInfo());
        cache.put(call, entry);
        RequestStartEvent start = new RequestStartEvent(SystemClock.elapsedRealtime());
        start.setMethod("GET");
        // Each event goes through a fresh get on the same key, which returns the entry put above.
        cache.get(call).addEvent(start);
        DnsStartEvent dns = new DnsStartEvent(SystemClock.elapsedRealtime());
        // getHost returns null for a URL without a scheme, such as "example.com/a", so the DNS
        // event then carries no domain.
        dns.setDomain(android.net.Uri.parse(url).getHost());
        cache.get(call).addEvent(dns);
        ResponseHeaderEvent response = new ResponseHeaderEvent("resH", SystemClock.elapsedRealtime());
        response.setHttpCode(200);
        cache.get(call).addEvent(response);
        // Removing the entry before recording it means the cache no longer holds the finished
        // request.
        CacheEntry done = cache.remove(call);
        monitor.recordEvent(url, done.toJson());

        // Printed before and after the PERIODIC trigger, so the two lines show what closing the
        // session did to the persisted events.
        System.out.println("persisted: " + monitor.getSessionController().getPersistedEvents());
        reporter.fire(TriggerType.PERIODIC);
        System.out.println("closed: " + reporter.getReports());
        System.out.println("persisted after close: "
                + monitor.getSessionController().getPersistedEvents());
        // Stops the executor from taking new tasks so its worker thread can end.
        executor.shutdown();
    }
}
