/*
 * Keyed cache of CacheEntry objects that drops entries older than five minutes and stamps app
 * background and foreground switches onto every stored entry. Each instance adds itself to
 * NetworkMonitor's listener list when constructed. Switch events are applied to the entries by a
 * task posted to the main thread.
 */
package com.alibaba.sdk.android.networkmonitor;

import android.os.SystemClock;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ExpiringEventCache extends BaseCache implements AppSwitchListener {
    public ConcurrentHashMap cache = null;
    /**
     * 300000 ms, which is five minutes on the elapsedRealtime clock.
     */
    private static final long EXPIRING_THRESHOLD = 300000L;

    public ExpiringEventCache() {
        cache = new ConcurrentHashMap();
        NetworkMonitor.getInstance().addAppSwitchListener(this);
    }

    @Override
    public void evictExpired() {
        // Example: now 1,000,000 gives a cutoff of 700,000. An entry stamped 650,000 is removed
        // and passed to onEntryExpired, while one stamped 750,000 stays. Entry timestamps must
        // come from this same clock.
        long now = SystemClock.elapsedRealtime();
        long expiringThreshold = now - EXPIRING_THRESHOLD;
        // ConcurrentHashMap iterators allow remove during iteration and do not throw on concurrent
        // updates.
        Iterator<Map.Entry<Object, CacheEntry>> iter = cache.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Object, CacheEntry> current = iter.next();
            CacheEntry entry = current.getValue();

            if (entry == null) {
                iter.remove();
                continue;
            }

            long timestamp = entry.getTimestamp();
            if (timestamp < expiringThreshold) {
                iter.remove();
                this.onEntryExpired(entry);
            }
        }
    }

    @Override
    public void onBackground(long timestamp) {
        // The event keeps the timestamp captured when the switch happened, not the time the posted
        // task runs.
        MainThreadHolder.get().getHandler().post(() -> dispatchEvent(new AppSwitchEvent("f2b", timestamp)));
    }

    @Override
    public CacheEntry get(Object key) {
        // An empty cache returns null without a lookup.
        if (cache == null || cache.isEmpty()) {
            return null;
        }

        return (CacheEntry) cache.get(key);
    }

    @Override
    public CacheEntry remove(Object key) {
        return (CacheEntry) cache.remove(key);
    }

    @Override
    public void onForeground(long timestamp) {
        MainThreadHolder.get().getHandler().post(() -> dispatchEvent(new AppSwitchEvent("b2f", timestamp)));
    }

    @Override
    public void put(Object key, CacheEntry value) {
        cache.put(key, value);
    }

    private void dispatchEvent(AppSwitchEvent event) {
        Iterator<Map.Entry<Object, CacheEntry>> iter = cache.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Object, CacheEntry> current = iter.next();
            CacheEntry entry = current.getValue();
            if (entry != null) {
                entry.addAppSwitchEvent(event);
            }
        }
    }
}
