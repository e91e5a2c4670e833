/*
 * Wraps the Adjust attribution SDK behind the shared analytics base class as a lazily created
 * singleton. The caller passes settings to init, which may stop on an "Enabled" flag or a missing
 * app token, and otherwise builds one AdjustConfig and starts Adjust. Registering the callbacks
 * needs a listener already in place when init runs, so setListener must come first. trackEvent
 * turns a parameter map into an AdjustEvent, resume and pause forward lifecycle calls, and
 * onReceive hands referrer broadcasts to Adjust. Attribution callbacks also cache four attribution
 * fields, which GetReportData serves later.
 */
package com.weltara.sdk.analytics.adjust;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustReferrerReceiver;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.weltara.sdk.analytics.base.AnalyticsBase;
import com.weltara.sdk.analytics.base.AnalyticsType;
import com.weltara.sdk.analytics.base.IAnalyticsListener;
import com.weltara.sdk.tools.JsonUtil;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

/**
 * Adjust 统计分析
 */
public class ShareAdjust extends AnalyticsBase {
    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static ShareAdjust mInstance;

    private final String TAG = "ShareAdjust";
    /**
     * Built once by the first init that gets past its checks. Later init calls reuse it, so the
     * app token and environment from that first call stay in effect.
     */
    private AdjustConfig mAdjustConfig = null;
    /**
     * Holds network, campaign, adgroup and creative from the latest attribution callback. It stays
     * null until the first callback arrives.
     */
    private HashMap<String, String> mapReportData = null;

    private ShareAdjust() {
    }

    /**
     * Checks for null before and inside the class lock, so racing first callers share one instance
     * and later calls skip the lock.
     */
    public static ShareAdjust getInstance() {
        if (mInstance == null) {
            synchronized (ShareAdjust.class) {
                if (mInstance == null) {
                    mInstance = new ShareAdjust();
                }
            }
        }

        return mInstance;
    }

    @Override
    public void init(Context context, HashMap<String, Object> parameters) {
        // A null or empty map returns before the context is stored, so Adjust is not started.
        if (parameters == null || parameters.isEmpty()) {
            if (isDebug()) {
                Log.e(TAG, "init, parameters is null or empty");
            }

            return;
        }

        setContext(context);

        // Only the exact strings "0" and "false" disable the SDK, so "False" or "no" leave it
        // enabled. Any exception here, such as a null value under "Enabled", is swallowed and init
        // carries on as if enabled.
        try {
            if (parameters.containsKey("Enabled")) {
                String sEnabled = parameters.get("Enabled").toString();
                if (sEnabled.equals("0") || sEnabled.equals("false")) {
                    if (isDebug()) {
                        Log.w(TAG, "init, Enabled: " + sEnabled);
                    }

                    return;
                }
            }
        } catch (Throwable ex) {

        }

        try {
            String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
            String appToken = "";
            LogLevel logLevel = LogLevel.INFO;

            // "app_id" wins when both keys are present. A null value under either key throws, and
            // the outer catch ends init without starting Adjust.
            if (parameters.containsKey("app_id")) {
                appToken = parameters.get("app_id").toString();
            } else if (parameters.containsKey("AppId")) {
                appToken = parameters.get("AppId").toString();
            }

            if (appToken == null || appToken.isEmpty()) {
                if (isDebug()) {
                    Log.e(TAG, "init, appId is null or empty");
                }

                return;
            }

            // Debug builds report to the Adjust sandbox with verbose logging. Otherwise production
            // and INFO stay in place.
            if (isDebug()) {
                environment = AdjustConfig.ENVIRONMENT_SANDBOX;
                logLevel = LogLevel.VERBOSE;
            }

            // Keeps an existing config, so a second init only resets the log level and listeners
            // on the first config.
            if (mAdjustConfig == null)
                mAdjustConfig = new AdjustConfig(getContext(), appToken, environment);
            mAdjustConfig.setLogLevel(logLevel);

            // Must run before Adjust.onCreate so the callbacks are attached to the config Adjust
            // starts with.
            setConfigListener();

            if (appToken != null && !appToken.isEmpty()) {
                // onResume follows onCreate so Adjust treats the app as in the foreground from
                // init, without waiting for a later resume call.
                Adjust.onCreate(mAdjustConfig);
                Adjust.onResume();
            }
        } catch (Throwable ex) {
            if (isDebug()) {
                Log.e(TAG, "init, Throwable: " + ex.toString());
            }
        }
    }

    /**
     * eventName is passed to Adjust as the event token. The recognised keys are revenue with
     * currency, orderId, callbackId, callbackParameters and partnerParameters, and any other key
     * is ignored.
     */
    @Override
    public void trackEvent(String eventName, HashMap<String, Object> parameters) {
        if (eventName == null || eventName.isEmpty()) {
            if (isDebug()) {
                Log.e(TAG, "trackEvent, eventToken is null or empty");
            }

            return;
        }

        try {
            AdjustEvent event = new AdjustEvent(eventName);
            if (parameters != null && !parameters.isEmpty()) {
                // "revenue"
                if (parameters.containsKey("revenue") && parameters.containsKey("currency")) {
                    event.setRevenue(Double.valueOf(parameters.get("revenue").toString()), parameters.get("currency").toString());
                }

                // "orderId"
                if (parameters.containsKey("orderId")) {
                    event.setOrderId(parameters.get("orderId").toString());
                }

                // "callbackId"
                if (parameters.containsKey("callbackId")) {
                    event.setCallbackId(parameters.get("callbackId").toString());
                }

                // "callbackParameters"
                if (parameters.containsKey("callbackParameters")) {
                    HashMap<String, Object> callbackParameters = null;
                    try {
                        // The value's toString must be a JSON object, for example {"level":"3"}.
                        // If parsing fails, only the callback parameters are skipped and the event
                        // is still tracked.
                        callbackParameters = JsonUtil.jsonToHashMap(new JSONObject(parameters.get("callbackParameters").toString()));
                    } catch (Throwable ex) {
                        if (isDebug()) {
                            Log.e(TAG, "trackEvent, Parse callbackParameters Throwable: " + ex.toString());
                        }
                    }

                    if (callbackParameters != null) {
                        Set keys = callbackParameters.keySet();
                        for (Object key : keys) {
                            // Every value is stringified. A null value throws here, and the outer
                            // catch drops the event.
                            event.addCallbackParameter(key.toString(), callbackParameters.get(key).toString());
                        }
                    }
                }

                // "partnerParameters"
                if (parameters.containsKey("partnerParameters")) {
                    HashMap<String, Object> partnerParameters = null;
                    try {
                        // Parsed the same way as callbackParameters. A malformed value skips only
                        // the partner parameters.
                        partnerParameters = JsonUtil.jsonToHashMap(new JSONObject(parameters.get("partnerParameters").toString()));
                    } catch (Throwable ex) {
                        if (isDebug()) {
                            Log.e(TAG, "trackEvent, Parse PartnerParameters Throwable: " + ex.toString());
                        }
                    }

                    if (partnerParameters != null) {
                        Set keys = partnerParameters.keySet();
                        for (Object key : keys) {
                            event.addPartnerParameter(key.toString(), partnerParameters.get(key).toString());
                        }
                    }
                }
            }

            // Reached only if every step above succeeded. Any exception before this point means
            // the event is never sent.
            Adjust.trackEvent(event);
        } catch (Throwable ex) {
            if (isDebug()) {
                Log.e(TAG, "trackEvent, Throwable: " + ex.toString());
            }
        }
    }

    /**
     * Does nothing if no config exists or no listener is set yet, and no later call attaches the
     * callbacks. Each callback flattens the Adjust result object into JSON and forwards it as a
     * string tagged with AnalyticsType.adjust.
     */
    private void setConfigListener() {
        if (mAdjustConfig == null || mAnalyticsListener == null) {
            return;
        }

        // Session Success
        mAdjustConfig.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess adjustSessionSuccess) {
                // If one put throws, the catch keeps the fields added so far and still forwards a
                // partial JSON. JSONObject.put with a null value removes the key instead of
                // storing null.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("adid", adjustSessionSuccess.adid);
                    jsonObject.put("message", adjustSessionSuccess.message);
                    jsonObject.put("timestamp", adjustSessionSuccess.timestamp);
                    jsonObject.put("jsonResponse", adjustSessionSuccess.jsonResponse);
                } catch (Throwable ex) {
                    if (isDebug()) {
                        Log.e(TAG, "setConfigListener, onFinishedSessionTrackingSucceeded, Build Json, Throwable: " + ex.toString());
                    }
                }

                mAnalyticsListener.onSessionSuccess(AnalyticsType.adjust, jsonObject.toString());
            }
        });

        // Session Failure
        mAdjustConfig.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure adjustSessionFailure) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("adid", adjustSessionFailure.adid);
                    jsonObject.put("message", adjustSessionFailure.message);
                    jsonObject.put("timestamp", adjustSessionFailure.timestamp);
                    jsonObject.put("jsonResponse", adjustSessionFailure.jsonResponse);
                    // The retry flag is stored under the key "wilolRetry", which is the key
                    // listeners must read.
                    jsonObject.put("wilolRetry", adjustSessionFailure.willRetry);
                } catch (Throwable ex) {
                    if (isDebug()) {
                        Log.e(TAG, "setConfigListener, onFinishedSessionTrackingFailed, Build Json, Throwable: " + ex.toString());
                    }
                }

                mAnalyticsListener.onSessionFailure(AnalyticsType.adjust, jsonObject.toString());
            }
        });

        // Event Success
        mAdjustConfig.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess adjustEventSuccess) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("adid", adjustEventSuccess.adid);
                    jsonObject.put("message", adjustEventSuccess.message);
                    jsonObject.put("timestamp", adjustEventSuccess.timestamp);
                    jsonObject.put("eventToken", adjustEventSuccess.eventToken);
                    jsonObject.put("callbackId", adjustEventSuccess.callbackId);
                    jsonObject.put("jsonResponse", adjustEventSuccess.jsonResponse);
                } catch (Throwable ex) {
                    if (isDebug()) {
                        Log.e(TAG, "setConfigListener, onFinishedEventTrackingSucceeded, Build Json, Throwable: " + ex.toString());
                    }
                }

                mAnalyticsListener.onEventSuccess(AnalyticsType.adjust, jsonObject.toString());
            }
        });

        // Event Failure
        mAdjustConfig.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure adjustEventFailure) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("adid", adjustEventFailure.adid);
                    jsonObject.put("message", adjustEventFailure.message);
                    jsonObject.put("timestamp", adjustEventFailure.timestamp);
                    jsonObject.put("eventToken", adjustEventFailure.eventToken);
                    jsonObject.put("callbackId", adjustEventFailure.callbackId);
                    jsonObject.put("jsonResponse", adjustEventFailure.jsonResponse);
                    // Same "wilolRetry" key as the session failure callback.
                    jsonObject.put("wilolRetry", adjustEventFailure.willRetry);
                } catch (Throwable ex) {
                    if (isDebug()) {
                        Log.e(TAG, "setConfigListener, onFinishedEventTrackingFailed, Build Json, Throwable: " + ex.toString());
                    }
                }

                mAnalyticsListener.onEventFailure(AnalyticsType.adjust, jsonObject.toString());
            }
        });

        // Attribution Changed
        mAdjustConfig.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("adid", adjustAttribution.adid);
                    jsonObject.put("clickLabel", adjustAttribution.clickLabel);
                    jsonObject.put("creative", adjustAttribution.creative);
                    jsonObject.put("adgroup", adjustAttribution.adgroup);
                    jsonObject.put("campaign", adjustAttribution.campaign);
                    jsonObject.put("network", adjustAttribution.network);
                    jsonObject.put("trackerName", adjustAttribution.trackerName);
                    jsonObject.put("trackerToken", adjustAttribution.trackerToken);

                    // The cache is filled inside the same try as the JSON, so an earlier put that
                    // throws leaves the cache from the previous callback unchanged. Each
                    // successful callback overwrites all four entries, null values included.
                    if (mapReportData == null) {
                        mapReportData = new HashMap<>();
                    }
                    mapReportData.put("network", adjustAttribution.network);
                    mapReportData.put("campaign", adjustAttribution.campaign);
                    mapReportData.put("adgroup", adjustAttribution.adgroup);
                    mapReportData.put("creative", adjustAttribution.creative);
                } catch (Throwable ex) {
                    if (isDebug()) {
                        Log.e(TAG, "setConfigListener, onAttributionChanged, Build Json, Throwable: " + ex.toString());
                    }
                }

                mAnalyticsListener.onAttributionChanged(AnalyticsType.adjust, jsonObject.toString());
            }
        });
    }

    @Override
    public String getSDKVersion() {
        return "";
    }

    @Override
    public void setListener(IAnalyticsListener listener) {
        super.setListener(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A new receiver is made on each broadcast. The intent is handed to Adjust's referrer
            // receiver, and any exception is only logged in debug.
            AdjustReferrerReceiver adjustReferrerReceiver=new AdjustReferrerReceiver();
            adjustReferrerReceiver.onReceive(context, intent);
        } catch (Throwable ex) {
            if (isDebug()) {
                Log.e(TAG, "onReceive, Throwable: " + ex.toString());
            }
        }
    }

    @Override
    public void resume() {
        try {
            // Forwards the foreground transition to Adjust. Calls made before init succeeds are
            // not guarded here, and any exception is swallowed.
            Adjust.onResume();
        } catch (Throwable ex) {
            if (isDebug()) {
                Log.e(TAG, "resume, Throwable: " + ex.toString());
            }
        }

    }

    @Override
    public void pause() {
        try {
            // Forwards the background transition to Adjust. Exceptions are swallowed like in
            // resume.
            Adjust.onPause();
        } catch (Throwable ex) {
            if (isDebug()) {
                Log.e(TAG, "pause, Throwable: " + ex.toString());
            }
        }
    }

    /**
     * Only "network", "campaign", "adgroup" and "creative" can return data. For example,
     * GetReportData("network") returns "" before any attribution callback and for a null network,
     * and any other key also returns "".
     */
    public String GetReportData(String getKey) {
        if (getKey == null || getKey.isEmpty()) {
            return "";
        }

        String value = "";
        if (mapReportData != null && !mapReportData.isEmpty()) {
            if (mapReportData.containsKey(getKey)) {
                value = mapReportData.get(getKey);
            }
        }

        // The cache may hold null values from the attribution callback, so null is turned into ""
        // and callers never get null.
        return value == null ? "" : value;
    }
}
