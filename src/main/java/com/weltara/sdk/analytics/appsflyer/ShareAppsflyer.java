/*
 * Adapts the AppsFlyer SDK to the AnalyticsBase contract through a lazily created singleton. init
 * reads an enable flag and an app id from the parameter map, builds a conversion listener, then
 * starts the SDK. That listener turns SDK callbacks into JSON strings for the IAnalyticsListener
 * given to setListener, and caches a few attribution fields that GetReportData reads back.
 * trackEvent renames the revenue and currency keys to AppsFlyer's names before sending. Failures
 * in SDK calls are caught and logged only when debug is on.
 */
package com.weltara.sdk.analytics.appsflyer;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.SingleInstallBroadcastReceiver;
import com.weltara.sdk.analytics.base.AnalyticsBase;
import com.weltara.sdk.analytics.base.AnalyticsType;
import com.weltara.sdk.analytics.base.IAnalyticsListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShareAppsflyer extends AnalyticsBase {
    private final String TAG = "ShareAppsflyer";

    /**
     * The constructor is private, so getInstance is the only way to obtain this shared instance.
     */
    private static ShareAppsflyer mInstance = null;
    /**
     * Filled only by onAppOpenAttribution and read by GetReportData; it stays null until the first
     * app-open attribution arrives.
     */
    private HashMap<String, String> mapReportData = null;

    private ShareAppsflyer() {
    }

    /**
     * The unsynchronized check skips the lock once the instance exists. The second check inside
     * the lock stops two threads that both saw null from creating two instances.
     */
    public static ShareAppsflyer getInstance() {
        if (mInstance == null) {
            synchronized (ShareAppsflyer.class) {
                if (mInstance == null) {
                    mInstance = new ShareAppsflyer();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void init(Context context, HashMap<String, Object> parameters) {
        if (parameters == null) {
            if (isDebug()) {
                Log.e(TAG, "init, parameters is null");
            }
            return;
        }

        // The context is stored before the Enabled check, so even a disabled adapter keeps it, and
        // trackEvent later passes it to the SDK.
        setContext(context);

        try {
            // Only the exact strings "0" and "false" disable the adapter, so "False" does not. Any
            // exception here, such as one from a null value, is swallowed and initialization
            // continues.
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
            // "app_id" wins over "AppId" when both are present. A null value under either key
            // throws on toString and lands in the outer catch.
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

            // The listener is built before init so it can be handed to the SDK there. Its
            // callbacks dereference mAnalyticsListener, so setListener is expected to have run
            // first.
            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> map) {
                    JSONObject json = new JSONObject();
                    // Copies every conversion entry into JSON. A key that fails is logged and
                    // skipped, so the listener still gets the remaining entries.
                    for (String k : map.keySet()) {
                        try {
                            json.put(k, map.get(k));
                        } catch (Throwable e) {
                            if (isDebug()) {
                                Log.e(TAG, "onConversionDataSuccess, Throwable: " + e.toString());
                            }
                        }
                    }
                    mAnalyticsListener.onSessionSuccess(AnalyticsType.appsflyer, json.toString());
                }

                @Override
                public void onConversionDataFail(String errorMessage) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("message", errorMessage);
                    } catch (Throwable e) {
                        if (isDebug()) {
                            Log.e(TAG, "onConversionDataFail, Throwable: " + e.toString());
                        }
                    }
                    mAnalyticsListener.onSessionFailure(AnalyticsType.appsflyer, json.toString());
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> map) {
                    try {
                        JSONObject json = new JSONObject();
                        for (String k : map.keySet()) {
                            try {
                                json.put(k, map.get(k));
                            } catch (Throwable e) {
                                if (isDebug()) {
                                    Log.e(TAG, "onAppOpenAttribution, key: " + k + ", Throwable: " + e.toString());
                                }
                            }
                        }

                        // The cache uses this adapter's own names: media_source is stored as
                        // network and ad_id as creative, while campaign and adgroup keep theirs.
                        // Keys absent from this callback leave any earlier value in place.
                        if (mapReportData == null) {
                            mapReportData = new HashMap<String, String>();
                        }
                        if (map.containsKey("media_source")) {
                            mapReportData.put("network", map.get("media_source"));
                        }
                        if (map.containsKey("campaign")) {
                            mapReportData.put("campaign", map.get("campaign"));
                        }
                        if (map.containsKey("adgroup")) {
                            mapReportData.put("adgroup", map.get("adgroup"));
                        }
                        if (map.containsKey("ad_id")) {
                            mapReportData.put("creative", map.get("ad_id"));
                        }

                        // The whole body is inside the try, so a failure here, for example with no
                        // listener set, is only logged, and the cached report data has already
                        // been updated.
                        mAnalyticsListener.onAttributionChanged(AnalyticsType.appsflyer, json.toString());
                    } catch (Throwable e) {
                        if (isDebug()) {
                            Log.e(TAG, "onAppOpenAttribution, Throwable: " + e.toString());
                        }
                    }
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    if (isDebug()) {
                        Log.d(TAG, "onAttributionFailure, paramString :" + errorMessage);
                    }
                }
            };

            try {
                // Passes the device's ANDROID_ID to the SDK; a failure is logged and init carries
                // on without it.
                String android_id = Settings.Secure.getString(getContext()
                        .getContentResolver(), Settings.Secure.ANDROID_ID);
                AppsFlyerLib.getInstance().setAndroidIdData(android_id);
            } catch (Throwable e) {
                if (isDebug()) {
                    Log.e(TAG, "init, setAndroidIdData, Throwable: " + e.toString());
                }
            }

            AppsFlyerLib.getInstance().setDebugLog(isDebug());
            // The SDK receives the application context rather than the one passed in, while
            // trackEvent uses the context stored by setContext.
            AppsFlyerLib.getInstance().init(appId, conversionListener, context.getApplicationContext());
            AppsFlyerLib.getInstance().startTracking(context.getApplicationContext());
            AppsFlyerLib.getInstance().reportTrackSession(context.getApplicationContext());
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

        // The payload is a fresh map, but revenue and currency are removed from the caller's own
        // map, so those keys are gone after the call. Example: {revenue="1.99", currency="USD",
        // level=3} becomes {af_revenue=1.99, af_currency="USD", level=3}.
        Map<String, Object> eventValue = new HashMap<>();
        if (parameters != null && !parameters.isEmpty()) {
            if (parameters.containsKey("revenue")) {
                // A non-numeric or null revenue is left out; the event is still sent.
                try {
                    eventValue.put("af_revenue",
                            Double.valueOf(parameters.get("revenue").toString()));
                } catch (Throwable e) {
                    if (isDebug()) {
                        Log.e(TAG, "trackEvent, revenue Throwable: " + e.toString());
                    }
                }
                parameters.remove("revenue");
            }
            if (parameters.containsKey("currency")) {
                eventValue.put("af_currency", parameters.get("currency").toString());
                parameters.remove("currency");
            }

            for (String key : parameters.keySet()) {
                eventValue.put(key, parameters.get(key));
            }
        }

        try {
            // getContext returns whatever init stored; before any init it is null.
            AppsFlyerLib.getInstance().trackEvent(getContext(), eventToken, eventValue);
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
    public void onReceive(Context context, Intent intent) {
        try {
            // Hands the install broadcast to the AppsFlyer library's own receiver; errors are
            // printed, not rethrown.
            new SingleInstallBroadcastReceiver().onReceive(context, intent);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public String getSDKVersion() {
        return "";
    }

    /**
     * Looks up a cached attribution field by the adapter's names (network, campaign, adgroup or
     * creative). It returns an empty string when nothing is cached or the key is missing, and
     * returns null only if the SDK sent a null value for that key.
     */
    public String GetReportData(String key) {
        if (mapReportData == null || mapReportData.isEmpty()) {
            return "";
        }

        if (mapReportData.containsKey(key)) {
            return mapReportData.get(key);
        }

        return "";
    }
}
