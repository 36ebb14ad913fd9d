/*
 * Answers two method calls for a conversion-tracking SDK: initialize starts the SDK once per
 * process with an action set id and secret, and register logs a REGISTER action for each distinct
 * event id. The stored id and the set of logged events are static fields, so every plugin instance
 * shares them. register succeeds only after an initialize has been accepted.
 */
package app.galtefen;

import android.content.Context;

import bj.l_2;
import bj.m_2;

import ch.v_2;

import com.qq.gdt.action.GDTAction;

import java.util.LinkedHashSet;
import java.util.Set;

import og.m0_2;
import og.x_2;

import org.json.JSONObject;

import xe.j_2;
import xe.k_2;

public final class TencentConversionPlugin implements k_2.c_2 {
    @l_2
    public static final Companion companion = new Companion(null);
    /**
     * Event ids already logged in this process; a duplicate register is acknowledged without
     * logging again.
     */
    @l_2
    public static final Set<String> registeredEvents = new LinkedHashSet<>();
    /**
     * Set only after the SDK init and start calls return, so if either throws it stays null and a
     * later initialize tries again.
     */
    @m_2
    public static String appId;
    @l_2
    public final Context context;

    public TencentConversionPlugin(@l_2 Context context) {
        m0_2.p(context, "context");
        this.context = context;
    }

    @Override
    public void onMethodCall(@l_2 j_2 call, @l_2 k_2.d_2 result) {
        m0_2.p(call, "call");
        m0_2.p(result, "result");
        try {
            String str = call.a;
            switch (str) {
                case "initialize":
                    // Missing arguments become empty strings, which then fail the checks below
                    // instead of throwing.
                    String rawSetId = (String) call.a("userActionSetId");
                    if (rawSetId == null) {
                        rawSetId = "";
                    }
                    String rawSecret = (String) call.a("secretKey");
                    if (rawSecret == null) {
                        rawSecret = "";
                    }
                    String userActionSetId = rawSetId;
                    String secretKey = rawSecret;
                    if (new v_2("[1-9][0-9]*").m(userActionSetId) && !ch.p0_2.O3(secretKey)) {
                        // Once an id is stored, later initialize calls skip the SDK setup, and the
                        // first accepted id stays for the process.
                        if (TencentConversionPlugin.appId == null) {
                            GDTAction.init(this.context.getApplicationContext(), userActionSetId, secretKey);
                            GDTAction.start();
                            TencentConversionPlugin.appId = userActionSetId;
                        }
                        result.b(m0_2.g(TencentConversionPlugin.appId, userActionSetId));
                        break;
                    } else {
                        result.b(false);
                        break;
                    }

                case "register":
                    String rawEventId = (String) call.a("eventId");
                    if (rawEventId == null) {
                        rawEventId = "";
                    }
                    String rawMethod = (String) call.a("method");
                    if (rawMethod == null) {
                        rawMethod = "";
                    }
                    String eventId = rawEventId;
                    String method = rawMethod;
                    // register needs a prior successful initialize and an event id of 1 to 255
                    // characters, so a 256-character id is refused.
                    if (TencentConversionPlugin.appId == null || eventId.length() == 0 || eventId.length() > 255) {
                        result.b(false);
                        break;
                    } else {
                        // Each event id is reported at most once per process
                        if (!TencentConversionPlugin.registeredEvents.contains(eventId)) {
                            GDTAction.logAction("REGISTER", new JSONObject().put("outer_action_id", eventId).put("method", method).put("is_success", true));
                            // Recorded only after logAction returns, so a failed log does not
                            // block a retry with the same event id.
                            TencentConversionPlugin.registeredEvents.add(eventId);
                        }
                        result.b(true);
                        break;
                    }

                default:
                    result.c();
                    break;
            }
        } catch (Exception error) {
            result.a("tencent_sdk_failed", "Tencent conversion SDK call failed", null);
        } catch (LinkageError error) {
            // LinkageError is not an Exception, so SDK classes missing at runtime land here rather
            // than in the branch above.
            result.a("tencent_sdk_unavailable", "Tencent conversion SDK unavailable", null);
        }
    }

    public static final class Companion {
        public Companion(x_2 marker) {
            this();
        }

        public Companion() {}
    }
}
