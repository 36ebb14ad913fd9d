/*
 * Base of the library's request caches: entries keyed by the caller's own key (e.g. a call
 * object), with evictExpired dropping stale ones and onEntryExpired told of each dropped entry.
 */
package com.alibaba.sdk.android.networkmonitor;

public abstract class BaseCache {
    public abstract CacheEntry get(Object key);

    public abstract void put(Object key, CacheEntry value);

    public abstract CacheEntry remove(Object key);

    public abstract void evictExpired();

    /** Called with each entry evictExpired removed; subclasses decide what becomes of it. */
    public abstract void onEntryExpired(CacheEntry entry);
}
