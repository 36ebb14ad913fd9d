// Stand-in for the Flutter embedding's DartExecutor (the Flutter engine and Dart VM are not
// served): the engine's BinaryMessenger. Handlers that the host sets answer messages from the
// Dart side (handleFromDart); messages the host sends go to the one listener that plays Dart, or to
// the log when none is set.
package io.flutter.embedding.engine.dart;

import android.util.Log;
import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private static DartListener listener;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        if (message != null) {
            message.rewind();
        }
        if (listener != null) {
            listener.onMessage(channel, message, callback);
        } else {
            Log.i("DartExecutor", "to Dart on " + channel);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public boolean hasHandler(String channel) {
        return handlers.containsKey(channel);
    }

    /**
     * Delivers a message from the Dart side; a channel without a handler answers null, and so does
     * a handler that throws, after the exception is logged.
     */
    public void handleFromDart(String channel, ByteBuffer message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (message != null) {
            message.rewind();
        }
        BinaryReply rewinding = answer -> reply.reply(answer == null ? null : (ByteBuffer) answer.rewind());
        if (handler == null) {
            rewinding.reply(null);
        } else {
            try {
                handler.onMessage(message, rewinding);
            } catch (Exception e) {
                Log.e("DartExecutor", "Uncaught exception in binary message listener", e);
                rewinding.reply(null);
            }
        }
    }

    public static void setDartListener(DartListener listener) {
        DartExecutor.listener = listener;
    }

    public interface DartListener {
        void onMessage(String channel, ByteBuffer message, BinaryReply reply);
    }
}
