/*
 * Adapts the Facebook SDK's app-event logging to the AnalyticsBase contract. init checks the
 * Enabled flag and the app id, sets the id on FacebookSdk, initializes the SDK once and creates
 * one AppEventsLogger. trackEvent then uses that logger to send a plain event, a purchase, or an
 * event with string parameters. Errors are caught and logged only in debug mode, and nothing is
 * reported to the listener.
 */
package com.weltara.sdk.analytics.facebookads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.weltara.sdk.analytics.base.AnalyticsBase;
import com.weltara.sdk.analytics.base.IAnalyticsListener;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class ShareFacebookAds extends AnalyticsBase {
    private final String TAG = "ShareFacebookAds";
    /**
     * getInstance returns this shared copy, but the public constructor also lets callers create
     * separate instances, each with its own logger.
     */
    private static ShareFacebookAds mInstance = null;
    private AppEventsLogger mAppEventsLogger = null;

    public ShareFacebookAds() {
    }

    public static ShareFacebookAds getInstance() {
        if (mInstance == null) {
            synchronized (ShareFacebookAds.class) {
                if (mInstance == null) {
                    mInstance = new ShareFacebookAds();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void init(Context context, HashMap<String, Object> parameters) {
        // An empty map is rejected as well as null, so no context is stored in either case.
        if (parameters == null || parameters.isEmpty()) {
            if (isDebug()) {
                Log.e(TAG, "init, parameters is null or empty");
            }
            return;
        }

        setContext(context);

        try {
            // Same rule as the AppsFlyer adapter: only exactly "0" or "false" disables the
            // adapter, and an exception while reading the flag is ignored.
            if (parameters.containsKey("Enabled")) {
                String value = parameters.get("Enabled").toString();
                if (value.equals("0") || value.equals("false")) {
                    if (isDebug()) {
                        Log.w(TAG, "init, Enabled: " + value);
                    }
                    return;
                }
            }
        } catch (Throwable e) {

        }

        try {
            String appId = "";
            if (parameters.containsKey("app_id")) {
                appId = parameters.get("app_id").toString();
            } else if (parameters.containsKey("AppId")) {
                appId = parameters.get("AppId").toString();
            }
            if (appId == null || appId.isEmpty()) {
                if (isDebug()) {
                    Log.e(TAG, "init, appId is null or empty");
                }
                return;
            }

            // The id is set on every init, while sdkInitialize runs only when the SDK is not yet
            // initialized. The logger is created once and keeps the context from the first
            // successful init.
            FacebookSdk.setApplicationId(appId);
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(getContext());
            }
            if (mAppEventsLogger == null) {
                mAppEventsLogger = AppEventsLogger.newLogger(getContext());
            }
        } catch (Throwable e) {
            if (isDebug()) {
                Log.e(TAG, "init, Throwable: " + e.toString());
            }
        }
    }

    @Override
    public void trackEvent(String eventToken, HashMap<String, Object> parameters) {
        if (eventToken == null || eventToken.isEmpty()) {
            if (isDebug()) {
                Log.e(TAG, "trackEvent, eventToken is null or empty");
            }
            return;
        }

        // Without a logger, because init never succeeded or the adapter is disabled, events are
        // dropped silently, even in debug mode.
        if (mAppEventsLogger == null) {
            return;
        }

        try {
            if (parameters == null || parameters.isEmpty()) {
                mAppEventsLogger.logEvent(eventToken);
            } else {
                String eventType = "";
                if (parameters.containsKey("type")) {
                    eventType = parameters.get("type").toString();
                }

                String strValue = "";
                if (parameters.containsKey("value")) {
                    strValue = parameters.get("value").toString();
                }

                String currencyCode = "";
                if (parameters.containsKey("currencyCode")) {
                    currencyCode = parameters.get("currencyCode").toString();
                }

                // A missing or non-numeric value falls back to 0, so a purchase is still logged,
                // with amount 0.
                double value = 0;
                try {
                    value = Double.parseDouble(strValue);
                } catch (Throwable e) {
                    if (isDebug()) {
                        Log.e(TAG, "trackEvent, Throwable: " + e.toString());
                    }
                }

                // The type must be exactly "Purchase". A missing or unknown currencyCode makes
                // Currency.getInstance throw, and the outer catch drops the purchase. Example:
                // {type="Purchase", value="4.99", currencyCode="USD"} logs 4.99 USD.
                if (eventType.equals("Purchase")) {
                    mAppEventsLogger.logPurchase(BigDecimal.valueOf(value), Currency.getInstance(currencyCode));
                } else {
                    // For any other type, every entry is sent as a string, including type, value
                    // and currencyCode; for example, {level=3} becomes level="3". A null value
                    // throws on toString, and the outer catch drops the whole event.
                    Bundle params = new Bundle();
                    for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                        String key = entry.getKey();
                        String val = entry.getValue().toString();
                        params.putString(key, val);

                        if (isDebug()) {
                            Log.d(TAG, "logEvent, key: " + key + ", value: " + val);
                        }
                    }

                    if (params.isEmpty()) {
                        mAppEventsLogger.logEvent(eventToken);
                    } else {
                        mAppEventsLogger.logEvent(eventToken, params);
                    }
                }
            }
        } catch (Throwable e) {
            if (isDebug()) {
                Log.e(TAG, "trackEvent, Throwable: " + e.toString());
            }
        }
    }

    @Override
    public void setListener(IAnalyticsListener listener) {
        super.setListener(listener);
    }

    @Override
    public String getSDKVersion() {
        return "";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
