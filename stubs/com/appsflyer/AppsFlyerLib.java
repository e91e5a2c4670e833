package com.appsflyer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Working replacement for the AppsFlyer SDK and its server (outside code, which can't be had), in
 * process. It keeps every tracked event, name and values, in {@link #events} and the install
 * referrer in {@link #referrer}. Tracking answers on the main looper with the conversion data of
 * the install, attributed by the referrer's utm_source, utm_campaign, utm_medium and utm_content
 * (media_source, campaign, adgroup, ad_id) or organic; a session report of an attributed install
 * tells the attribution the app opened with.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    public final List<Pair<String, Map<String, Object>>> events = Collections.synchronizedList(new ArrayList<Pair<String, Map<String, Object>>>());
    public String referrer;
    private AppsFlyerConversionListener mListener;

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public void setAndroidIdData(String androidId) {
    }

    /**
     * Ignored here; the real SDK turns its debug logging on or off.
     */
    public void setDebugLog(boolean debug) {
    }

    /**
     * The dev key is ignored here; the real SDK needs it to report to its server.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        mListener = listener;
        return this;
    }

    public void startTracking(Context context) {
        final Map<String, String> attribution = attribution();
        post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> conversion = new HashMap<String, Object>(attribution);
                conversion.put("af_status", attribution.isEmpty() ? "Organic" : "Non-organic");
                conversion.put("is_first_launch", true);
                mListener.onConversionDataSuccess(conversion);
            }
        });
    }

    public void reportTrackSession(Context context) {
        final Map<String, String> attribution = attribution();
        if (attribution.isEmpty()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onAppOpenAttribution(attribution);
            }
        });
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Pair<String, Map<String, Object>>(eventName, new HashMap<String, Object>(eventValues)));
    }

    private Map<String, String> attribution() {
        Map<String, String> attribution = new HashMap<String, String>();
        Uri install = Uri.parse("?" + (referrer == null ? "" : referrer));
        String[][] keys = {{"utm_source", "media_source"}, {"utm_campaign", "campaign"}, {"utm_medium", "adgroup"}, {"utm_content", "ad_id"}};
        for (String[] key : keys) {
            if (install.getQueryParameter(key[0]) != null) {
                attribution.put(key[1], install.getQueryParameter(key[0]));
            }
        }
        return attribution;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
