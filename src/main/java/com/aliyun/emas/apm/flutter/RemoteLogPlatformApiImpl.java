/*
 * The RemoteLogPlatformApi handed to the plug-in's setup. The API declares no methods, so there is
 * nothing to implement.
 */
package com.aliyun.emas.apm.flutter;

public class RemoteLogPlatformApiImpl implements GeneratedRemoteLogPlatformApi.RemoteLogPlatformApi {
}
