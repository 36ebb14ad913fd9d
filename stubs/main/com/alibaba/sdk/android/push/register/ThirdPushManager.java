/*
 * Plain stand-in for the push SDK's third-party token reporter
 * (com.alibaba.sdk.android.push.register.ThirdPushManager with its ThirdPushReportKeyword); the
 * real push service is not served. reportToken keeps and logs each report; nothing is sent.
 */
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThirdPushManager {
    private static final String TAG = "ThirdPushManager";
    private static final List<Report> reports = new ArrayList<>();

    /** The vendor channels a token can be reported for. */
    public enum ThirdPushReportKeyword {
        HUAWEI("HUAWEI_TOKEN");

        public final String thirdTokenKeyword;

        ThirdPushReportKeyword(String thirdTokenKeyword) {
            this.thirdTokenKeyword = thirdTokenKeyword;
        }
    }

    /** One reported token. */
    public static final class Report {
        public final String packageName;
        public final String keyword;
        public final String token;
        public final String version;

        Report(String packageName, String keyword, String token, String version) {
            this.packageName = packageName;
            this.keyword = keyword;
            this.token = token;
            this.version = version;
        }

        @Override
        public String toString() {
            return keyword + " tokenLength=" + token.length() + " version=" + version + " package=" + packageName;
        }
    }

    /** Keeps the report; an empty keyword or token is logged and ignored. */
    public static void reportToken(Context context, String keyword, String token, String version) {
        if (context == null || TextUtils.isEmpty(keyword) || TextUtils.isEmpty(token)) {
            Log.w(TAG, "reportToken ignored: context, keyword and token are required");
            return;
        }
        Report report = new Report(context.getPackageName(), keyword, token, version);
        synchronized (reports) {
            reports.add(report);
        }
        Log.i(TAG, "reportToken " + report);
    }

    // --- Inspection for tests and the Dart-side driver (not part of the callers' API). ---

    /** The reports kept so far in this process, oldest first. */
    public static List<Report> getReportedTokens() {
        synchronized (reports) {
            return Collections.unmodifiableList(new ArrayList<>(reports));
        }
    }

    public static void clearReportedTokens() {
        synchronized (reports) {
            reports.clear();
        }
    }
}
