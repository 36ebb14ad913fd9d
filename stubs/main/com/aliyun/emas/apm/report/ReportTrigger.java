/*
 * Stand-in for the APM SDK, which no registry serves. It keeps and logs what it is given and
 * reports nowhere.
 * A component's hook that the Reporter fires.
 */
package com.aliyun.emas.apm.report;

public interface ReportTrigger {
    String name();

    void onReportTrigger(TriggerType type);
}
