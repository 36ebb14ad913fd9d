package com.aliyun.emas.apm.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.crash.ApmCrashAnalysis;
import com.aliyun.emas.apm.crash.ApmCrashAnalysisComponent;
import com.aliyun.emas.apm.crash.ExceptionModel;
import com.aliyun.emas.apm.crash.SourceLanguage;
import com.aliyun.emas.apm.crash.StackFrame;
import com.aliyun.emas.apm.custom.event.ApmCustomEvent;
import com.aliyun.emas.apm.custom.event.ApmCustomEventComponent;
import com.aliyun.emas.apm.logger.LoggerLevel;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs B15-B19: Dart-side messages on the Pigeon channels reach the APM SDK stand-in through
 * AlicloudApmPlugin attached to an engine, as the app attaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class ApmPluginTest {
    private static final String P = "dev.flutter.pigeon.alicloud_apm.";

    /** A Pigeon data class as Dart writes it: its tag byte, then its field list. */
    private static final class Tagged {
        final int tag;
        final List<Object> fields;

        Tagged(int tag, Object... fields) {
            this.tag = tag;
            this.fields = new ArrayList<>(Arrays.asList(fields));
        }
    }

    /** The Dart side's codec: the standard codec plus tagged data classes. */
    private static final class DartCodec extends StandardMessageCodec {
        @Override
        protected void writeValue(ByteArrayOutputStream stream, Object value) {
            if (value instanceof Tagged) {
                stream.write(((Tagged) value).tag);
                writeValue(stream, ((Tagged) value).fields);
            } else {
                super.writeValue(stream, value);
            }
        }
    }

    private static final Object NO_REPLY = new Object();
    private FlutterEngine engine;
    private Application app;

    @Before
    public void attach() {
        app = RuntimeEnvironment.getApplication();
        engine = new FlutterEngine(app);
        engine.getPlugins().add(new AlicloudApmPlugin());
    }

    /** Sends [args] on a channel as Dart does and returns the decoded reply (null: no handler). */
    private Object call(String channel, Object... args) {
        ByteBuffer message = new DartCodec().encodeMessage(new ArrayList<>(Arrays.asList(args)));
        message.rewind();
        Object[] result = {NO_REPLY};
        engine.getDartExecutor().handleFromDart(P + channel, message, reply -> {
            if (reply != null) reply.rewind();
            result[0] = reply == null ? null : StandardMessageCodec.INSTANCE.decodeMessage(reply);
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no reply on " + channel, result[0] != NO_REPLY);
        return result[0];
    }

    private static void assertOk(Object reply) {
        assertEquals(Arrays.asList((Object) null), reply);
    }

    private static void assertError(Object reply, String type) {
        List<?> error = (List<?>) reply;
        assertEquals(3, error.size());
        assertEquals(type, error.get(1));
        assertTrue(String.valueOf(error.get(0)).contains(type));
    }

    @Test
    public void b15_startAndUserAndCustomProperties() {
        assertOk(call("ApmPlatformApi.start", new Tagged(128, "key-15", "secret-15", null, null,
                "store", "nick-0", "uid-0", Arrays.asList("crashAnalysis", "customEvent", "tracing", null))));
        assertTrue(Apm.isStarted());
        assertEquals("key-15", Apm.getOptions().getAppKey());
        assertEquals("secret-15", Apm.getOptions().getAppSecret());
        assertEquals("store", Apm.getOptions().getChannel());
        assertEquals("uid-0", Apm.getOptions().getUserId());
        assertSame(app, Apm.getOptions().getApplication());
        assertEquals(Arrays.asList(ApmCrashAnalysisComponent.class, ApmCustomEventComponent.class),
                Apm.getOptions().getComponents());

        assertOk(call("ApmPlatformApi.setUserNick", "nick-15"));
        assertOk(call("ApmPlatformApi.setUserId", "uid-15"));
        assertEquals("nick-15", Apm.getUserNick());
        assertEquals("uid-15", Apm.getUserId());

        assertOk(call("ApmPlatformApi.setCustomProperty", new Tagged(129, "k15a", "v1")));
        assertOk(call("ApmPlatformApi.setCustomProperties",
                Arrays.asList(new Tagged(129, "k15b", "v2"), new Tagged(129, "k15c", null))));
        Map<String, String> keys = Apm.getCustomKeys();
        assertEquals("v1", keys.get("k15a"));
        assertEquals("v2", keys.get("k15b"));
        assertFalse(keys.containsKey("k15c"));
    }

    @Test
    public void b16_loggerLevelAndEnvironment() {
        assertOk(call("ApmConfigurationPlatformApi.setLoggerLevel", 4));
        assertEquals(LoggerLevel.DEBUG, Apm.getLoggerLevel());
        assertOk(call("ApmConfigurationPlatformApi.setLoggerLevel", 1));
        assertEquals(LoggerLevel.WARN, Apm.getLoggerLevel());
        assertOk(call("ApmConfigurationPlatformApi.setLoggerLevel", 2)); // NOTICE falls back to INFO
        assertEquals(LoggerLevel.INFO, Apm.getLoggerLevel());
        assertOk(call("ApmConfigurationPlatformApi.setEnvironment", 1));
    }

    @Test
    public void b17_logRecordExceptionAndInternalProperty() {
        assertOk(call("CrashAnalysisPlatformApi.log", "breadcrumb-17"));
        List<String> logs = ApmCrashAnalysis.getInstance().getLogs();
        assertEquals("breadcrumb-17", logs.get(logs.size() - 1));

        assertOk(call("CrashAnalysisPlatformApi.recordException", new Tagged(128,
                "StateError", "bad state 17", 0, true, null, false, Arrays.asList(
                        new Tagged(129, "0x1f", "main.dart", "package:app", 12, "main"),
                        new Tagged(129, null, "util.dart", "package:app", 3000000000L, "helper")))));
        List<ExceptionModel> recorded = ApmCrashAnalysis.getInstance().getExceptions();
        ExceptionModel e = recorded.get(recorded.size() - 1);
        assertEquals("StateError", e.getName());
        assertEquals("bad state 17", e.getReason());
        assertEquals(SourceLanguage.Dart, e.getSourceLanguage());
        assertTrue(e.isCustom());
        assertFalse(e.isQuitApp());
        assertFalse(e.isUrgent());
        List<StackFrame> frames = e.getStackTrace();
        assertEquals(2, frames.size());
        assertEquals("main", frames.get(0).getSymbol());
        assertEquals("0x1f", frames.get(0).getAddress());
        assertEquals("main.dart", frames.get(0).getFile());
        assertEquals("package:app", frames.get(0).getLibrary());
        assertEquals(12, frames.get(0).getLine());
        assertEquals("helper", frames.get(1).getSymbol());
        assertNull(frames.get(1).getAddress());

        int before = ApmCrashAnalysis.getInstance().getExceptions().size();
        assertOk(call("CrashAnalysisPlatformApi.recordInternalProperty", "flutter_version", "3.x"));
        assertEquals(before, ApmCrashAnalysis.getInstance().getExceptions().size());
    }

    @Test
    public void b18_trackEventWithMetricsAndDimensions() {
        assertOk(call("CustomEventPlatformApi.trackEvent", "checkout-18",
                Arrays.asList(new Tagged(129, "cost", 1.5), new Tagged(129, "items", 2.0)),
                Arrays.asList(new Tagged(128, "page", "cart"), new Tagged(128, "user", "guest"))));
        List<ApmCustomEvent.Event> events = ApmCustomEvent.getEvents();
        ApmCustomEvent.Event event = events.get(events.size() - 1);
        assertEquals("checkout-18", event.name);
        assertEquals(Map.of("cost", 1.5, "items", 2.0), event.measurements);
        assertEquals(Map.of("page", "cart", "user", "guest"), event.properties);

        assertOk(call("CustomEventPlatformApi.trackEvent", "bare-18", null, null));
        events = ApmCustomEvent.getEvents();
        event = events.get(events.size() - 1);
        assertEquals("bare-18", event.name);
        assertNull(event.properties);
        assertNull(event.measurements);
    }

    @Test
    public void b19_methodlessApisAreSetUpAndAnswerNothing() {
        // Attaching set them up without error; they bind no channel, so Dart gets no handler.
        assertNull(call("PerformanceLaunchPlatformApi.anything"));
        assertNull(call("RemoteLogPlatformApi.anything"));
        new PerformanceLaunchPlatformApiImpl();
        new RemoteLogPlatformApiImpl();
    }

    @Test
    public void errorsComeBackAsPigeonErrorLists() {
        // A null level reaches the Impl's switch.
        assertError(call("ApmConfigurationPlatformApi.setLoggerLevel", (Object) null),
                "NullPointerException");
        // The SDK refuses an unnamed event.
        assertError(call("CustomEventPlatformApi.trackEvent", "", null, null),
                "IllegalArgumentException");
    }
}
