/*
 * Stand-in for the APM SDK, which no registry serves. It keeps and logs what it is given and
 * reports nowhere.
 * When the process started, on the elapsedRealtime clock.
 */
package com.aliyun.emas.apm;

import android.os.SystemClock;

public class StartupTime {
    private final long elapsedRealtime;

    public StartupTime() {
        this(SystemClock.elapsedRealtime());
    }

    public StartupTime(long elapsedRealtime) {
        this.elapsedRealtime = elapsedRealtime;
    }

    public long getElapsedRealtime() {
        return elapsedRealtime;
    }
}
