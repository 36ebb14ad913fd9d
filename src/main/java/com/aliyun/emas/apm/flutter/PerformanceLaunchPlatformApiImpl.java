/*
 * The PerformanceLaunchPlatformApi handed to the plug-in's setup. The API declares no methods, so there is
 * nothing to implement.
 */
package com.aliyun.emas.apm.flutter;

public class PerformanceLaunchPlatformApiImpl implements GeneratedPerformanceLaunchPlatformApi.PerformanceLaunchPlatformApi {
}
