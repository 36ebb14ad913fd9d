/*
 * Stand-in for the APM SDK, which is not served by any registry. It keeps and logs
 * (android.util.Log) what it is given and reports nowhere.
 */
package com.aliyun.emas.apm.custom.event;

/** Names a component for ApmOptions.Builder.addComponent; it holds no behaviour. */
public final class ApmCustomEventComponent {
    private ApmCustomEventComponent() {}
}
