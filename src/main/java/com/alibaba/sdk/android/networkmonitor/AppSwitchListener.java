/*
 * Told by NetworkMonitor when the app goes to the background or comes back, with the
 * elapsedRealtime of the switch.
 */
package com.alibaba.sdk.android.networkmonitor;

public interface AppSwitchListener {
    void onBackground(long timestamp);

    void onForeground(long timestamp);
}
