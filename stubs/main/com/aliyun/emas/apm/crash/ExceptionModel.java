/*
 * Stand-in for the APM SDK, which is not served by any registry. It keeps and logs
 * (android.util.Log) what it is given and reports nowhere.
 */
package com.aliyun.emas.apm.crash;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ExceptionModel {
    private final String name;
    private final String reason;
    private final boolean custom;
    private final boolean quitApp;
    private final boolean urgent;
    private final SourceLanguage sourceLanguage;
    private final List<StackFrame> stackTrace;

    private ExceptionModel(Builder b) {
        name = b.name;
        reason = b.reason;
        custom = b.custom;
        quitApp = b.quitApp;
        urgent = b.urgent;
        sourceLanguage = b.sourceLanguage;
        stackTrace = b.stackTrace == null ? null
                : Collections.unmodifiableList(new ArrayList<>(b.stackTrace));
    }

    public String getName() { return name; }
    public String getReason() { return reason; }
    public boolean isCustom() { return custom; }
    public boolean isQuitApp() { return quitApp; }
    public boolean isUrgent() { return urgent; }
    public SourceLanguage getSourceLanguage() { return sourceLanguage; }
    /** Null when no stack trace was set. */
    public List<StackFrame> getStackTrace() { return stackTrace; }

    @Override
    public String toString() {
        return "ExceptionModel{" + sourceLanguage + " " + name + ": " + reason + ", custom=" + custom
                + ", quitApp=" + quitApp + ", urgent=" + urgent + ", stackTrace=" + stackTrace + "}";
    }

    public static final class Builder {
        private String name;
        private String reason;
        private boolean custom;
        private boolean quitApp;
        private boolean urgent;
        private SourceLanguage sourceLanguage;
        private List<StackFrame> stackTrace;

        public Builder setName(String v) { name = v; return this; }
        public Builder setReason(String v) { reason = v; return this; }
        public Builder setCustom(boolean v) { custom = v; return this; }
        public Builder setQuitApp(boolean v) { quitApp = v; return this; }
        public Builder setUrgent(boolean v) { urgent = v; return this; }
        public Builder setSourceLanguage(SourceLanguage v) { sourceLanguage = v; return this; }
        public Builder setStackTrace(List<StackFrame> v) { stackTrace = v; return this; }

        public ExceptionModel build() { return new ExceptionModel(this); }
    }
}
