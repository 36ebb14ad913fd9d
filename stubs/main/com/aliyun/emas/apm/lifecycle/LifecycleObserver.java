/*
 * Stand-in for the APM SDK, which no registry serves. It keeps and logs what it is given and
 * reports nowhere.
 * Told by AppLifecycleSubject when the app goes to the background or an activity starts.
 */
package com.aliyun.emas.apm.lifecycle;

import android.app.Activity;

public interface LifecycleObserver {
    void onBackground(Activity activity);

    void onForeground(Activity activity);
}
