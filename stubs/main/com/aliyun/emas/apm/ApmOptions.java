/*
 * Stand-in for the APM SDK, which is not served by any registry. It keeps and logs
 * (android.util.Log) what it is given and reports nowhere.
 */
package com.aliyun.emas.apm;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The builder collects values and build copies them into an immutable object; components skip
 * duplicates, keep insertion order and are copied into an unmodifiable list, so later builder
 * calls leave built options unchanged, and toString leaves out the secrets and application.
 */
public final class ApmOptions {
    private final String appKey;
    private final String appSecret;
    private final String appRsaSecret;
    private final String channel;
    private final String userId;
    private final String userNick;
    private final Application application;
    private final List<Class<?>> components;

    private ApmOptions(Builder b) {
        appKey = b.appKey;
        appSecret = b.appSecret;
        appRsaSecret = b.appRsaSecret;
        channel = b.channel;
        userId = b.userId;
        userNick = b.userNick;
        application = b.application;
        components = Collections.unmodifiableList(new ArrayList<>(b.components));
    }

    public String getAppKey() { return appKey; }
    public String getAppSecret() { return appSecret; }
    public String getAppRsaSecret() { return appRsaSecret; }
    public String getChannel() { return channel; }
    public String getUserId() { return userId; }
    public String getUserNick() { return userNick; }
    public Application getApplication() { return application; }
    public List<Class<?>> getComponents() { return components; }

    @Override
    public String toString() {
        return "ApmOptions{appKey=" + appKey + ", channel=" + channel + ", userId=" + userId
                + ", userNick=" + userNick + ", components=" + components + "}";
    }

    public static final class Builder {
        private String appKey;
        private String appSecret;
        private String appRsaSecret;
        private String channel;
        private String userId;
        private String userNick;
        private Application application;
        private final List<Class<?>> components = new ArrayList<>();

        public Builder setAppKey(String v) { appKey = v; return this; }
        public Builder setAppSecret(String v) { appSecret = v; return this; }
        public Builder setAppRsaSecret(String v) { appRsaSecret = v; return this; }
        public Builder setChannel(String v) { channel = v; return this; }
        public Builder setUserId(String v) { userId = v; return this; }
        public Builder setUserNick(String v) { userNick = v; return this; }
        public Builder setApplication(Application v) { application = v; return this; }

        public Builder addComponent(Class<?> component) {
            if (!components.contains(component)) components.add(component);
            return this;
        }

        public ApmOptions build() {
            return new ApmOptions(this);
        }
    }
}
