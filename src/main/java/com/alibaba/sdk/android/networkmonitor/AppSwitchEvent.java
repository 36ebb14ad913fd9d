/*
 * Marks an app switch between background and foreground. The caller supplies the id, such as "f2b"
 * or "b2f".
 */
package com.alibaba.sdk.android.networkmonitor;

public class AppSwitchEvent extends NetworkEvent {
    public AppSwitchEvent(String id, long timestamp) {
        super(id, timestamp);
    }
}
