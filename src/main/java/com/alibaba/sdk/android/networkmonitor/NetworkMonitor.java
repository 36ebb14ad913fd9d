/*
 * Process-wide singleton that decides which request URLs to monitor, records their events into a
 * lazily built session controller, and drives periodic and background uploads. init wires in the
 * SDK services once and moves state from 0 through 1 to 2. shouldIntercept and recordEvent do
 * nothing until state is 2. The "network" event rule from settingProvider gates interception,
 * picks the sample rate by URL pattern, and starts or stops the report trigger. App lifecycle
 * callbacks are passed on to the registered AppSwitchListeners along with an elapsedRealtime
 * timestamp.
 */
package com.alibaba.sdk.android.networkmonitor;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.keyvalue.CustomKeyValueProvider;
import com.aliyun.emas.apm.lifecycle.AppLifecycleSubject;
import com.aliyun.emas.apm.lifecycle.LifecycleObserver;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.privacy.PrivacySwitchProvider;
import com.aliyun.emas.apm.report.ReportTrigger;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.report.TriggerType;
import com.aliyun.emas.apm.session.SessionController;
import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.SettingProvider;
import com.aliyun.emas.apm.util.NetworkUtils;
import com.aliyun.emas.apm.util.SampleUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class NetworkMonitor {
    public static final String TAG = "Apm-NetworkMonitor";
    /**
     * Lifecycle values: 0 not initialised, 1 init in progress, 2 ready. An init that fails the app
     * key check leaves it at 0, so a later init may retry.
     */
    public final AtomicInteger state = new AtomicInteger(0);
    public Context context;
    public Logger logger;
    public Reporter reporter;
    public SettingProvider settingProvider;
    public ApmOptions options;
    public ApmSession session;
    public StartupTime startupTime;
    public PrivacySwitchProvider privacySwitchProvider;
    /**
     * Volatile so the double-checked creation in getSessionController hands a fully built
     * controller to other threads.
     */
    public volatile SessionController sessionController;
    /**
     * Copy-on-write, so lifecycle callbacks can iterate while caches register themselves from
     * other threads.
     */
    public final List observers = new CopyOnWriteArrayList();

    public CustomKeyValueProvider keyValueProvider;

    public ExecutorService executor;

    public static NetworkMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(ApmOptions apmOptions, SettingProvider settingProvider, Logger logger,
                     Reporter reporter, ApmSession apmSession, StartupTime startupTime,
                     PrivacySwitchProvider privacySwitchProvider, ExecutorService executor,
                     CustomKeyValueProvider keyValueProvider) {
        // This check runs before the state CAS, so a rejected call does not use up the one-time
        // init.
        if (TextUtils.isEmpty(apmOptions.getAppKey())) {
            logger.w("init network monitor failed. please check params.");
            return;
        }

        // Only the first caller moves 0 to 1. Any other call returns at once without waiting,
        // including one that races an init still in progress.
        if (!state.compareAndSet(0, 1)) {
            return;
        }

        this.context = apmOptions.getApplication().getApplicationContext();
        this.logger = logger;
        this.reporter = reporter;
        this.settingProvider = settingProvider;
        this.options = apmOptions;
        this.session = apmSession;
        this.privacySwitchProvider = privacySwitchProvider;
        this.startupTime = startupTime;
        this.executor = executor;

        NetworkMonitorSetup.setup();

        this.keyValueProvider = keyValueProvider;

        // Registered before the rule is requested below. Every rule check in this class acts only
        // on a NetworkRule.
        settingProvider.setTransform("network", new NetworkRuleTransform());

        AppLifecycleSubject.getInstance().addObserver(new LifecycleObserver() {
            @Override
            public void onBackground(Activity activity) {
                if (observers.isEmpty()) {
                    return;
                }
                // One timestamp is shared by every listener for this switch.
                long now = SystemClock.elapsedRealtime();
                Iterator iter = observers.iterator();
                while (iter.hasNext()) {
                    AppSwitchListener listener = (AppSwitchListener) iter.next();
                    listener.onBackground(now);
                }
            }

            @Override
            public void onForeground(Activity activity) {
                // Fires only when exactly one activity is active and the total count is not 1. A
                // lone activity with a total count of 1 produces no foreground event.
                if (AppLifecycleSubject.getInstance().getActiveActivityCount() == 1 &&
                        AppLifecycleSubject.getInstance().getTotalActivityCount() != 1) {
                    // 从后台切换到前台
                    if (observers.isEmpty()) {
                        return;
                    }
                    long now = SystemClock.elapsedRealtime();
                    Iterator iterator = observers.iterator();
                    while (iterator.hasNext()) {
                        AppSwitchListener listener = (AppSwitchListener) iterator.next();
                        listener.onForeground(now);
                    }
                }
            }
        });

        // The rule lookup is asynchronous. updateReportTrigger starts or stops the upload trigger
        // once the rule is known.
        settingProvider.getEventRuleAsync("network")
                .l(executor, this::updateReportTrigger);

        // Builds the session controller on the executor ahead of first use, so the first
        // recordEvent does not have to construct it.
        executor.execute(this::getSessionController);

        // Set last. Because state is atomic, a thread that reads 2 also sees every field assigned
        // above.
        state.set(2);
    }

    /**
     * Returns true only if init has finished, the URL is non-empty and not a gateway URL, an
     * enabled NetworkRule exists, and the sample draw hits.
     */
    public boolean shouldIntercept(String url) {
        if (state.get() != 2) {
            Log.d(TAG, "network monitor not init，" + " not intercept for url: " + url);
            return false;
        }

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // 排除发往apm-gw的请求
        if (url.contains("https://apm-gateway.aliyuncs.com")
                || url.contains("https://pre-apm-gateway.aliyuncs.com")) {
            return false;
        }

        EventRule rule = settingProvider.getEventRuleSync("network");
        if (!(rule instanceof NetworkRule)) {
            logger.d("do not have network rule");
            return false;
        }

        if (!rule.isEnable()) {
            logger.d("not enable network for url: " + url);
            return false;
        }

        // A matching URL rule replaces the base rate, and the first match in the set's iteration
        // order wins. Example: base 0.1 plus a rule "login" at 1.0 gives 1.0 for any URL
        // containing login and 0.1 for all others.
        Set<NetworkRule.UrlSampleRule> urlRules = ((NetworkRule) rule).getUrlRules();
        double sampleRate = rule.getSampleRate();
        if (urlRules != null && !urlRules.isEmpty()) {
            Iterator iterator = urlRules.iterator();
            while (iterator.hasNext()) {
                NetworkRule.UrlSampleRule urlSampleRule = (NetworkRule.UrlSampleRule) iterator.next();
                if (matchesUrl(urlSampleRule.getPattern(), url)) {
                    sampleRate = urlSampleRule.getSampleRate();
                    break;
                }
            }
        }

        if (!SampleUtils.INSTANCE.hitSample(sampleRate)) {
            logger.d("not hit sample for url: " + url);
            return false;
        }

        return true;
    }

    public boolean isIgnoredUrl(String url) {
        return false;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Runs with the async rule after init and again after each trigger firing, so a rule change
     * takes effect at the next firing. An enabled NetworkRule registers the trigger at its
     * reportIntervalMillis. A disabled rule or one that is not a NetworkRule, including null,
     * removes it.
     */
    public final void updateReportTrigger(EventRule rule) {
        if (rule instanceof NetworkRule) {
            if (rule.isEnable()) {
                // 开启上报触发器
                NetworkRule networkRule = (NetworkRule) rule;
                reporter.addReportTrigger(reportTrigger, networkRule.getReportIntervalMillis());
            } else {
                // 关闭上报触发器
                reporter.removeReportTrigger(reportTrigger);
            }
        } else {
            reporter.removeReportTrigger(reportTrigger);
        }
    }

    /**
     * A single shared instance, so add and remove refer to the same trigger object.
     */
    public ReportTrigger reportTrigger = new ReportTrigger() {
        @Override
        public String name() {
            return "network";
        }

        @Override
        public void onReportTrigger(TriggerType type) {
            // Only background switches and periodic ticks lead to the session close below. Any
            // other trigger type returns early.
            if (type == TriggerType.SWITCHING_BG) {
                // 切后台
            } else if (type == TriggerType.PERIODIC) {
                // 周期上报
            } else {
                return;
            }

            // Closes the current session, then re-reads the rule so the trigger is re-registered
            // or removed according to the latest setting.
            getSessionController().closeSession();

            EventRule rule = settingProvider.getEventRuleSync("network");
            updateReportTrigger(rule);
        }
    };

    /**
     * Events are dropped before init finishes or while no rule is loaded.
     */
    public void recordEvent(String url, JSONObject json) {
        if (state.get() != 2) {
            return;
        }

        logger.d("record network event for url: " + url);

        EventRule rule = settingProvider.getEventRuleSync("network");
        if (rule != null) {
            // Persists with the rate getSampleRate picks for the URL, as shouldIntercept does.
            getSessionController().persistEvent("network", json, getSampleRate(url));
        }
    }

    public void addAppSwitchListener(AppSwitchListener listener) {
        observers.add(listener);
    }

    /**
     * A pattern wrapped in slashes is a regex that must match the whole string, e.g. "/.*\\.png/"
     * becomes ".*\\.png". Any other pattern is a trimmed substring test, so a blank pattern
     * matches every URL. A bad regex, a null argument, or the lone pattern "/" (substring(1, 0)
     * throws) all yield false through the catch.
     */
    public static boolean matchesUrl(String pattern, String url) {
        try {
            if (pattern.startsWith("/") && pattern.endsWith("/")) {
                return Pattern.matches(
                        pattern.substring(1, pattern.lastIndexOf('/')),
                        url
                );
            }

            return url.trim().contains(pattern.trim());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same selection as shouldIntercept, but without the init, enable or sampling checks. Returns
     * 0 when no NetworkRule is loaded.
     */
    public double getSampleRate(String url) {
        EventRule rule = settingProvider.getEventRuleSync("network");
        if (!(rule instanceof NetworkRule)) {
            return 0D;
        }

        Set<NetworkRule.UrlSampleRule> urlRules = ((NetworkRule) rule).getUrlRules();
        double sampleRate = rule.getSampleRate();
        if (urlRules != null && !urlRules.isEmpty()) {
            Iterator iter = urlRules.iterator();
            while (iter.hasNext()) {
                NetworkRule.UrlSampleRule urlSampleRule = (NetworkRule.UrlSampleRule) iter.next();
                if (matchesUrl(urlSampleRule.getPattern(), url)) {
                    sampleRate = urlSampleRule.getSampleRate();
                    break;
                }
            }
        }

        return sampleRate;
    }

    /**
     * Reads context and keyValueProvider, so it needs a completed init.
     */
    public CacheEntry.NetworkInfo collectNetworkInfo() {
        CacheEntry.NetworkInfo networkInfo = new CacheEntry.NetworkInfo();
        networkInfo.setCarrier(NetworkUtils.INSTANCE.getCarrier(context));
        networkInfo.setNetworkType(NetworkUtils.INSTANCE.getNetworkType(context));
        networkInfo.setCustomKeyValues(keyValueProvider.getCachedCustomKeyValues());
        return networkInfo;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and the JVM's class
     * initialization makes that creation thread-safe.
     */
    public abstract static class InstanceHolder {
        public static final NetworkMonitor INSTANCE = new NetworkMonitor();
    }

    public PrivacySwitchProvider getPrivacySwitchProvider() {
        return privacySwitchProvider;
    }

    /**
     * Double-checked locking. The unlocked read is the fast path, and the second check under the
     * lock stops two threads from each building a controller. It needs options and the other
     * fields set by init.
     */
    public final SessionController getSessionController() {
        if (sessionController == null) {
            synchronized (this) {
                if (sessionController == null) {
                    sessionController = new NetworkSessionController(
                            options.getApplication(),
                            options,
                            session,
                            startupTime,
                            ".network.monitor",
                            logger,
                            reporter,
                            settingProvider,
                            executor
                    );
                }
            }
        }

        return sessionController;
    }
}
