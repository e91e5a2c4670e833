package com.adjust.sdk;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Working replacement for the Adjust SDK and its server (outside code, which can't be had), in
 * process. It keeps every tracked event in {@link #events} and the install referrer in
 * {@link #referrer}, and answers on the main looper: the first resume after onCreate tracks the
 * session (failed for an app token that is not 12 letters and digits), each event is tracked
 * (failed for a token that is not 6), and the install is attributed by its referrer's utm_source,
 * utm_campaign, utm_medium and utm_content (network, campaign, adgroup, creative), or organic.
 */
public class Adjust {
    public static final List<AdjustEvent> events = Collections.synchronizedList(new ArrayList<AdjustEvent>());
    public static String referrer;

    private static final String ADID = UUID.randomUUID().toString().replace("-", "");
    private static AdjustConfig sConfig;
    private static boolean sSessionTracked;

    public static void onCreate(AdjustConfig config) {
        sConfig = config;
    }

    /**
     * Only the first resume after onCreate tracks a session here. The real SDK starts further
     * sessions after the app stays paused long enough.
     */
    public static void onResume() {
        if (sConfig == null || sSessionTracked) {
            return;
        }
        sSessionTracked = true;
        final AdjustConfig config = sConfig;
        final boolean valid = config.appToken.matches("[a-z0-9]{12}");
        post(new Runnable() {
            @Override
            public void run() {
                if (!valid) {
                    AdjustSessionFailure failure = new AdjustSessionFailure();
                    fill(failure, "App token invalid");
                    if (config.sessionFailed != null) {
                        config.sessionFailed.onFinishedSessionTrackingFailed(failure);
                    }
                    return;
                }
                AdjustSessionSuccess success = new AdjustSessionSuccess();
                fill(success, "Session tracked");
                if (config.sessionSucceeded != null) {
                    config.sessionSucceeded.onFinishedSessionTrackingSucceeded(success);
                }
                attribute();
            }
        });
    }

    /**
     * Does nothing here. The real SDK is told the app went to the background.
     */
    public static void onPause() {
    }

    public static void trackEvent(final AdjustEvent event) {
        if (sConfig == null) {
            return;
        }
        events.add(event);
        final AdjustConfig config = sConfig;
        post(new Runnable() {
            @Override
            public void run() {
                if (event.eventToken.matches("[a-z0-9]{6}")) {
                    AdjustEventSuccess success = new AdjustEventSuccess();
                    fill(success, "Event tracked");
                    success.eventToken = event.eventToken;
                    success.callbackId = event.callbackId;
                    if (config.eventSucceeded != null) {
                        config.eventSucceeded.onFinishedEventTrackingSucceeded(success);
                    }
                } else {
                    AdjustEventFailure failure = new AdjustEventFailure();
                    fill(failure, "Event token invalid");
                    failure.eventToken = event.eventToken;
                    failure.callbackId = event.callbackId;
                    if (config.eventFailed != null) {
                        config.eventFailed.onFinishedEventTrackingFailed(failure);
                    }
                }
            }
        });
    }

    static void setReferrer(String value) {
        referrer = value;
        if (sSessionTracked) {
            post(new Runnable() {
                @Override
                public void run() {
                    attribute();
                }
            });
        }
    }

    private static void attribute() {
        if (sConfig == null || sConfig.attributionChanged == null) {
            return;
        }
        Uri install = Uri.parse("?" + (referrer == null ? "" : referrer));
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.adid = ADID;
        attribution.network = install.getQueryParameter("utm_source") == null ? "Organic" : install.getQueryParameter("utm_source");
        attribution.campaign = install.getQueryParameter("utm_campaign");
        attribution.adgroup = install.getQueryParameter("utm_medium");
        attribution.creative = install.getQueryParameter("utm_content");
        attribution.trackerName = attribution.network;
        attribution.trackerToken = Integer.toHexString(attribution.network.hashCode());
        sConfig.attributionChanged.onAttributionChanged(attribution);
    }

    private static void fill(AdjustSessionSuccess answer, String message) {
        answer.adid = ADID;
        answer.message = message;
        answer.timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
        answer.jsonResponse = new JSONObject();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
