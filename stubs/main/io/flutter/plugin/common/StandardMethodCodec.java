// Stand-in for the Flutter embedding's StandardMethodCodec (the Flutter engine is not served):
// method calls and result envelopes in the standard encoding.
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

public final class StandardMethodCodec implements MethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec(StandardMessageCodec.INSTANCE);
    private final StandardMessageCodec codec;

    public StandardMethodCodec(StandardMessageCodec codec) {
        this.codec = codec;
    }

    @Override
    public ByteBuffer encodeMethodCall(MethodCall call) {
        return encode(call.method, call.arguments);
    }

    @Override
    public MethodCall decodeMethodCall(ByteBuffer message) {
        message.order(ByteOrder.nativeOrder());
        Object method = codec.readValue(message);
        Object arguments = codec.readValue(message);
        if (!(method instanceof String) || message.hasRemaining()) {
            throw new IllegalArgumentException("Method call corrupted");
        }
        return new MethodCall((String) method, arguments);
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(0);
        codec.writeValue(stream, result);
        return wrap(stream);
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(1);
        codec.writeValue(stream, code);
        codec.writeValue(stream, message);
        // Flutter turns a Throwable in details into its stack-trace string; this stub passes it to
        // writeValue, which throws for it.
        codec.writeValue(stream, details);
        return wrap(stream);
    }

    /** Reads a reply envelope: [true, result] on success, [false, code, message, details] on error. */
    public List<Object> decodeEnvelope(ByteBuffer envelope) {
        envelope.order(ByteOrder.nativeOrder());
        // Flutter returns the bare result or throws FlutterException, rejecting trailing bytes;
        // this stub returns a list without that check.
        if (envelope.get() == 0) {
            return Arrays.asList(true, codec.readValue(envelope));
        }
        return Arrays.asList(false, codec.readValue(envelope), codec.readValue(envelope), codec.readValue(envelope));
    }

    private ByteBuffer encode(Object first, Object second) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        codec.writeValue(stream, first);
        codec.writeValue(stream, second);
        return wrap(stream);
    }

    private static ByteBuffer wrap(ByteArrayOutputStream stream) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
        buffer.put(stream.toByteArray());
        return buffer;
    }
}
