/*
 * Carries configuration messages from Dart to an ApmConfigurationPlatformApi implementation over
 * two basic message channels, one for the logger level and one for the environment. setup installs
 * a handler on each channel. The handler decodes the argument list, turns its leading integer into
 * the matching enum and calls the implementation. It then replies with either a one-element
 * success list or the three-element error list built by wrapError.
 */
package com.aliyun.emas.apm.flutter;

import android.util.Log;

import java.util.ArrayList;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

/**
 * Generated class from Pigeon.
 */
@SuppressWarnings({"unused", "unchecked", "CodeBlock2Expr", "RedundantSuppression"})
public class GeneratedApmConfigurationPlatformApi {
    // The returned list always has three entries. A FlutterError yields its code, message and
    // details, while any other throwable yields its toString text, its simple class name, and its
    // cause joined with the full stack trace.
    @NonNull
    public static ArrayList<Object> wrapError(@NonNull Throwable exception) {
        ArrayList<Object> errorList = new ArrayList<>(3);
        if (exception instanceof FlutterError) {
            FlutterError error = (FlutterError) exception;
            errorList.add(error.code);
            errorList.add(error.getMessage());
            errorList.add(error.details);
        } else {
            errorList.add(exception.toString());
            errorList.add(exception.getClass().getSimpleName());
            errorList.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
        }
        return errorList;
    }

    /**
     * Error class for passing custom error details to Flutter via a thrown PlatformException.
     */
    public static class FlutterError extends RuntimeException {
        /**
         * The error code.
         */
        public final String code;

        /**
         * The error details. Must be a datatype supported by the api codec.
         */
        public final Object details;

        /**
         * The message goes to RuntimeException, so getMessage returns it when wrapError builds the
         * reply.
         */
        public FlutterError(@NonNull String code, @Nullable String message, @Nullable Object details) {
            super(message);
            this.code = code;
            this.details = details;
        }
    }

    public enum ApmEnvironment {
        PRE(0),
        PRODUCTION(1);

        /**
         * Each index equals its constant's declaration position, which the handlers depend on when
         * they decode a wire integer through values().
         */
        final int index;

        private ApmEnvironment(int index) {
            this.index = index;
        }

    }

    // An incoming 3 decodes to INFO and 0 to ERROR, because values() lists constants in
    // declaration order.
    public enum ApmLoggerLevel {
        ERROR(0),
        WARNING(1),
        NOTICE(2),
        INFO(3),
        DEBUG(4);

        final int index;

        private ApmLoggerLevel(int index) {
            this.index = index;
        }

    }

    /**
     * Generated interface from Pigeon that represents a handler of messages from Flutter.
     */
    public interface ApmConfigurationPlatformApi {
        /**
         * The codec used by ApmConfigurationPlatformApi.
         */
        @NonNull
        static MessageCodec<Object> getCodec() {
            // A new codec instance is created on each call, so each channel in setup gets its own.
            return new StandardMessageCodec();
        }

        void setLoggerLevel(@NonNull ApmLoggerLevel level);

        void setEnvironment(@NonNull ApmEnvironment environment);

        /**
         * Sets up an instance of `ApmConfigurationPlatformApi` to handle messages through the `binaryMessenger`.
         */
        static void setup(@NonNull BinaryMessenger binaryMessenger, @Nullable ApmConfigurationPlatformApi api) {
            {
                // The channel name has to match the name used on the Dart side for the call to be
                // routed to this handler.
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.alicloud_apm.ApmConfigurationPlatformApi.setLoggerLevel", getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> {
                        ArrayList<Object> wrapped = new ArrayList<>();
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        // A null argument is passed on as a null level; in
                        // ApmConfigurationPlatformApiImpl, switching on null throws, and the catch
                        // below turns that into an error reply.
                        ApmLoggerLevel levelArg = (args.get(0) == null) ? null : ApmLoggerLevel.values()[(int) args.get(0)];
                        try {
                            api.setLoggerLevel(levelArg);
                            // Success is reported as a list whose only element is null.
                            wrapped.add(0, null);
                        } catch (Throwable exception) {
                            wrapped = wrapError(exception);
                        }
                        // Exactly one reply is sent per message, whether the call succeeded or
                        // threw.
                        reply.reply(wrapped);
                    });
                } else {
                    // A null api removes any handler previously installed on this channel.
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.alicloud_apm.ApmConfigurationPlatformApi.setEnvironment", getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> {
                        ArrayList<Object> wrapped = new ArrayList<>();
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        // Decoded the same way as the logger level: the integer indexes
                        // ApmEnvironment.values(), so 1 means PRODUCTION.
                        ApmEnvironment valueArg = (args.get(0) == null) ? null : ApmEnvironment.values()[(int) args.get(0)];
                        try {
                            api.setEnvironment(valueArg);
                            wrapped.add(0, null);
                        } catch (Throwable exception) {
                            wrapped = wrapError(exception);
                        }
                        reply.reply(wrapped);
                    });
                } else {
                    channel.setMessageHandler(null);
                }
            }
        }
    }
}
