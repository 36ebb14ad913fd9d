/*
 * Translates configuration calls arriving from Dart into calls on the native APM SDK; only the
 * logger level reaches the SDK.
 */
package com.aliyun.emas.apm.flutter;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.logger.LoggerLevel;

import androidx.annotation.NonNull;

public class ApmConfigurationPlatformApiImpl implements GeneratedApmConfigurationPlatformApi.ApmConfigurationPlatformApi {
    @Override
    public void setLoggerLevel(@NonNull GeneratedApmConfigurationPlatformApi.ApmLoggerLevel apmLoggerLevel) {
        // INFO is the fallback, and the Dart-side NOTICE level has no case, so NOTICE ends up as
        // INFO; WARNING maps to the SDK's WARN.
        LoggerLevel loggerLevel = LoggerLevel.INFO;
        switch (apmLoggerLevel) {
            case DEBUG:
                loggerLevel = LoggerLevel.DEBUG;
                break;
            case INFO:
                loggerLevel = LoggerLevel.INFO;
                break;
            case WARNING:
                loggerLevel = LoggerLevel.WARN;
                break;
            case ERROR:
                loggerLevel = LoggerLevel.ERROR;
                break;
        }
        Apm.setLoggerLevel(loggerLevel);
    }

    /**
     * The environment value is accepted but changes nothing.
     */
    @Override
    public void setEnvironment(@NonNull GeneratedApmConfigurationPlatformApi.ApmEnvironment apmEnvironment) {
        //noop
    }
}
