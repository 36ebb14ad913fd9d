/*
 * Stand-in for the APM SDK, which no registry serves. It keeps and logs what it is given and
 * reports nowhere.
 * Why a report trigger fires.
 */
package com.aliyun.emas.apm.report;

public enum TriggerType {
    SWITCHING_BG,
    SWITCHING_FG,
    PERIODIC
}
