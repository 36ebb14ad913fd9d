/*
 * Plain stand-in for the one-click sign-in SDK's entry point
 * (com.mobile.auth.gatewayauth.PhoneNumberAuthHelper), written from MainActivity's calls. The real
 * sign-in service (carrier number check, token issuing) is not served. getLoginToken shows a plain
 * auth page (an android Dialog on the activity with the configured login button and a close
 * button) and reports through the TokenResultListener, as JSON that model.TokenRet parses:
 *   600001 "auth page shown"          -> onTokenSuccess, the login is still running
 *   600000 + a fresh random token     -> onTokenSuccess, when the login button is tapped
 *   600101 "user closed the auth page" -> onTokenFailed, close button (at once), or back / mask
 *                                         tap (through the dialog's cancel listener, next looper turn)
 *   600102 "auth SDK info is empty"    -> onTokenFailed, getLoginToken without SDK info
 *   600100 "no activity for the auth page" -> onTokenFailed, context is not a live Activity
 * The codes other than 600000/600001 are this stand-in's own.
 */
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.model.TokenRet;

import java.security.SecureRandom;

public class PhoneNumberAuthHelper {
    public static final String CODE_SUCCESS = "600000";
    public static final String CODE_AUTH_PAGE_SHOWN = "600001";
    public static final String CODE_NO_ACTIVITY = "600100";
    public static final String CODE_USER_CANCEL = "600101";
    public static final String CODE_SDK_INFO_EMPTY = "600102";
    /** Text of the auth page's close button. */
    public static final String CLOSE_TEXT = "关闭";

    private static final String TAG = "PhoneNumberAuth";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static PhoneNumberAuthHelper latest;

    /** The SDK's own logger switch; when off, this stand-in does not log. */
    public static final class Reporter {
        private volatile boolean loggerEnable = true;

        public void setLoggerEnable(boolean enable) {
            loggerEnable = enable;
        }

        public boolean isLoggerEnable() {
            return loggerEnable;
        }
    }

    private final Context context;
    private final Reporter reporter = new Reporter();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile TokenResultListener listener;
    private String authSdkInfo;
    private AuthUIConfig uiConfig;
    private boolean dayLight;
    private boolean expandCheckedScope;
    private Dialog authPage;
    /** True once the current page has given its final result (token, close) or was quit. */
    private boolean pageFinished = true;

    private PhoneNumberAuthHelper(Context context, TokenResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** A helper bound to this context and listener; the last one made is getLatestInstance(). */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        latest = new PhoneNumberAuthHelper(context, listener);
        return latest;
    }

    public Reporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
        authSdkInfo = info;
        log("setAuthSDKInfo length=" + (info == null ? 0 : info.length()));
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    public void setAuthPageUseDayLight(boolean useDayLight) {
        dayLight = useDayLight;
    }

    public void expandAuthPageCheckedScope(boolean expand) {
        expandCheckedScope = expand;
    }

    /** Replaces the listener; null detaches it, and later results are dropped. */
    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the auth page on the activity (on the main thread; synchronously when called there)
     * and reports 600001, or reports a failure. The timeout is kept for the log only: no network
     * request is made.
     */
    public void getLoginToken(Context context, int timeoutMillis) {
        log("getLoginToken timeout=" + timeoutMillis);
        onMain(() -> {
            if (authSdkInfo == null || TextUtils.isEmpty(authSdkInfo.trim())) {
                report(false, CODE_SDK_INFO_EMPTY, "auth SDK info is empty", null);
                return;
            }
            Activity activity = context instanceof Activity ? (Activity) context
                    : this.context instanceof Activity ? (Activity) this.context : null;
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                report(false, CODE_NO_ACTIVITY, "no activity for the auth page", null);
                return;
            }
            dismissPage();
            authPage = buildPage(activity, uiConfig != null ? uiConfig : new AuthUIConfig.Builder().create());
            pageFinished = false;
            authPage.show();
            report(true, CODE_AUTH_PAGE_SHOWN, "auth page shown", null);
        });
    }

    /** Closes the auth page without reporting anything. */
    public void quitLoginPage() {
        onMain(() -> {
            pageFinished = true;
            dismissPage();
            log("quitLoginPage");
        });
    }

    /** The stand-in shows no loading indicator; this is logged only. */
    public void hideLoginLoading() {
        log("hideLoginLoading");
    }

    // --- Inspection for tests and the Dart-side driver (not part of the callers' API). ---

    public static synchronized PhoneNumberAuthHelper getLatestInstance() {
        return latest;
    }

    /** The auth page dialog last shown, or null. */
    public Dialog getAuthPage() {
        return authPage;
    }

    /** What the login button does: reports 600000 with a fresh token, once per page. */
    public void clickLogin() {
        onMain(() -> {
            if (pageFinished) {
                return;
            }
            pageFinished = true;
            report(true, CODE_SUCCESS, "login token issued", newToken());
        });
    }

    /** What the close button, back and a mask tap do: closes the page and reports 600101. */
    public void closePage() {
        // Reports at once; Dialog.cancel would deliver its cancel listener on a later looper turn.
        onMain(this::onPageCancelled);
    }

    private void onPageCancelled() {
        if (pageFinished) {
            return;
        }
        pageFinished = true;
        dismissPage();
        report(false, CODE_USER_CANCEL, "user closed the auth page", null);
    }

    private Dialog buildPage(Activity activity, AuthUIConfig config) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(activity, 24);
        root.setPadding(pad, pad, pad, pad);
        if (config.pageBackgroundDrawable != null) {
            root.setBackground(config.pageBackgroundDrawable);
        }
        if (!TextUtils.isEmpty(config.sloganText)) {
            TextView slogan = new TextView(activity);
            slogan.setText(config.sloganText);
            slogan.setTextColor(config.sloganTextColor);
            if (config.sloganTextSizeDp > 0) {
                slogan.setTextSize(TypedValue.COMPLEX_UNIT_DIP, config.sloganTextSizeDp);
            }
            slogan.setGravity(Gravity.CENTER_HORIZONTAL);
            root.addView(slogan);
        }
        Button login = new Button(activity);
        login.setText(config.logBtnText);
        login.setTextColor(config.logBtnTextColor);
        if (config.logBtnTextSizeDp > 0) {
            login.setTextSize(TypedValue.COMPLEX_UNIT_DIP, config.logBtnTextSizeDp);
        }
        if (config.logBtnBackgroundDrawable != null) {
            login.setBackground(config.logBtnBackgroundDrawable);
        }
        login.setOnClickListener(v -> clickLogin());
        LinearLayout.LayoutParams loginParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                config.logBtnHeight > 0 ? dp(activity, config.logBtnHeight) : ViewGroup.LayoutParams.WRAP_CONTENT);
        loginParams.setMargins(dp(activity, config.logBtnMarginLeftAndRight), dp(activity, 16),
                dp(activity, config.logBtnMarginLeftAndRight), dp(activity, 16));
        root.addView(login, loginParams);
        String privacy = privacyText(config);
        if (!privacy.isEmpty()) {
            TextView privacyView = new TextView(activity);
            privacyView.setText(privacy);
            privacyView.setTextColor(config.appPrivacyBaseColor);
            if (config.privacyTextSizeDp > 0) {
                privacyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, config.privacyTextSizeDp);
            }
            privacyView.setGravity(config.protocolGravity);
            root.addView(privacyView);
        }
        Button close = new Button(activity);
        close.setText(CLOSE_TEXT);
        close.setOnClickListener(v -> closePage());
        root.addView(close);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(config.tapAuthPageMaskClosePage);
        dialog.setOnCancelListener(d -> onPageCancelled());
        Window window = dialog.getWindow();
        if (window != null) {
            if (config.dialogBottom) {
                window.setGravity(Gravity.BOTTOM);
            }
            window.setDimAmount(config.dialogAlpha);
            window.setLayout(config.dialogWidth > 0 ? dp(activity, config.dialogWidth) : ViewGroup.LayoutParams.MATCH_PARENT,
                    config.dialogHeight > 0 ? dp(activity, config.dialogHeight) : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private static String privacyText(AuthUIConfig config) {
        StringBuilder text = new StringBuilder();
        if (config.appPrivacyOneName != null) {
            text.append(config.appPrivacyOneName);
        }
        if (config.appPrivacyTwoName != null) {
            if (text.length() > 0) {
                String[] joins = config.privacyConectTexts;
                text.append(joins != null && joins.length > 0 ? joins[0] : " ");
            }
            text.append(config.appPrivacyTwoName);
        }
        if (text.length() == 0) {
            return "";
        }
        return (config.privacyBefore != null ? config.privacyBefore : "") + text;
    }

    private void dismissPage() {
        if (authPage != null && authPage.isShowing()) {
            authPage.dismiss();
        }
    }

    private void report(boolean success, String code, String msg, String token) {
        String json = new TokenRet(code, msg, token).toJsonString();
        TokenResultListener current = listener;
        log((success ? "onTokenSuccess" : "onTokenFailed") + " code=" + code + " msg=" + msg
                + (current == null ? " (no listener, dropped)" : ""));
        if (current == null) {
            return;
        }
        if (success) {
            current.onTokenSuccess(json);
        } else {
            current.onTokenFailed(json);
        }
    }

    private void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    private static String newToken() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    private void log(String message) {
        if (reporter.isLoggerEnable()) {
            Log.i(TAG, message);
        }
    }
}
