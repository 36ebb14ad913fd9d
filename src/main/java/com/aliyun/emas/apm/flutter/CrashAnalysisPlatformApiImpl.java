/*
 * Forwards crash-analysis calls from Dart to the SDK's crash-analysis singleton. Log messages pass
 * straight through, while exception messages are rebuilt as SDK exception models with converted
 * stack frames. Only exceptions tagged with the Dart source language are rebuilt and recorded.
 */
package com.aliyun.emas.apm.flutter;

import com.aliyun.emas.apm.crash.ApmCrashAnalysis;
import com.aliyun.emas.apm.crash.ExceptionModel;
import com.aliyun.emas.apm.crash.SourceLanguage;
import com.aliyun.emas.apm.crash.StackFrame;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.NonNull;

public class CrashAnalysisPlatformApiImpl implements GeneratedCrashAnalysisPlatformApi.CrashAnalysisPlatformApi {

    @Override
    public void log(@NonNull String message) {
        ApmCrashAnalysis.getInstance().log(message);
    }

    @Override
    public void recordException(@NonNull GeneratedCrashAnalysisPlatformApi.ExceptionModelMessage model) {
        ExceptionModel exception = null;
        // For any language other than DART, exception stays null and nothing is recorded.
        if (model.getLanguage() == GeneratedCrashAnalysisPlatformApi.FlutterSourceLanguage.DART) {
            List<StackFrame> stackFrames = new ArrayList<>();
            if (model.getStackTrace() != null) {
                for (GeneratedCrashAnalysisPlatformApi.StackFrameMessage frame : model.getStackTrace()) {
                    stackFrames.add(getStackFrame(frame));
                }
            }

            // Boolean.TRUE.equals turns a null custom, quitApp or urgent flag into false instead
            // of failing on unboxing.
            ExceptionModel.Builder builder = new ExceptionModel.Builder()
                    .setName(model.getName())
                    .setReason(model.getReason())
                    .setCustom(Boolean.TRUE.equals(model.getCustom()))
                    .setQuitApp(Boolean.TRUE.equals(model.getQuitApp()))
                    .setUrgent(Boolean.TRUE.equals(model.getUrgent()))
                    .setSourceLanguage(SourceLanguage.Dart);

            // An absent or empty Dart stack trace leaves the builder's stack trace unset rather
            // than set to an empty list.
            if (!stackFrames.isEmpty()) {
                builder.setStackTrace(stackFrames);
            }

            exception = builder.build();
        }

        if (exception != null) {
            ApmCrashAnalysis.getInstance().recordException(exception);
        }
    }

    /**
     * The property name and value are accepted and discarded.
     */
    @Override
    public void recordInternalProperty(@NonNull String key, @NonNull Object value) {

    }

    // -------------------- private methods --------------------

    @NonNull
    private StackFrame getStackFrame(GeneratedCrashAnalysisPlatformApi.StackFrameMessage frame) {
        // Each frame field is copied only when non-null, so a frame missing, say, its file or line
        // still produces a StackFrame with those fields left unset.
        StackFrame.Builder builder = new StackFrame.Builder();
        if (frame.getAddress() != null) {
            builder.setAddress(frame.getAddress());
        }

        if (frame.getFile() != null) {
            builder.setFile(frame.getFile());
        }

        if (frame.getLibrary() != null) {
            builder.setLibrary(frame.getLibrary());
        }

        if (frame.getLine() != null) {
            // intValue narrows the line number to an int.
            builder.setLine(frame.getLine().intValue());
        }

        if (frame.getSymbol() != null) {
            builder.setSymbol(frame.getSymbol());
        }


        return builder.build();
    }
}
