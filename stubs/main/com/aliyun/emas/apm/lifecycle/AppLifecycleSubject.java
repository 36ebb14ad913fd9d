/*
 * Stand-in for the APM SDK, which no registry serves. It keeps and logs what it is given and
 * reports nowhere.
 * Tracks activities through the Application's lifecycle callbacks once attach is called. The
 * active count is started minus stopped activities; the total count is every start so far. Each
 * start tells observers onForeground; the stop that leaves no activity started tells onBackground.
 */
package com.aliyun.emas.apm.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLifecycleSubject implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "Apm-Lifecycle";
    private static final AppLifecycleSubject INSTANCE = new AppLifecycleSubject();

    private final List<LifecycleObserver> observers = new CopyOnWriteArrayList<>();
    private Application application;
    private int activeCount;
    private int totalCount;

    public static AppLifecycleSubject getInstance() {
        return INSTANCE;
    }

    /** Registers for the application's activity callbacks; a second call for it does nothing. */
    public synchronized void attach(Application app) {
        if (application == app) {
            return;
        }
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
        application = app;
        activeCount = 0;
        totalCount = 0;
        app.registerActivityLifecycleCallbacks(this);
    }

    public void addObserver(LifecycleObserver observer) {
        observers.add(observer);
        Log.d(TAG, "observer added, " + observers.size() + " in all");
    }

    public synchronized int getActiveActivityCount() {
        return activeCount;
    }

    public synchronized int getTotalActivityCount() {
        return totalCount;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (this) {
            activeCount++;
            totalCount++;
        }
        for (LifecycleObserver observer : observers) {
            observer.onForeground(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean background;
        synchronized (this) {
            activeCount = Math.max(0, activeCount - 1);
            background = activeCount == 0;
        }
        if (background) {
            Log.d(TAG, "app in background");
            for (LifecycleObserver observer : observers) {
                observer.onBackground(activity);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
