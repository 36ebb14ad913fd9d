package com.alibaba.sdk.android.networkmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {
    private final NetworkMonitor monitor = NetworkMonitor.getInstance();
    private Application app;
    private SettingProvider settings;
    private Reporter reporter;
    private CustomKeyValueProvider keyValues;
    private ExecutorService executor;

    @Before
    public void setUp() {
        // The monitor is a process singleton; each test starts it from scratch.
        monitor.state.set(0);
        monitor.sessionController = null;
        monitor.observers.clear();
        app = RuntimeEnvironment.getApplication();
        AppLifecycleSubject.getInstance().attach(app);
        settings = new SettingProvider();
        reporter = new Reporter();
        keyValues = new CustomKeyValueProvider();
        executor = Executors.newSingleThreadExecutor();
    }

    @After
    public void tearDown() {
        executor.shutdownNow();
    }

    private ApmOptions options(String appKey) {
        return new ApmOptions.Builder().setAppKey(appKey).setAppSecret("secret").setApplication(app).build();
    }

    private void init(SettingProvider provider) throws Exception {
        monitor.init(options("key"), provider, new Logger("test"), reporter, new ApmSession("s1"),
                new StartupTime(), new PrivacySwitchProvider() { }, executor, keyValues);
    }

    private void flush() throws Exception {
        executor.submit(() -> { }).get();
    }

    private NetworkRule rule(String json) throws Exception {
        NetworkRule rule = (NetworkRule) settings.updateSettings("network", new JSONObject(json));
        flush();
        return rule;
    }

    @Test
    public void c20_initChecksKeyOnceAndWiresTheSdk() throws Exception {
        monitor.init(options(""), settings, new Logger("test"), reporter, new ApmSession("s1"),
                new StartupTime(), new PrivacySwitchProvider() { }, executor, keyValues);
        assertEquals(0, monitor.state.get());

        init(settings);
        init(new SettingProvider());
        assertEquals(2, monitor.state.get());
        assertSame(settings, monitor.settingProvider);

        rule("{\"enable\":true,\"sampleRate\":1,\"reportInterval\":30}");
        assertEquals(Long.valueOf(30000L), reporter.getReportTriggers().get(monitor.reportTrigger));
        assertTrue(monitor.sessionController instanceof NetworkSessionController);

        // The lifecycle observer passes a background switch to the caches' entries.
        ExpiringEventCache cache = new TestCache();
        CacheEntry entry = new CacheEntry("https://a.example/x", SystemClock.elapsedRealtime());
        cache.put("call", entry);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.pause().stop();
        ShadowLooper.idleMainLooper();
        assertEquals("f2b", entry.getEvents().get(0).id);
    }

    @Test
    public void c21_interceptAndRateByRule() throws Exception {
        assertFalse(monitor.shouldIntercept("https://a.example/x"));
        init(settings);
        assertEquals(0D, monitor.getSampleRate("https://a.example/x"), 0D);
        assertFalse(monitor.shouldIntercept("https://a.example/x"));

        rule("{\"enable\":true,\"sampleRate\":1,\"urlRules\":[{\"pattern\":\"skip\",\"sampleRate\":0},"
                + "{\"pattern\":\"/.*\\\\.png/\",\"sampleRate\":0.5}]}");
        assertTrue(monitor.shouldIntercept("https://a.example/x"));
        assertFalse(monitor.shouldIntercept("https://apm-gateway.aliyuncs.com/up"));
        assertFalse(monitor.shouldIntercept(""));
        assertFalse(monitor.shouldIntercept("https://a.example/skip"));
        assertEquals(0D, monitor.getSampleRate("https://a.example/skip"), 0D);
        assertEquals(0.5D, monitor.getSampleRate("https://a.example/i.png"), 0D);
        assertEquals(1D, monitor.getSampleRate("https://a.example/i.png?x"), 0D);

        rule("{\"enable\":false,\"sampleRate\":1}");
        assertFalse(monitor.shouldIntercept("https://a.example/x"));
    }

    @Test
    public void c22_recordEventAndTriggersCloseTheSession() throws Exception {
        init(settings);
        rule("{\"enable\":true,\"sampleRate\":1}");
        monitor.recordEvent("https://a.example/x", new JSONObject().put("url", "x"));
        List<JSONObject> kept = monitor.getSessionController().getPersistedEvents();
        assertEquals(1, kept.size());
        assertEquals("x", kept.get(0).getJSONObject("data").getString("url"));

        reporter.fire(TriggerType.SWITCHING_FG);
        assertTrue(reporter.getReports().isEmpty());
        reporter.fire(TriggerType.PERIODIC);
        assertEquals(1, reporter.getReports().size());
        JSONObject report = reporter.getReports().get(0);
        assertEquals(".network.monitor", report.getString("name"));
        assertEquals("s1", report.getString("session"));
        assertEquals(1, report.getJSONArray("events").length());
        assertTrue(monitor.getSessionController().getPersistedEvents().isEmpty());

        // A changed rule takes effect at the next firing: disabled removes the trigger.
        rule("{\"enable\":false,\"sampleRate\":1}");
        monitor.recordEvent("https://a.example/x", new JSONObject());
        reporter.fire(TriggerType.SWITCHING_BG);
        assertEquals(2, reporter.getReports().size());
        assertTrue(reporter.getReportTriggers().isEmpty());

        // Rate 0 drops the event; no rule at all drops it too.
        monitor.updateReportTrigger(rule("{\"enable\":true,\"sampleRate\":0,\"reportInterval\":5}"));
        assertEquals(Long.valueOf(5000L), reporter.getReportTriggers().get(monitor.reportTrigger));
        monitor.recordEvent("https://a.example/x", new JSONObject());
        assertTrue(monitor.getSessionController().getPersistedEvents().isEmpty());
        // A matching URL rule's rate replaces the base rate for the recorded event too.
        rule("{\"enable\":true,\"sampleRate\":0,\"urlRules\":[{\"pattern\":\"login\",\"sampleRate\":1}]}");
        monitor.recordEvent("https://a.example/login", new JSONObject());
        assertEquals(1, monitor.getSessionController().getPersistedEvents().size());
        monitor.updateReportTrigger(null);
        assertTrue(reporter.getReportTriggers().isEmpty());
    }

    @Test
    public void c23_cacheExpiresAndStampsSwitches() throws Exception {
        init(settings);
        TestCache cache = new TestCache();
        long now = SystemClock.elapsedRealtime();
        CacheEntry old = new CacheEntry("https://a.example/old", now - 300001L);
        CacheEntry edge = new CacheEntry("https://a.example/edge", now - 300000L);
        cache.put("old", old);
        cache.put("edge", edge);
        assertSame(edge, cache.get("edge"));

        cache.evictExpired();
        assertNull(cache.get("old"));
        assertEquals(1, cache.expired.size());
        assertSame(old, cache.expired.get(0));
        assertSame(edge, cache.remove("edge"));
        assertNull(cache.get("edge"));

        cache.put("a", edge);
        monitor.observers.forEach(l -> ((AppSwitchListener) l).onBackground(111L));
        cache.onForeground(222L);
        ShadowLooper.idleMainLooper();
        List<NetworkEvent> events = edge.getEvents();
        assertEquals("f2b", events.get(0).id);
        assertEquals(111L, events.get(0).timestamp);
        assertEquals("b2f", events.get(1).id);
        assertEquals(222L, events.get(1).timestamp);
    }

    @Test
    public void c24_eventJsonIdsAndNetworkInfo() throws Exception {
        init(settings);
        keyValues.put("tier", "gold");
        CacheEntry entry = new CacheEntry("https://a.example/x", 5L);
        entry.setNetworkInfo(monitor.collectNetworkInfo());
        ConnectEndEvent end = new ConnectEndEvent(7L);
        end.setAddress(new InetSocketAddress(InetAddress.getByAddress(new byte[] {10, 0, 0, 1}), 443));
        end.setNetworkProtocolName("h2");
        entry.addEvent(end);
        entry.addEvent(new NetworkEvent("", 8L));
        assertFalse(new NetworkEvent(null, 8L).isValid());

        JSONObject json = entry.toJson();
        JSONArray events = json.getJSONArray("events");
        assertEquals(1, events.length());
        assertEquals("conE", events.getJSONObject(0).getString("id"));
        assertEquals("10.0.0.1", events.getJSONObject(0).getString("ip"));
        assertEquals("h2", events.getJSONObject(0).getString("networkProtocolName"));
        JSONObject network = json.getJSONObject("network");
        assertTrue(network.has("carrier"));
        assertTrue(network.has("networkType"));
        assertEquals("gold", network.getJSONObject("customKeyValues").getString("tier"));

        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 50; i++) {
            String id = IdGenerator.nextId();
            assertEquals(30, id.length());
            assertTrue(id.startsWith(IdGenerator.prefix));
            ids.add(id);
        }
        assertEquals(50, ids.size());
        IdGenerator.counter.set(9000);
        assertEquals(9001, IdGenerator.nextCount());
        assertEquals(1000, IdGenerator.nextCount());
    }

    @Test
    public void c25_emptySetProvider() {
        EmptySetProvider provider = new EmptySetProvider();
        assertTrue(((Set<?>) provider.get()).isEmpty());
        assertSame(provider.get(), provider.get());
    }

    @Test
    public void ruleTransformEdges() throws Exception {
        NetworkRuleTransform transform = new NetworkRuleTransform();
        NetworkRule empty = (NetworkRule) transform.transform(new JSONObject());
        assertFalse(empty.isEnable());
        assertEquals(0D, empty.getSampleRate(), 0D);
        assertEquals(60000L, empty.getReportIntervalMillis());
        assertTrue(empty.getUrlRules().isEmpty());
        assertNull(transform.transform(null));

        NetworkRule rule = (NetworkRule) transform.transform(new JSONObject(
                "{\"enable\":true,\"sampleRate\":1.5,\"sampleCount\":9,\"reportInterval\":-1,"
                        + "\"urlRules\":[{\"sampleRate\":1},{\"pattern\":\" \"},"
                        + "{\"pattern\":\"b\",\"sampleRate\":-2},{\"pattern\":\"a\",\"sampleRate\":0.25}]}"));
        assertEquals(1D, rule.getSampleRate(), 0D);
        assertEquals(9, rule.getSampleCount());
        assertEquals(60000L, rule.getReportIntervalMillis());
        List<NetworkRule.UrlSampleRule> urlRules = new ArrayList<>(rule.getUrlRules());
        assertEquals(2, urlRules.size());
        assertEquals("b", urlRules.get(0).getPattern());
        assertEquals(0D, urlRules.get(0).getSampleRate(), 0D);
        assertEquals(0.25D, urlRules.get(1).getSampleRate(), 0D);

        assertFalse(NetworkMonitor.matchesUrl("/", "https://a.example/"));
        assertFalse(NetworkMonitor.matchesUrl("/[/", "https://a.example/"));
        assertFalse(NetworkMonitor.matchesUrl(null, "https://a.example/"));
        assertTrue(NetworkMonitor.matchesUrl(" example ", "https://a.example/"));
    }

    private static final class TestCache extends ExpiringEventCache {
        final List<CacheEntry> expired = new ArrayList<>();

        @Override
        public void onEntryExpired(CacheEntry entry) {
            expired.add(entry);
        }
    }
}
