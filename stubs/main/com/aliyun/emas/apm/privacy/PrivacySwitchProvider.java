/*
 * Stand-in for the APM SDK, which no registry serves. It keeps and logs what it is given and
 * reports nowhere.
 * The SDK's privacy switch, handed to components that keep it for later checks; nothing here
 * reads it yet.
 */
package com.aliyun.emas.apm.privacy;

public interface PrivacySwitchProvider {
}
