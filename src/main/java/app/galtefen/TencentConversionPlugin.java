/*
 * Answers two method calls for a conversion-tracking SDK: initialize starts the SDK once per
 * process with an action set id and secret, and register logs a REGISTER action for each distinct
 * event id. The stored id and the set of logged events are static fields, so every plugin instance
 * shares them. register succeeds only after an initialize has been accepted.
 */
package app.galtefen;

import android.content.Context;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import com.qq.gdt.action.GDTAction;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class TencentConversionPlugin implements MethodChannel.MethodCallHandler {
    /**
     * Event ids already logged in this process; a duplicate register is acknowledged without
     * logging again.
     */
    @NotNull
    public static final Set<String> registeredEvents = new LinkedHashSet<>();
    /**
     * Set only after the SDK init and start calls return, so if either throws it stays null and a
     * later initialize tries again.
     */
    @Nullable
    public static String appId;
    @NotNull
    public final Context context;

    public TencentConversionPlugin(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    @Override
    public void onMethodCall(@NotNull MethodCall call, @NotNull MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        try {
            switch (call.method) {
                case "initialize":
                    // Missing arguments become empty strings, which then fail the checks below
                    // instead of throwing.
                    String userActionSetId = call.argument("userActionSetId");
                    if (userActionSetId == null) {
                        userActionSetId = "";
                    }
                    String secretKey = call.argument("secretKey");
                    if (secretKey == null) {
                        secretKey = "";
                    }
                    if (new Regex("[1-9][0-9]*").matches(userActionSetId) && !StringsKt.isBlank(secretKey)) {
                        // Once an id is stored, later initialize calls skip the SDK setup, and the
                        // first accepted id stays for the process.
                        if (TencentConversionPlugin.appId == null) {
                            GDTAction.init(this.context.getApplicationContext(), userActionSetId, secretKey);
                            GDTAction.start();
                            TencentConversionPlugin.appId = userActionSetId;
                        }
                        result.success(Intrinsics.areEqual(TencentConversionPlugin.appId, userActionSetId));
                        break;
                    } else {
                        result.success(false);
                        break;
                    }

                case "register":
                    String eventId = call.argument("eventId");
                    if (eventId == null) {
                        eventId = "";
                    }
                    String method = call.argument("method");
                    if (method == null) {
                        method = "";
                    }
                    // register needs a prior successful initialize and an event id of 1 to 255
                    // characters, so a 256-character id is refused.
                    if (TencentConversionPlugin.appId == null || eventId.length() == 0 || eventId.length() > 255) {
                        result.success(false);
                        break;
                    } else {
                        // Each event id is reported at most once per process
                        if (!TencentConversionPlugin.registeredEvents.contains(eventId)) {
                            GDTAction.logAction("REGISTER", new JSONObject().put("outer_action_id", eventId).put("method", method).put("is_success", true));
                            // Recorded only after logAction returns, so a failed log does not
                            // block a retry with the same event id.
                            TencentConversionPlugin.registeredEvents.add(eventId);
                        }
                        result.success(true);
                        break;
                    }

                default:
                    result.notImplemented();
                    break;
            }
        } catch (Exception error) {
            result.error("tencent_sdk_failed", "Tencent conversion SDK call failed", null);
        } catch (LinkageError error) {
            // LinkageError is not an Exception, so SDK classes missing at runtime land here rather
            // than in the branch above.
            result.error("tencent_sdk_unavailable", "Tencent conversion SDK unavailable", null);
        }
    }
}
