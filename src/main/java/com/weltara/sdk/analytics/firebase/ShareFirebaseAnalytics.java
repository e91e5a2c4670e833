package com.weltara.sdk.analytics.firebase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.weltara.sdk.analytics.base.AnalyticsBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter that forwards events and the user's account id to Firebase Analytics once init has
 * created it.
 */
public class ShareFirebaseAnalytics extends AnalyticsBase {
    private final String TAG = "ShareFirebaseAnalytics";
    private static ShareFirebaseAnalytics mInstance = null;
    private FirebaseAnalytics mFirebaseAnalytics = null;

    /**
     * Created on the first call; later calls return the same object.
     */
    public static ShareFirebaseAnalytics getInstance() {
        if (mInstance == null) {
            synchronized (ShareFirebaseAnalytics.class) {
                if (mInstance == null) {
                    mInstance = new ShareFirebaseAnalytics();
                }
            }
        }
        return mInstance;
    }

    /**
     * Firebase takes its settings from google-services.json; only "Enabled" is read here, and
     * only "0" or "false" turn it off.
     */
    @Override
    public void init(Context context, HashMap<String, Object> parameters) {
        // Empty parameters leave Firebase off even though only "Enabled" is read, so pass at least
        // one entry to turn it on.
        if (parameters == null || parameters.isEmpty()) {
            if (isDebug()) {
                Log.e(TAG, "init, parameters is null or empty");
            }
            return;
        }

        // Stored before the Enabled check, so a disabled adapter still keeps the context.
        setContext(context);
        if (parameters.containsKey("Enabled")) {
            String value = String.valueOf(parameters.get("Enabled"));
            // The match is case-sensitive: "False" or "no" leave it enabled, and a null value
            // reads as "null" and enables it too.
            if (value.equals("0") || value.equals("false")) {
                if (isDebug()) {
                    Log.d(TAG, "init, Enabled: " + value);
                }
                return;
            }
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
    }

    /**
     * Every value goes as a string parameter. Events sent before init are dropped.
     */
    @Override
    public void trackEvent(String eventToken, HashMap<String, Object> parameters) {
        // mFirebaseAnalytics is null both before init and when disabled, so this also drops every
        // event of a disabled adapter.
        if (eventToken == null || eventToken.isEmpty() || mFirebaseAnalytics == null) {
            if (isDebug()) {
                Log.e(TAG, "trackEvent, eventToken is null or empty, or not inited");
            }
            return;
        }

        Bundle params = new Bundle();
        if (parameters != null) {
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                // Values lose their type, e.g. 3 becomes "3", and a null value becomes "null".
                params.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        mFirebaseAnalytics.logEvent(eventToken, params);
    }

    /**
     * The user's "accountID" becomes the Firebase user id.
     */
    @Override
    public void setUserinfo(HashMap<String, Object> parameters) {
        // Does nothing without init or without the key; a null value is sent as the user id
        // "null".
        if (mFirebaseAnalytics != null && parameters != null && parameters.containsKey("accountID")) {
            mFirebaseAnalytics.setUserId(String.valueOf(parameters.get("accountID")));
        }
    }

    @Override
    public String getSDKVersion() {
        return "";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
