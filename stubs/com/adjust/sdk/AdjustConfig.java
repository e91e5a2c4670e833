package com.adjust.sdk;

import android.content.Context;

/**
 * Replacement for Adjust's AdjustConfig (outside code): the app token and the callbacks.
 */
public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final String appToken;
    OnSessionTrackingSucceededListener sessionSucceeded;
    OnSessionTrackingFailedListener sessionFailed;
    OnEventTrackingSucceededListener eventSucceeded;
    OnEventTrackingFailedListener eventFailed;
    OnAttributionChangedListener attributionChanged;

    /**
     * Context and environment are ignored here; the real SDK keeps both.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
    }

    public void setLogLevel(LogLevel logLevel) {
    }

    public void setOnSessionTrackingSucceededListener(OnSessionTrackingSucceededListener listener) {
        sessionSucceeded = listener;
    }

    public void setOnSessionTrackingFailedListener(OnSessionTrackingFailedListener listener) {
        sessionFailed = listener;
    }

    public void setOnEventTrackingSucceededListener(OnEventTrackingSucceededListener listener) {
        eventSucceeded = listener;
    }

    public void setOnEventTrackingFailedListener(OnEventTrackingFailedListener listener) {
        eventFailed = listener;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        attributionChanged = listener;
    }
}
