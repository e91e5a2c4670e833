package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FireBaseTest {

    private static final String TOKEN = "FirebaseManager.OnFirebaseTokenRefreshed: ";
    private static final String MESSAGE = "FirebaseManager.OnFirebaseMessageReceived: ";

    @Test
    public void initReadsTheServicesFileAndEventsAreLogged() throws Exception {
        Activity activity = TestSupport.startActivity();
        FireBase.FireBaseInit(activity);

        // Values come from the services file in the test resources; an unknown key gives "" rather
        // than null.
        assertEquals("chaos-warfare-local", FireBase.GetValue("ProjectId"));
        assertEquals("100000000001", FireBase.GetValue("GcmSenderId"));
        assertEquals("", FireBase.GetValue("NoSuchKey"));
        // Init registers exactly one FirebaseApp.
        assertEquals(1, FirebaseApp.getApps(activity).size());

        HashMap<String, Object> event = new HashMap<>();
        event.put("body", "level_up");
        event.put("type", "hero");
        event.put("value", "12");
        // "body" becomes the event name, and the remaining entries become string parameters.
        FireBase.FirebaseSetlogEvent(event);
        Pair<String, Bundle> logged = FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1);
        assertEquals("level_up", logged.first);
        assertEquals("hero", logged.second.getString("type"));
        assertEquals("12", logged.second.getString("value"));
    }

    @Test
    public void remoteConfigAnswersTheGamesDefaults() throws Exception {
        Activity activity = TestSupport.startActivity();
        // Defaults must be set before InitRemoteConfig, which serves them while there are no
        // fetched values.
        FireBase.InitDefaultKeyValue("show_event", "true");
        FireBase.InitDefaultKeyValue("max_level", "60");
        FireBase.InitDefaultKeyValue("notice", "Welcome back");
        FireBase.InitRemoteConfig(activity, "RemoteConfig");

        assertTrue(FireBase.GetRemoteConfigBoolValueByKey("show_event"));
        assertEquals(60, FireBase.GetRemoteConfigLongValueByKey("max_level"));
        assertEquals("Welcome back", FireBase.GetRemoteConfigStringValueByKey("notice"));
        // A missing key reads as false, and a non-numeric value reads as 0 when taken as a long.
        assertFalse(FireBase.GetRemoteConfigBoolValueByKey("missing"));
        assertEquals(0, FireBase.GetRemoteConfigLongValueByKey("notice"));
    }

    @Test
    public void tokensAndMessagesReachUnity() throws Exception {
        TestSupport.startActivity();
        FireBaseMessage.InitRemote("100000000001", "FirebaseManager");
        // InitRemote pushes a token to Unity without being asked.
        String token = TestSupport.awaitMessage(TOKEN).substring(TOKEN.length());
        assertFalse(token.isEmpty());

        // A "token" extra on service start is treated as a refreshed token and sent on to Unity.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtra("token", "refreshed-token")).create().startCommand(0, 1);
        TestSupport.awaitMessage(TOKEN + "refreshed-token");

        Bundle data = new Bundle();
        data.putString("reward", "gold");
        Bundle notification = new Bundle();
        notification.putString("title", "Chaos Warfare");
        notification.putString("body", "A gift is waiting");
        // The data and notification bundles reach Unity as nested JSON objects.
        Intent message = new Intent().putExtra("from", "100000000001").putExtra("messageId", "m-1")
                .putExtra("data", data).putExtra("notification", notification);
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 2);

        JSONObject json = new JSONObject(TestSupport.awaitMessage(MESSAGE).substring(MESSAGE.length()));
        assertEquals("m-1", json.getString("messageId"));
        assertEquals("gold", json.getJSONObject("data").getString("reward"));
        assertEquals("A gift is waiting", json.getJSONObject("notification").getString("body"));
    }
}
