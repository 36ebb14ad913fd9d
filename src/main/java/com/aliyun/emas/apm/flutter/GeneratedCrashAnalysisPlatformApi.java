/*
 * Connects Dart callers to a native CrashAnalysisPlatformApi implementation over three named
 * message channels, one per interface method. CrashAnalysisPlatformApiCodec encodes the two
 * message classes as a tag byte followed by their field list. Each handler unpacks its arguments,
 * calls the api, and replies with either [null] or the error list built by wrapError.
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
 * Holds the message classes, the codec and the channel wiring as nested types; the outer class
 * keeps no state of its own.
 */
@SuppressWarnings("all")
public class GeneratedCrashAnalysisPlatformApi {

  /** Turns any Throwable into a three-element reply list of code, message and details. */
  @NonNull
  public static ArrayList<Object> wrapError(@NonNull Throwable exception) {
    // Both branches fill exactly three slots in the same order, so the reply always has one fixed
    // shape.
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      // For any other throwable the slots shift. toString fills the code slot, for example
      // "java.lang.IllegalStateException: boom". The simple class name "IllegalStateException"
      // fills the message slot. The cause and the full stack trace fill details.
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

  /** The language an exception comes from; sent as its index. */
  public enum FlutterSourceLanguage {
    /**
     * fromList maps an index back with values()[index], so each index must equal its constant's
     * position; DART must stay index 0 at position 0.
     */
    DART(0);

    final int index;

    private FlutterSourceLanguage(final int index) {
      this.index = index;
    }
  }

  /** One stack frame, sent as the five-slot list [address, file, library, line, symbol]. */
  public static final class StackFrameMessage {
    @Nullable
    private String address;

    @Nullable
    public String getAddress() {
      return address;
    }

    public void setAddress(@Nullable String setterArg) {
      this.address = setterArg;
    }

    @Nullable
    private String file;

    @Nullable
    public String getFile() {
      return file;
    }

    public void setFile(@Nullable String setterArg) {
      this.file = setterArg;
    }

    @Nullable
    private String library;

    @Nullable
    public String getLibrary() {
      return library;
    }

    public void setLibrary(@Nullable String setterArg) {
      this.library = setterArg;
    }

    @Nullable
    private Long line;

    @Nullable
    public Long getLine() {
      return line;
    }

    public void setLine(@Nullable Long setterArg) {
      this.line = setterArg;
    }

    @Nullable
    private String symbol;

    @Nullable
    public String getSymbol() {
      return symbol;
    }

    public void setSymbol(@Nullable String setterArg) {
      this.symbol = setterArg;
    }

    @NonNull
    public ArrayList<Object> toList() {
      // The slot order here must match the indices fromList reads, 0 through 4.
      ArrayList<Object> toListResult = new ArrayList<Object>(5);
      toListResult.add(address);
      toListResult.add(file);
      toListResult.add(library);
      toListResult.add(line);
      toListResult.add(symbol);
      return toListResult;
    }

    /** The line arrives as Integer or Long depending on its size; both become a Long. */
    @NonNull
    public static StackFrameMessage fromList(@NonNull ArrayList<Object> list) {
      StackFrameMessage pigeonResult = new StackFrameMessage();
      Object address = list.get(0);
      pigeonResult.setAddress((String) address);
      Object file = list.get(1);
      pigeonResult.setFile((String) file);
      Object library = list.get(2);
      pigeonResult.setLibrary((String) library);
      Object line = list.get(3);
      // Null is checked first because the inner conditional unboxes both branches to long. An
      // Integer 42 becomes 42L, and a Long passes through unchanged.
      pigeonResult.setLine(
          (line == null) ? null : ((line instanceof Integer) ? (Integer) line : (Long) line));
      Object symbol = list.get(4);
      pigeonResult.setSymbol((String) symbol);
      return pigeonResult;
    }
  }

  /**
   * An exception from Dart, sent as the seven-slot list [name, reason, language, custom, quitApp,
   * urgent, stackTrace]. name, reason and language are required.
   */
  public static final class ExceptionModelMessage {
    @NonNull
    private String name;

    @NonNull
    public String getName() {
      return name;
    }

    public void setName(@NonNull String setterArg) {
      // A null name fails here, so fromList throws for a message whose first slot is null; reason
      // and language behave the same way.
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"name\" is null.");
      }
      this.name = setterArg;
    }

    @NonNull
    private String reason;

    @NonNull
    public String getReason() {
      return reason;
    }

    public void setReason(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"reason\" is null.");
      }
      this.reason = setterArg;
    }

    /**
     * Required like name and reason, yet toList still guards against null for an instance whose
     * setter was never called.
     */
    @NonNull
    private FlutterSourceLanguage language;

    @NonNull
    public FlutterSourceLanguage getLanguage() {
      return language;
    }

    public void setLanguage(@NonNull FlutterSourceLanguage setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"language\" is null.");
      }
      this.language = setterArg;
    }

    @Nullable
    private Boolean custom;

    @Nullable
    public Boolean getCustom() {
      return custom;
    }

    public void setCustom(@Nullable Boolean setterArg) {
      this.custom = setterArg;
    }

    @Nullable
    private Boolean quitApp;

    @Nullable
    public Boolean getQuitApp() {
      return quitApp;
    }

    public void setQuitApp(@Nullable Boolean setterArg) {
      this.quitApp = setterArg;
    }

    @Nullable
    private Boolean urgent;

    @Nullable
    public Boolean getUrgent() {
      return urgent;
    }

    public void setUrgent(@Nullable Boolean setterArg) {
      this.urgent = setterArg;
    }

    @Nullable
    private List<StackFrameMessage> stackTrace;

    @Nullable
    public List<StackFrameMessage> getStackTrace() {
      return stackTrace;
    }

    public void setStackTrace(@Nullable List<StackFrameMessage> setterArg) {
      this.stackTrace = setterArg;
    }

    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(7);
      toListResult.add(name);
      toListResult.add(reason);
      // Only the enum's index is sent, so DART goes out as 0.
      toListResult.add(language == null ? null : language.index);
      toListResult.add(custom);
      toListResult.add(quitApp);
      toListResult.add(urgent);
      toListResult.add(stackTrace);
      return toListResult;
    }

    /** The language slot holds the enum index; stack frames arrive decoded by the codec. */
    @NonNull
    public static ExceptionModelMessage fromList(@NonNull ArrayList<Object> list) {
      ExceptionModelMessage pigeonResult = new ExceptionModelMessage();
      Object name = list.get(0);
      pigeonResult.setName((String) name);
      Object reason = list.get(1);
      pigeonResult.setReason((String) reason);
      Object language = list.get(2);
      // The cast unboxes the slot as an Integer; an index outside values() throws
      // ArrayIndexOutOfBoundsException.
      pigeonResult.setLanguage(
          language == null ? null : FlutterSourceLanguage.values()[(int) language]);
      Object custom = list.get(3);
      pigeonResult.setCustom((Boolean) custom);
      Object quitApp = list.get(4);
      pigeonResult.setQuitApp((Boolean) quitApp);
      Object urgent = list.get(5);
      pigeonResult.setUrgent((Boolean) urgent);
      Object stackTrace = list.get(6);
      // The unchecked cast trusts the list's elements; they are StackFrameMessage objects only
      // when each one was written with tag 129.
      pigeonResult.setStackTrace((List<StackFrameMessage>) stackTrace);
      return pigeonResult;
    }
  }

  /** Tag 128 is ExceptionModelMessage and tag 129 is StackFrameMessage. */
  public static class CrashAnalysisPlatformApiCodec extends StandardMessageCodec {
    /**
     * One shared instance; the private constructor means getCodec always returns this same codec.
     */
    public static final CrashAnalysisPlatformApiCodec INSTANCE = new CrashAnalysisPlatformApiCodec();

    private CrashAnalysisPlatformApiCodec() {}

    @Override
    protected Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      // The tag is a signed byte, so (byte) 128 is -128, the same bits 0x80 that writeValue emits
      // with stream.write(128).
      switch (type) {
        case (byte) 128:
          // The tag is followed by the field list as an ordinary encoded value, which readValue
          // reads back and fromList converts.
          return ExceptionModelMessage.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 129:
          return StackFrameMessage.fromList((ArrayList<Object>) readValue(buffer));
        default:
          // Any tag other than these two falls back to the standard types.
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    protected void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      if (value instanceof ExceptionModelMessage) {
        stream.write(128);
        // writeValue recurses on the list, so each StackFrameMessage inside stackTrace is written
        // with its own tag 129.
        writeValue(stream, ((ExceptionModelMessage) value).toList());
      } else if (value instanceof StackFrameMessage) {
        stream.write(129);
        writeValue(stream, ((StackFrameMessage) value).toList());
      } else {
        super.writeValue(stream, value);
      }
    }
  }

  /** Platform API called from Dart over message channels. */
  public interface CrashAnalysisPlatformApi {

    @NonNull
    static MessageCodec<Object> getCodec() {
      return CrashAnalysisPlatformApiCodec.INSTANCE;
    }

    void log(@NonNull String message);

    void recordException(@NonNull ExceptionModelMessage model);

    void recordInternalProperty(@NonNull String key, @NonNull Object value);

    /** Sets up an instance of `CrashAnalysisPlatformApi` to handle messages through the `binaryMessenger`. */
    static void setup(@NonNull BinaryMessenger binaryMessenger, @Nullable CrashAnalysisPlatformApi api) {
      {
        // The channel name and codec must match those the caller sends with, or messages never
        // reach this handler.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.alicloud_apm.CrashAnalysisPlatformApi.log", getCodec());
        // A null api clears the handler, which removes any handler set earlier on this channel.
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // Stays [null] on success and is replaced by the three-element error list if the
                // call throws.
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // Arguments arrive as a list in parameter order; the message is its only element.
                String messageArg = (String) args.get(0);
                try {
                  api.log(messageArg);
                  // On an empty list, add(0, null) is the same as add(null), which gives the
                  // one-element success reply.
                  wrapped.add(0, null);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
                }
                // The handler replies exactly once on both paths, so the caller always gets an
                // answer.
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.alicloud_apm.CrashAnalysisPlatformApi.recordException", getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // This is already an ExceptionModelMessage, because the codec decoded the tag-128
                // value while reading the message.
                ExceptionModelMessage modelArg = (ExceptionModelMessage) args.get(0);
                try {
                  api.recordException(modelArg);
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
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.alicloud_apm.CrashAnalysisPlatformApi.recordInternalProperty", getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String keyArg = (String) args.get(0);
                // The value stays an Object, so whatever standard type the codec decoded is passed
                // on unchanged.
                Object valueArg = args.get(1);
                try {
                  api.recordInternalProperty(keyArg, valueArg);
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
