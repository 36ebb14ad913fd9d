/*
 * Plain stand-in for the one-click sign-in SDK's auth page configuration
 * (com.mobile.auth.gatewayauth.AuthUIConfig and its Builder); the real sign-in service is not
 * served. It keeps the values MainActivity sets; PhoneNumberAuthHelper's plain auth page uses
 * the dialog, slogan, login button and privacy values. Nav and number styling is kept only.
 */
package com.mobile.auth.gatewayauth;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A Builder holds every setting and hands them to create, which copies them into the final public
 * fields of a new config, so later builder calls do not change a config already made. Arrays and
 * drawables are passed by reference, so they are shared. Settings left unset stay 0, false, null
 * or empty text, except a dim of 0.5 and the login text "Login".
 */
public class AuthUIConfig {
    public final int dialogWidth;
    public final int dialogHeight;
    public final boolean dialogBottom;
    public final float dialogAlpha;
    public final boolean tapAuthPageMaskClosePage;
    public final Drawable pageBackgroundDrawable;
    public final String navText;
    public final int navColor;
    public final boolean navReturnHidden;
    public final int navTextColor;
    public final int navTextSizeDp;
    public final Typeface navTypeface;
    public final boolean logoHidden;
    public final int numberColor;
    public final int numberSizeDp;
    public final int numFieldOffsetY;
    public final String sloganText;
    public final int sloganTextColor;
    public final int sloganTextSizeDp;
    public final int sloganOffsetY;
    public final String logBtnText;
    public final int logBtnTextColor;
    public final int logBtnTextSizeDp;
    public final int logBtnHeight;
    public final int logBtnMarginLeftAndRight;
    public final int logBtnOffsetY;
    public final Drawable logBtnBackgroundDrawable;
    public final boolean switchAccHidden;
    public final boolean privacyState;
    public final int privacyTextSizeDp;
    public final int protocolGravity;
    public final int privacyOffsetY_B;
    public final String privacyBefore;
    public final String[] privacyConectTexts;
    public final String appPrivacyOneName;
    public final String appPrivacyOneUrl;
    public final String appPrivacyTwoName;
    public final String appPrivacyTwoUrl;
    public final int appPrivacyBaseColor;
    public final int appPrivacyColor;
    public final String vendorPrivacyPrefix;
    public final String vendorPrivacySuffix;

    private AuthUIConfig(Builder b) {
        dialogWidth = b.dialogWidth;
        dialogHeight = b.dialogHeight;
        dialogBottom = b.dialogBottom;
        dialogAlpha = b.dialogAlpha;
        tapAuthPageMaskClosePage = b.tapAuthPageMaskClosePage;
        pageBackgroundDrawable = b.pageBackgroundDrawable;
        navText = b.navText;
        navColor = b.navColor;
        navReturnHidden = b.navReturnHidden;
        navTextColor = b.navTextColor;
        navTextSizeDp = b.navTextSizeDp;
        navTypeface = b.navTypeface;
        logoHidden = b.logoHidden;
        numberColor = b.numberColor;
        numberSizeDp = b.numberSizeDp;
        numFieldOffsetY = b.numFieldOffsetY;
        sloganText = b.sloganText;
        sloganTextColor = b.sloganTextColor;
        sloganTextSizeDp = b.sloganTextSizeDp;
        sloganOffsetY = b.sloganOffsetY;
        logBtnText = b.logBtnText;
        logBtnTextColor = b.logBtnTextColor;
        logBtnTextSizeDp = b.logBtnTextSizeDp;
        logBtnHeight = b.logBtnHeight;
        logBtnMarginLeftAndRight = b.logBtnMarginLeftAndRight;
        logBtnOffsetY = b.logBtnOffsetY;
        logBtnBackgroundDrawable = b.logBtnBackgroundDrawable;
        switchAccHidden = b.switchAccHidden;
        privacyState = b.privacyState;
        privacyTextSizeDp = b.privacyTextSizeDp;
        protocolGravity = b.protocolGravity;
        privacyOffsetY_B = b.privacyOffsetY_B;
        privacyBefore = b.privacyBefore;
        privacyConectTexts = b.privacyConectTexts;
        appPrivacyOneName = b.appPrivacyOneName;
        appPrivacyOneUrl = b.appPrivacyOneUrl;
        appPrivacyTwoName = b.appPrivacyTwoName;
        appPrivacyTwoUrl = b.appPrivacyTwoUrl;
        appPrivacyBaseColor = b.appPrivacyBaseColor;
        appPrivacyColor = b.appPrivacyColor;
        vendorPrivacyPrefix = b.vendorPrivacyPrefix;
        vendorPrivacySuffix = b.vendorPrivacySuffix;
    }

    public static class Builder {
        private int dialogWidth;
        private int dialogHeight;
        private boolean dialogBottom;
        private float dialogAlpha = 0.5f;
        private boolean tapAuthPageMaskClosePage;
        private Drawable pageBackgroundDrawable;
        private String navText = "";
        private int navColor;
        private boolean navReturnHidden;
        private int navTextColor;
        private int navTextSizeDp;
        private Typeface navTypeface;
        private boolean logoHidden;
        private int numberColor;
        private int numberSizeDp;
        private int numFieldOffsetY;
        private String sloganText = "";
        private int sloganTextColor;
        private int sloganTextSizeDp;
        private int sloganOffsetY;
        private String logBtnText = "Login";
        private int logBtnTextColor;
        private int logBtnTextSizeDp;
        private int logBtnHeight;
        private int logBtnMarginLeftAndRight;
        private int logBtnOffsetY;
        private Drawable logBtnBackgroundDrawable;
        private boolean switchAccHidden;
        private boolean privacyState;
        private int privacyTextSizeDp;
        private int protocolGravity;
        private int privacyOffsetY_B;
        private String privacyBefore = "";
        private String[] privacyConectTexts = new String[0];
        private String appPrivacyOneName;
        private String appPrivacyOneUrl;
        private String appPrivacyTwoName;
        private String appPrivacyTwoUrl;
        private int appPrivacyBaseColor;
        private int appPrivacyColor;
        private String vendorPrivacyPrefix = "";
        private String vendorPrivacySuffix = "";

        public Builder setDialogWidth(int v) { dialogWidth = v; return this; }
        public Builder setDialogHeight(int v) { dialogHeight = v; return this; }
        public Builder setDialogBottom(boolean v) { dialogBottom = v; return this; }
        public Builder setDialogAlpha(float v) { dialogAlpha = v; return this; }
        public Builder setTapAuthPageMaskClosePage(boolean v) { tapAuthPageMaskClosePage = v; return this; }
        public Builder setPageBackgroundDrawable(Drawable v) { pageBackgroundDrawable = v; return this; }
        public Builder setNavText(String v) { navText = v; return this; }
        public Builder setNavColor(int v) { navColor = v; return this; }
        public Builder setNavReturnHidden(boolean v) { navReturnHidden = v; return this; }
        public Builder setNavTextColor(int v) { navTextColor = v; return this; }
        public Builder setNavTextSizeDp(int v) { navTextSizeDp = v; return this; }
        public Builder setNavTypeface(Typeface v) { navTypeface = v; return this; }
        public Builder setLogoHidden(boolean v) { logoHidden = v; return this; }
        public Builder setNumberColor(int v) { numberColor = v; return this; }
        public Builder setNumberSizeDp(int v) { numberSizeDp = v; return this; }
        public Builder setNumFieldOffsetY(int v) { numFieldOffsetY = v; return this; }
        public Builder setSloganText(String v) { sloganText = v; return this; }
        public Builder setSloganTextColor(int v) { sloganTextColor = v; return this; }
        public Builder setSloganTextSizeDp(int v) { sloganTextSizeDp = v; return this; }
        public Builder setSloganOffsetY(int v) { sloganOffsetY = v; return this; }
        public Builder setLogBtnText(String v) { logBtnText = v; return this; }
        public Builder setLogBtnTextColor(int v) { logBtnTextColor = v; return this; }
        public Builder setLogBtnTextSizeDp(int v) { logBtnTextSizeDp = v; return this; }
        public Builder setLogBtnHeight(int v) { logBtnHeight = v; return this; }
        public Builder setLogBtnMarginLeftAndRight(int v) { logBtnMarginLeftAndRight = v; return this; }
        public Builder setLogBtnOffsetY(int v) { logBtnOffsetY = v; return this; }
        public Builder setLogBtnBackgroundDrawable(Drawable v) { logBtnBackgroundDrawable = v; return this; }
        public Builder setSwitchAccHidden(boolean v) { switchAccHidden = v; return this; }
        public Builder setPrivacyState(boolean v) { privacyState = v; return this; }
        public Builder setPrivacyTextSizeDp(int v) { privacyTextSizeDp = v; return this; }
        public Builder setProtocolGravity(int v) { protocolGravity = v; return this; }
        public Builder setPrivacyOffsetY_B(int v) { privacyOffsetY_B = v; return this; }
        public Builder setPrivacyBefore(String v) { privacyBefore = v; return this; }
        public Builder setPrivacyConectTexts(String[] v) { privacyConectTexts = v; return this; }
        public Builder setAppPrivacyOne(String name, String url) { appPrivacyOneName = name; appPrivacyOneUrl = url; return this; }
        public Builder setAppPrivacyTwo(String name, String url) { appPrivacyTwoName = name; appPrivacyTwoUrl = url; return this; }
        public Builder setAppPrivacyColor(int baseColor, int privacyColor) { appPrivacyBaseColor = baseColor; appPrivacyColor = privacyColor; return this; }
        public Builder setVendorPrivacyPrefix(String v) { vendorPrivacyPrefix = v; return this; }
        public Builder setVendorPrivacySuffix(String v) { vendorPrivacySuffix = v; return this; }

        public AuthUIConfig create() {
            return new AuthUIConfig(this);
        }
    }
}
