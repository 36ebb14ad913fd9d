/*
 * Connects Dart callers to a native ApmPlatformApi implementation over five named message
 * channels, one per interface method. ApmPlatformApiCodec encodes the two message classes as a tag
 * byte followed by their field list, and decodes them back through fromList. setup registers one
 * handler per channel. Each handler unpacks the single argument, calls the api, and replies with
 * either [null] or the error list built by wrapError. Passing a null api to setup removes all five
 * handlers.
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

@SuppressWarnings("all")
public class GeneratedApmPlatformApi {

  /**
   * Turns any Throwable into a three-element reply list of code, message and details. A
   * FlutterError passes its own fields through unchanged. Any other exception uses toString as the
   * code, the simple class name as the message, and its cause and stack trace as the details. For
   * example, new IllegalStateException("x") becomes ["java.lang.IllegalStateException: x",
   * "IllegalStateException", "Cause: null, Stacktrace: ..."].
   */
  @NonNull
  public static ArrayList<Object> wrapError(@NonNull Throwable exception) {
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      errorList.add(
          "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }

  /**
   * Api implementations can throw this to choose the error code and details sent back to Dart,
   * because wrapError copies them as they are instead of deriving them from the class name.
   */
  public static class FlutterError extends RuntimeException {
    public final String code;
    public final Object details;

    public FlutterError(@NonNull String code, @Nullable String message, @Nullable Object details) {
      super(message);
      this.code = code;
      this.details = details;
    }
  }

  /**
   * Holds the options passed to start. appKey, appSecret and components are required and are
   * checked by their setters. The other five fields may stay null.
   */
  public static final class ApmOptionsMessage {
    @NonNull
    private String appKey;

    @NonNull
    public String getAppKey() {
      return appKey;
    }

    /**
     * Every required setter throws IllegalStateException on null. As a result, both build and
     * fromList fail as soon as a required value is missing.
     */
    public void setAppKey(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"appKey\" is null.");
      }
      this.appKey = setterArg;
    }

    @NonNull
    private String appSecret;

    @NonNull
    public String getAppSecret() {
      return appSecret;
    }

    public void setAppSecret(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"appSecret\" is null.");
      }
      this.appSecret = setterArg;
    }

    @Nullable
    private String appRsaSecret;

    @Nullable
    public String getAppRsaSecret() {
      return appRsaSecret;
    }

    public void setAppRsaSecret(@Nullable String setterArg) {
      this.appRsaSecret = setterArg;
    }

    @Nullable
    private String appGroupId;

    @Nullable
    public String getAppGroupId() {
      return appGroupId;
    }

    public void setAppGroupId(@Nullable String setterArg) {
      this.appGroupId = setterArg;
    }

    @Nullable
    private String channel;

    @Nullable
    public String getChannel() {
      return channel;
    }

    public void setChannel(@Nullable String setterArg) {
      this.channel = setterArg;
    }

    @Nullable
    private String userNick;

    @Nullable
    public String getUserNick() {
      return userNick;
    }

    public void setUserNick(@Nullable String setterArg) {
      this.userNick = setterArg;
    }

    @Nullable
    private String userId;

    @Nullable
    public String getUserId() {
      return userId;
    }

    public void setUserId(@Nullable String setterArg) {
      this.userId = setterArg;
    }

    @NonNull
    private List<String> components;

    @NonNull
    public List<String> getComponents() {
      return components;
    }

    /**
     * The list is stored by reference, so later changes by the caller show through getComponents.
     */
    public void setComponents(@NonNull List<String> setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"components\" is null.");
      }
      this.components = setterArg;
    }

    /**
     * Builder fields accept null and do no checks, so a partly filled builder is allowed until
     * build runs.
     */
    public static final class Builder {

      @Nullable
      private String appKey;

      @NonNull
      public Builder setAppKey(@NonNull String setterArg) {
        this.appKey = setterArg;
        return this;
      }

      @Nullable
      private String appSecret;

      @NonNull
      public Builder setAppSecret(@NonNull String setterArg) {
        this.appSecret = setterArg;
        return this;
      }

      @Nullable
      private String appRsaSecret;

      @NonNull
      public Builder setAppRsaSecret(@Nullable String setterArg) {
        this.appRsaSecret = setterArg;
        return this;
      }

      @Nullable
      private String appGroupId;

      @NonNull
      public Builder setAppGroupId(@Nullable String setterArg) {
        this.appGroupId = setterArg;
        return this;
      }

      @Nullable
      private String channel;

      @NonNull
      public Builder setChannel(@Nullable String setterArg) {
        this.channel = setterArg;
        return this;
      }

      @Nullable
      private String userNick;

      @NonNull
      public Builder setUserNick(@Nullable String setterArg) {
        this.userNick = setterArg;
        return this;
      }

      @Nullable
      private String userId;

      @NonNull
      public Builder setUserId(@Nullable String setterArg) {
        this.userId = setterArg;
        return this;
      }

      @Nullable
      private List<String> components;

      @NonNull
      public Builder setComponents(@NonNull List<String> setterArg) {
        this.components = setterArg;
        return this;
      }

      public Builder() {}

      /**
       * Copies each field through the checking setters. A builder missing appKey, appSecret or
       * components throws IllegalStateException here, while unset optional fields simply stay
       * null.
       */
      @NonNull
      public ApmOptionsMessage build() {
        ApmOptionsMessage pigeonReturn = new ApmOptionsMessage();
        pigeonReturn.setAppKey(appKey);
        pigeonReturn.setAppSecret(appSecret);
        pigeonReturn.setAppRsaSecret(appRsaSecret);
        pigeonReturn.setAppGroupId(appGroupId);
        pigeonReturn.setChannel(channel);
        pigeonReturn.setUserNick(userNick);
        pigeonReturn.setUserId(userId);
        pigeonReturn.setComponents(components);
        return pigeonReturn;
      }
    }

    /**
     * Fixes the wire layout as eight slots in this order. fromList reads the same indices, so any
     * new field must be appended in both places at the same position.
     */
    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(8);
      toListResult.add(appKey);
      toListResult.add(appSecret);
      toListResult.add(appRsaSecret);
      toListResult.add(appGroupId);
      toListResult.add(channel);
      toListResult.add(userNick);
      toListResult.add(userId);
      toListResult.add(components);
      return toListResult;
    }

    /**
     * Rebuilds the message from the eight-slot list that toList produces. A list shorter than
     * eight throws IndexOutOfBoundsException. A non-String value in a String slot throws
     * ClassCastException, and null in slot 0, 1 or 7 throws IllegalStateException.
     */
    @NonNull
    public static ApmOptionsMessage fromList(@NonNull ArrayList<Object> list) {
      ApmOptionsMessage pigeonResult = new ApmOptionsMessage();
      Object appKey = list.get(0);
      pigeonResult.setAppKey((String) appKey);
      Object appSecret = list.get(1);
      pigeonResult.setAppSecret((String) appSecret);
      Object appRsaSecret = list.get(2);
      pigeonResult.setAppRsaSecret((String) appRsaSecret);
      Object appGroupId = list.get(3);
      pigeonResult.setAppGroupId((String) appGroupId);
      Object channel = list.get(4);
      pigeonResult.setChannel((String) channel);
      Object userNick = list.get(5);
      pigeonResult.setUserNick((String) userNick);
      Object userId = list.get(6);
      pigeonResult.setUserId((String) userId);
      // The cast to List<String> is unchecked, so element types are not verified here; a wrong
      // element only fails when it is later read as a String.
      Object components = list.get(7);
      //noinspection unchecked
      pigeonResult.setComponents((List<String>) components);
      return pigeonResult;
    }
  }

  /**
   * A key with an optional value, sent as a two-slot list [key, value]. Only the key is required.
   */
  public static final class CustomKeyValueMessage {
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

    @Nullable
    private String value;

    @Nullable
    public String getValue() {
      return value;
    }

    public void setValue(@Nullable String setterArg) {
      this.value = setterArg;
    }

    public static final class Builder {

      @Nullable
      private String key;

      @NonNull
      public Builder setKey(@NonNull String setterArg) {
        this.key = setterArg;
        return this;
      }

      @Nullable
      private String value;

      @NonNull
      public Builder setValue(@Nullable String setterArg) {
        this.value = setterArg;
        return this;
      }

      public Builder() {}

      /**
       * A builder without a key throws IllegalStateException, while a missing value is kept as
       * null.
       */
      @NonNull
      public CustomKeyValueMessage build() {
        CustomKeyValueMessage pigeonReturn = new CustomKeyValueMessage();
        pigeonReturn.setKey(key);
        pigeonReturn.setValue(value);
        return pigeonReturn;
      }
    }

    @NonNull
    public ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(2);
      toListResult.add(key);
      toListResult.add(value);
      return toListResult;
    }

    /**
     * Reads slot 0 as the key and slot 1 as the value. For example, ["env", null] gives key "env"
     * and a null value, while [null, "x"] throws IllegalStateException from setKey.
     */
    @NonNull
    public static CustomKeyValueMessage fromList(@NonNull ArrayList<Object> list) {
      CustomKeyValueMessage pigeonResult = new CustomKeyValueMessage();
      Object key = list.get(0);
      pigeonResult.setKey((String) key);
      Object value = list.get(1);
      pigeonResult.setValue((String) value);
      return pigeonResult;
    }
  }

  /**
   * Extends the standard codec with two custom tags, one per message class, and leaves every other
   * type to the base class.
   */
  public static class ApmPlatformApiCodec extends StandardMessageCodec {
    /**
     * The constructor is private, so this shared instance is the only one and getCodec always
     * returns it.
     */
    public static final ApmPlatformApiCodec INSTANCE = new ApmPlatformApiCodec();

    private ApmPlatformApiCodec() {}

    /**
     * Tag 128 reads the following list and rebuilds an ApmOptionsMessage, and tag 129 does the
     * same for CustomKeyValueMessage. These tags must match the ones writeValue emits and must not
     * clash with any tag the base codec reads, because they are checked first.
     */
    @Override
    public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      switch (type) {
        case (byte) 128:
          return ApmOptionsMessage.fromList((ArrayList<Object>) readValue(buffer));
        case (byte) 129:
          return CustomKeyValueMessage.fromList((ArrayList<Object>) readValue(buffer));
        default:
          return super.readValueOfType(type, buffer);
      }
    }

    /**
     * Writes the tag byte and then the message's toList form through writeValue again. The base
     * codec writes list elements through writeValue, so messages nested inside a list, as in
     * setCustomProperties, are tagged too. For example, a list of two properties becomes a list
     * whose entries are each 129 followed by a two-element list.
     */
    @Override
    public void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      if (value instanceof ApmOptionsMessage) {
        stream.write(128);
        writeValue(stream, ((ApmOptionsMessage) value).toList());
      } else if (value instanceof CustomKeyValueMessage) {
        stream.write(129);
        writeValue(stream, ((CustomKeyValueMessage) value).toList());
      } else {
        super.writeValue(stream, value);
      }
    }
  }

  /**
   * Platform API called from Dart over message channels.
   */
  public interface ApmPlatformApi {

    /**
     * Channels on both ends must use this codec; otherwise tagged messages cannot be decoded into
     * the message classes.
     */
    @NonNull
    static MessageCodec<Object> getCodec() {
      return ApmPlatformApiCodec.INSTANCE;
    }

    void start(@NonNull ApmOptionsMessage options);

    void setUserNick(@NonNull String userNick);

    void setUserId(@NonNull String userId);

    void setCustomProperty(@NonNull CustomKeyValueMessage property);

    /**
     * Receives the whole list in one call; each element was decoded from a tag-129 entry.
     */
    void setCustomProperties(@NonNull List<CustomKeyValueMessage> properties);

    /** Sets up an instance of `ApmPlatformApi` to handle messages through the `binaryMessenger`. */
    static void setup(@NonNull BinaryMessenger binaryMessenger, @Nullable ApmPlatformApi api) {
      {
        // Each block binds one channel, named after the method it serves, to the shared codec. A
        // non-null api installs a handler, and a null api clears it so messages on that channel no
        // longer reach an earlier implementation.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.alicloud_apm.ApmPlatformApi.start", getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                ApmOptionsMessage optionsArg = (ApmOptionsMessage) args.get(0);
                try {
                  api.start(optionsArg);
                  // These methods return void, so a successful reply is the one-element list
                  // [null].
                  wrapped.add(0, null);
                } catch (Throwable exception) {
                  // Any Throwable, unchecked errors included, replaces the reply with the
                  // three-element list from wrapError.
                  wrapped = wrapError(exception);
                }
                // Exactly one reply is sent on both the success path and the error path.
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.alicloud_apm.ApmPlatformApi.setUserNick", getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String userNickArg = (String) args.get(0);
                try {
                  api.setUserNick(userNickArg);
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
                binaryMessenger, "dev.flutter.pigeon.alicloud_apm.ApmPlatformApi.setUserId", getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String userIdArg = (String) args.get(0);
                try {
                  api.setUserId(userIdArg);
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
                binaryMessenger, "dev.flutter.pigeon.alicloud_apm.ApmPlatformApi.setCustomProperty", getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                CustomKeyValueMessage propertyArg = (CustomKeyValueMessage) args.get(0);
                try {
                  api.setCustomProperty(propertyArg);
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
                binaryMessenger, "dev.flutter.pigeon.alicloud_apm.ApmPlatformApi.setCustomProperties", getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The cast is unchecked. The elements are whatever the codec decoded, and entries
                // written with tag 129 arrive as CustomKeyValueMessage.
                List<CustomKeyValueMessage> propertiesArg = (List<CustomKeyValueMessage>) args.get(0);
                try {
                  api.setCustomProperties(propertiesArg);
                  wrapped.add(0, null);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
                }
                reply.reply(wrapped);
              });
        } else {
          // With a null api this last channel is cleared as well, so a single setup(messenger,
          // null) call detaches all five.
          channel.setMessageHandler(null);
        }
      }
    }
  }
}
