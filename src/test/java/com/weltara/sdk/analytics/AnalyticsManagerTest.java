package com.weltara.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.measurement.AppMeasurementInstallReferrerReceiver;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privotix.unityplugin.TestSupport;
import com.weltara.sdk.analytics.adjust.ShareAdjust;
import com.weltara.sdk.analytics.appsflyer.ShareAppsflyer;
import com.weltara.sdk.analytics.base.AnalyticsType;
import com.weltara.sdk.analytics.base.IAnalyticsListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    /**
     * The utm fields return later as attribution data: source as network, campaign as campaign,
     * medium as adgroup and content as creative.
     */
    private static final String REFERRER = "utm_source=arena_ads&utm_campaign=winter&utm_medium=video&utm_content=hero_clip";

    private final List<String> heard = new ArrayList<>();
    /**
     * Each callback is recorded as type, kind and message, so heard(prefix) can pull the message
     * back out.
     */
    private final IAnalyticsListener listener = new IAnalyticsListener() {
        public void onSessionSuccess(AnalyticsType type, String message) { heard.add(type + " session " + message); }
        public void onSessionFailure(AnalyticsType type, String message) { heard.add(type + " session failed " + message); }
        public void onEventSuccess(AnalyticsType type, String message) { heard.add(type + " event " + message); }
        public void onEventFailure(AnalyticsType type, String message) { heard.add(type + " event failed " + message); }
        public void onAttributionChanged(AnalyticsType type, String message) { heard.add(type + " attribution " + message); }
    };
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.startActivity();
        // The manager is one instance per process. The listener is added here and removed in
        // tearDown so it records nothing into a later test's list.
        AnalyticsManager.getInstance().addListener(listener);
        // The store hands the install referrer to the game once it is installed.
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(activity.getPackageName()).putExtra("referrer", REFERRER));
        // Broadcast receivers run on the main looper. Idling delivers the referrer before any test
        // body starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        AnalyticsManager.getInstance().removeListener(listener);
    }

    /**
     * This returns the message of the first recorded callback that starts with prefix, or null.
     * The looper is idled first so posted callbacks are counted.
     */
    private String heard(String prefix) {
        shadowOf(Looper.getMainLooper()).idle();
        for (String message : heard) {
            if (message.startsWith(prefix)) {
                return message.substring(prefix.length());
            }
        }
        return null;
    }

    @Test
    public void theInstallReferrerReachesEverySdkReceiver() {
        // One broadcast reaches the Adjust, AppsFlyer and Google measurement receivers alike.
        assertEquals(REFERRER, Adjust.referrer);
        assertEquals(REFERRER, AppsFlyerLib.getInstance().referrer);
        assertTrue(AppMeasurementInstallReferrerReceiver.referrers.contains(REFERRER));
    }

    @Test
    public void adjustTracksTheSessionEventsAndAttribution() throws Exception {
        AnalyticsManager analytics = AnalyticsManager.getInstance();
        // Before init the event has nowhere to go.
        analytics.trackEvent("adjust", "x1y2z3", "{}");
        assertTrue(Adjust.events.isEmpty());

        // Type names match without regard to case: "Adjust" here, "adjust" in the later calls.
        analytics.init("Adjust", "{\"app_id\":\"a1b2c3d4e5f6\"}");
        assertTrue(analytics.isAvailable("adjust"));
        assertFalse(heard("adjust session ").isEmpty());
        assertEquals("arena_ads", new JSONObject(heard("adjust attribution ")).getString("network"));
        assertEquals("winter", ShareAdjust.getInstance().GetReportData("campaign"));
        assertEquals("hero_clip", ShareAdjust.getInstance().GetReportData("creative"));

        // callbackParameters is a JSON string nested in the parameters, hence the doubled escapes.
        // revenue is a string parsed to a double.
        analytics.trackEvent("adjust", "x1y2z3", "{\"revenue\":\"1.99\",\"currency\":\"USD\",\"callbackId\":\"order-7\",\"callbackParameters\":\"{\\\"level\\\":\\\"3\\\"}\"}");
        AdjustEvent event = Adjust.events.get(0);
        assertEquals(1.99, event.revenue, 0.001);
        assertEquals("USD", event.currency);
        assertEquals("3", event.callbackParameters.get("level"));
        assertEquals("order-7", new JSONObject(heard("adjust event ")).getString("callbackId"));

        analytics.trackEvent("adjust", "level_up", "{}");
        // A failed event reports its token in the message.
        assertEquals("level_up", new JSONObject(heard("adjust event failed ")).getString("eventToken"));
    }

    @Test
    public void appsflyerAttributesTheInstallAndKeepsEvents() throws Exception {
        AnalyticsManager analytics = AnalyticsManager.getInstance();
        analytics.init("appsflyer", "{\"app_id\":\"kq7v2Nw8aBcDeFgHiJkLmN\"}");
        assertEquals("Non-organic", new JSONObject(heard("appsflyer session ")).getString("af_status"));
        assertEquals("arena_ads", ShareAppsflyer.getInstance().GetReportData("network"));
        assertEquals("video", ShareAppsflyer.getInstance().GetReportData("adgroup"));

        // revenue and currency are renamed af_revenue and af_currency, with revenue as a Double.
        // Other keys pass through unchanged.
        analytics.trackEvent("appsflyer", "af_purchase", "{\"revenue\":\"4.99\",\"currency\":\"EUR\",\"item\":\"gems\"}");
        Map<String, Object> values = AppsFlyerLib.getInstance().events.get(0).second;
        assertEquals(4.99, (Double) values.get("af_revenue"), 0.001);
        assertEquals("EUR", values.get("af_currency"));
        assertEquals("gems", values.get("item"));

        // A revenue that is no number is left out, and the event is still sent.
        analytics.trackEvent("appsflyer", "af_purchase", "{\"revenue\":\"free\",\"item\":\"gems\"}");
        assertEquals("gems", AppsFlyerLib.getInstance().events.get(1).second.get("item"));
    }

    @Test
    public void facebookAndFirebaseKeepTheirEvents() {
        AnalyticsManager analytics = AnalyticsManager.getInstance();
        analytics.init("facebookads", "{\"app_id\":\"1029384756\"}");
        analytics.trackEvent("facebookads", "fb_mobile_level_achieved", "{\"type\":\"Level\",\"value\":\"5\"}");
        // The value of a Purchase event goes to _valueToSum, while a Level event keeps it under
        // value.
        analytics.trackEvent("facebookads", "purchase", "{\"type\":\"Purchase\",\"value\":\"2.5\",\"currencyCode\":\"USD\"}");
        Bundle level = AppEventsLogger.events.get(0);
        assertEquals("fb_mobile_level_achieved", level.getString("_eventName"));
        assertEquals("5", level.getString("value"));
        assertEquals("2.5", AppEventsLogger.events.get(1).getString("_valueToSum"));

        analytics.init("firebase", "{\"Enabled\":\"1\"}");
        // The numeric step 4 is stored as the string "4" in the event's Bundle.
        analytics.trackEvent("firebase", "tutorial_complete", "{\"step\":4}");
        assertEquals("tutorial_complete", FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1).first);
        assertEquals("4", FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1).second.getString("step"));
        // The accountID in the user info becomes the Firebase user id.
        analytics.setUserinfo("{\"accountID\":\"90210\"}");
        assertEquals("90210", FirebaseAnalytics.userId);
    }

    @Test
    public void anUnknownTypeIsNeverAvailable() {
        AnalyticsManager analytics = AnalyticsManager.getInstance();
        // An unknown type never becomes available.
        analytics.init("crashpad", "{\"app_id\":\"1\"}");
        assertFalse(analytics.isAvailable("crashpad"));
        // Firebase init with empty parameters calls no listener either, so any entry in heard
        // could only come from the unknown type's event.
        analytics.init("firebase", "{}");
        analytics.trackEvent("crashpad", "level_up", "{}");
        assertTrue(heard.isEmpty());
    }
}
