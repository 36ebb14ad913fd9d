/*
 * Connects Dart callers to a native CustomEventPlatformApi implementation over one named message
 * channel for trackEvent. CustomEventPlatformApiCodec encodes the metric and dimension messages as
 * a tag byte followed by their two-slot field list. The handler unpacks the name and the two
 * optional lists, calls the api, and replies with either [null] or the error list built by
 * wrapError.
 */
package com.aliyun.emas.apm.flutter;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the two message classes, the codec and the trackEvent channel wiring as nested types; the
 * outer class keeps no state.
 */
@SuppressWarnings("all")
public class GeneratedCustomEventPlatformApi {

  /** Turns any Throwable into a three-element reply list of code, message and details. */
  @NonNull
  public static ArrayList<Object> wrapError(@NonNull Throwable exception) {
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      // Example: an IllegalStateException thrown by trackEvent reports its toString as the code,
      // "IllegalStateException" as the message, and its cause and stack trace as details.
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      errorList.add(
          "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }

  /** Error class for passing custom error details to Flutter. */
  public static class FlutterError extends RuntimeException {
    /**
     * code and details reach the reply only through wrapError; the message is stored by
     * RuntimeException through super.
     */
    public final String code;
    public final Object details;

    public FlutterError(@NonNull String code, @Nullable String message, @Nullable Object details) {
      super(message);
      this.code = code;
      this.details = details;
    }
  }

  /** A numeric measurement, sent as [key, value]; both are required. */
  public static final class CustomEventMetricMessage {
    @NonNull
    private String key;

    @NonNull
    public String getKey() {
      return key;
    }

    public void setKey(@NonNull String setterArg) {
      // The key must be present; a null key makes fromList throw, and with it the decoding of the
      // tag-129 value.
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"key\" is null.");
      }
      this.key = setterArg;
    }

    @NonNull
    private Double value;

    @NonNull
    public Double getValue() {
      return value;
    }

    public void setValue(@NonNull Double setterArg) {
      // Rejecting null here keeps every decoded metric carrying a number.
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"value\" is null.");
      }
      this.value = setterArg;
    }

    @NonNull
    public ArrayList<Object> toList() {
      // Key then value, matching the indices 0 and 1 that fromList reads.
      ArrayList<Object> toListResult = new ArrayList<Object>(2);
      toListResult.add(key);
      toListResult.add(value);
      return toListResult;
    }

    @NonNull
    public static CustomEventMetricMessage fromList(@NonNull ArrayList<Object> list) {
      CustomEventMetricMessage pigeonResult = new CustomEventMetricMessage();
      Object key = list.get(0);
      pigeonResult.setKey((String) key);
      Object value = list.get(1);
      // The cast expects a Double in slot 1; any other numeric type in that slot throws
      // ClassCastException.
      pigeonResult.setValue((Double) value);
      return pigeonResult;
    }
  }

  /** A string property, sent as [key, value]; both are required. */
  public static final class CustomEventDimensionMessage {
    @NonNull
    private String key;

    @NonNull
    public String getKey() {
      return key;
    }

    public void setKey(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"key\" is null.");
      }
      this.key = setterArg;
    }

    @NonNull
    private String value;

    @NonNull
    public String getValue() {
      return value;
    }

    public void setValue(@NonNull String setterArg) {
      // Both dimension fields are required, so a dimension with a null value fails while it is
      // decoded.
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"value\" is null.");
      }
      this.value = setterArg;
    }

    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(2);
      toListResult.add(key);
      toListResult.add(value);
      return toListResult;
    }

    @NonNull
    public static CustomEventDimensionMessage fromList(@NonNull ArrayList<Object> list) {
      CustomEventDimensionMessage pigeonResult = new CustomEventDimensionMessage();
      Object key = list.get(0);
      pigeonResult.setKey((String) key);
      Object value = list.get(1);
      pigeonResult.setValue((String) value);
      return pigeonResult;
    }
  }

  /** Tag 128 is CustomEventDimensionMessage and tag 129 is CustomEventMetricMessage. */
  public static class CustomEventPlatformApiCodec extends StandardMessageCodec {
    /**
     * One shared instance, returned by getCodec every time.
     */
    public static final CustomEventPlatformApiCodec INSTANCE = new CustomEventPlatformApiCodec();

    private CustomEventPlatformApiCodec() {}

    @Override
    protected Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      switch (type) {
        // This codec reuses tags 128 and 129 for different classes than the crash codec does, so
        // each channel must be read with its own codec.
        case (byte) 128:
          return CustomEventDimensionMessage.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 129:
          return CustomEventMetricMessage.fromList((ArrayList<Object>) readValue(buffer));
        default:
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    protected void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      if (value instanceof CustomEventDimensionMessage) {
        stream.write(128);
        // The two-slot list goes back through this same method, so its String and Double are
        // written as standard values.
        writeValue(stream, ((CustomEventDimensionMessage) value).toList());
      } else if (value instanceof CustomEventMetricMessage) {
        stream.write(129);
        writeValue(stream, ((CustomEventMetricMessage) value).toList());
      } else {
        super.writeValue(stream, value);
      }
    }
  }

  /** Platform API called from Dart over message channels. */
  public interface CustomEventPlatformApi {

    @NonNull
    static MessageCodec<Object> getCodec() {
      return CustomEventPlatformApiCodec.INSTANCE;
    }

    void trackEvent(
        @NonNull String name,
        @Nullable List<CustomEventMetricMessage> metrics,
        @Nullable List<CustomEventDimensionMessage> dimensions);

    /** Sets up an instance of `CustomEventPlatformApi` to handle messages through the `binaryMessenger`. */
    static void setup(@NonNull BinaryMessenger binaryMessenger, @Nullable CustomEventPlatformApi api) {
      {
        // The channel name and codec must match those the caller sends with, or messages never
        // arrive here.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.alicloud_apm.CustomEventPlatformApi.trackEvent", getCodec());
        // A null api clears the handler, which removes any handler set earlier on this channel.
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // Stays [null] on success and is replaced by the three-element error list if
                // trackEvent throws.
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String nameArg = (String) args.get(0);
                // Either list may be null. When present, the unchecked casts trust that the
                // elements are messages decoded from tag 129 for metrics and tag 128 for
                // dimensions.
                List<CustomEventMetricMessage> metricsArg = (List<CustomEventMetricMessage>) args.get(1);
                List<CustomEventDimensionMessage> dimensionsArg = (List<CustomEventDimensionMessage>) args.get(2);
                try {
                  api.trackEvent(nameArg, metricsArg, dimensionsArg);
                  // add(0, null) on the empty list gives the one-element success reply.
                  wrapped.add(0, null);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
                }
                // The handler replies exactly once, whether trackEvent returned or threw.
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
    }
  }
}
