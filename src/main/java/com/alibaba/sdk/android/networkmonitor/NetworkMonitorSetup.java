/*
 * One-time setup of the library's process state, run by NetworkMonitor.init: it makes the shared
 * main-thread Handler and the request-id generator ready before any cache or event uses them.
 * Later calls do nothing.
 */
package com.alibaba.sdk.android.networkmonitor;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public final class NetworkMonitorSetup {
    private static final AtomicBoolean DONE = new AtomicBoolean(false);

    private NetworkMonitorSetup() {
    }

    public static void setup() {
        if (!DONE.compareAndSet(false, true)) {
            return;
        }
        MainThreadHolder.get();
        Log.d(NetworkMonitor.TAG, "network monitor set up, id prefix " + IdGenerator.prefix);
    }
}
