/*
 * Handles the core APM calls from Dart: starting the SDK, setting user identity and setting custom
 * key-value properties. The Application supplied at construction is kept for start. That method
 * builds SDK options from the Dart message, adds the requested components and then starts the SDK.
 */
package com.aliyun.emas.apm.flutter;

import android.app.Application;
import android.text.TextUtils;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.crash.ApmCrashAnalysisComponent;
import com.aliyun.emas.apm.custom.event.ApmCustomEventComponent;
import com.aliyun.emas.apm.performance.ApmPerformanceComponent;
import com.aliyun.emas.apm.remote.log.ApmRemoteLogComponent;

import java.util.List;

import androidx.annotation.NonNull;

public class ApmPlatformApiImpl implements GeneratedApmPlatformApi.ApmPlatformApi {

    /**
     * Used only inside start, where it is handed to the options builder.
     */
    private final Application application;

    public ApmPlatformApiImpl(Application application) {
        this.application = application;
    }

    @Override
    public void setCustomProperties(@NonNull List<GeneratedApmPlatformApi.CustomKeyValueMessage> list) {
        // Entries are applied one at a time in list order through setCustomProperty, so null
        // values in the list are skipped the same way.
        for (GeneratedApmPlatformApi.CustomKeyValueMessage property : list) {
            this.setCustomProperty(property);
        }
    }

    @Override
    public void setCustomProperty(@NonNull GeneratedApmPlatformApi.CustomKeyValueMessage property) {
        // An entry whose value is null is dropped, and nothing is sent to the SDK for its key.
        if (property.getValue() != null) {
            Apm.setCustomKey(property.getKey(), property.getValue());
        }
    }

    @Override
    public void setUserId(@NonNull String userId) {
        Apm.setUserId(userId);
    }

    @Override
    public void setUserNick(@NonNull String userNick) {
        Apm.setUserNick(userNick);
    }

    @Override
    public void start(@NonNull GeneratedApmPlatformApi.ApmOptionsMessage apmOptions) {

        // App key, secret and application are always set; the optional fields below are set only
        // when non-empty, since TextUtils.isEmpty is true for both null and "".
        ApmOptions.Builder config = new ApmOptions.Builder()
                .setAppKey(apmOptions.getAppKey())
                .setAppSecret(apmOptions.getAppSecret())
                .setApplication(application);

        // optional
        if (!TextUtils.isEmpty(apmOptions.getChannel())) config.setChannel(apmOptions.getChannel());
        if (!TextUtils.isEmpty(apmOptions.getAppRsaSecret()))
            config.setAppRsaSecret(apmOptions.getAppRsaSecret());
        if (!TextUtils.isEmpty(apmOptions.getUserId())) config.setUserId(apmOptions.getUserId());
        if (!TextUtils.isEmpty(apmOptions.getUserNick()))
            config.setUserNick(apmOptions.getUserNick());

        // components
        if (apmOptions.getComponents() != null) {
            // Each name is matched exactly against four known strings; null entries and unknown
            // names are skipped, so ["crashAnalysis", "tracing", null] enables only the crash
            // analysis component.
            for (String component : apmOptions.getComponents()) {
                if (component == null) {
                    continue;
                }

                if (TextUtils.equals("crashAnalysis", component)) {
                    config.addComponent(ApmCrashAnalysisComponent.class);
                } else if (TextUtils.equals("performance", component)) {
                    config.addComponent(ApmPerformanceComponent.class);
                } else if (TextUtils.equals("remoteLog", component)) {
                    config.addComponent(ApmRemoteLogComponent.class);
                } else if (TextUtils.equals("customEvent", component)) {
                    config.addComponent(ApmCustomEventComponent.class);
                }
            }
        }

        // do preStart and start.
        Apm.preStart(config.build());
        // preStart receives the built options and start takes none, so the options reach the SDK
        // only through the preStart call made just before.
        Apm.start();
    }
}
