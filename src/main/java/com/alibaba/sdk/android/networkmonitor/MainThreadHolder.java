/*
 * One Handler on the main looper, shared by the library for work that must run on the main thread.
 */
package com.alibaba.sdk.android.networkmonitor;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadHolder {
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadHolder() {
    }

    public static MainThreadHolder get() {
        return Holder.INSTANCE;
    }

    public Handler getHandler() {
        return handler;
    }

    private static final class Holder {
        static final MainThreadHolder INSTANCE = new MainThreadHolder();
    }
}
