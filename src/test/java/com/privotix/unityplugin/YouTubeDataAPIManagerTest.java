package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class YouTubeDataAPIManagerTest {

    private static JSONObject reply(String method) throws Exception {
        // Waits for the reply to the method, clears the list so the next wait sees a new message,
        // and parses what follows the first ": ". For example, "YouTubeData.OnGetVideo: {...}"
        // gives {...}.
        String message = TestSupport.awaitMessage("YouTubeData." + method);
        UnityPlayer.messages.clear();
        return new JSONObject(message.substring(message.indexOf(": ") + 2));
    }

    @Test
    public void subscriptionsOfTheChosenAccount() throws Exception {
        Activity activity = TestSupport.startActivity();
        // The account that the picker will offer.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
        YouTubeDataAPIManager.SetCallback("YouTubeData");
        YouTubeDataAPIManager.Init(activity, "app-key", "Chaos Warfare");
        YouTubeDataAPIManager.Setup();

        // No account yet: the request fails and the account is asked for.
        YouTubeDataAPIManager.AddSubscription("UCgameStudioChannel0001", new HashMap<String, Object>());
        assertEquals("false", reply("OnAddSubscription").getString("result"));
        // Two screens are started in turn. Each one is answered, and its result is passed on.
        TestSupport.answerStartedActivity(activity, YouTubeDataAPIManager::onActivityResult);
        TestSupport.answerStartedActivity(activity, YouTubeDataAPIManager::onActivityResult);
        YouTubeDataAPIManager.ConnectYouTube();
        // The connect reply carries an empty message.
        assertEquals("YouTubeData.OnConnectYouTube: ", TestSupport.awaitMessage("YouTubeData.OnConnectYouTube"));

        YouTubeDataAPIManager.AddSubscription("UCgameStudioChannel0001", new HashMap<String, Object>());
        JSONObject added = reply("OnAddSubscription").getJSONArray("items").getJSONObject(0);
        // The id is kept for the delete below, and the snippet's channelId is the channel whose
        // subscriptions are listed.
        String subscriptionId = added.getString("id");
        String myChannel = added.getJSONObject("snippet").getString("channelId");

        // An empty map adds no extra request parameters.
        YouTubeDataAPIManager.GetSubscriptions(myChannel, new HashMap<String, Object>());
        JSONArray items = reply("OnGetSubscription").getJSONArray("items");
        assertEquals(1, items.length());
        assertEquals("UCgameStudioChannel0001", items.getJSONObject(0).getJSONObject("snippet").getJSONObject("resourceId").getString("channelId"));
        // Dates reach Unity as the API gives them, as text.
        assertTrue(DateTime.parseRfc3339(items.getJSONObject(0).getJSONObject("snippet").getString("publishedAt")).getValue() > 0);

        YouTubeDataAPIManager.DeleteSubscription(subscriptionId, new HashMap<String, Object>());
        assertEquals("true", reply("OnDeleteSubscription").getString("result"));
        YouTubeDataAPIManager.GetSubscriptions(myChannel, new HashMap<String, Object>());
        // After the delete, the channel has no subscriptions left.
        assertEquals(0, reply("OnGetSubscription").getJSONArray("items").length());
    }

    @Test
    public void videosAndSearchOfAChannel() throws Exception {
        Activity activity = TestSupport.startActivity();
        YouTubeDataAPIManager.SetCallback("YouTubeData");
        YouTubeDataAPIManager.Init(activity, "app-key", "Chaos Warfare");
        YouTubeDataAPIManager.Setup();

        // Another channel goes live with the finals.
        YouTube creator = new YouTube.Builder(AndroidHttp.newCompatibleTransport(), GsonFactory.getDefaultInstance(),
                (HttpRequest request) -> request.getHeaders().setAuthorization("Bearer creator-token")).build();
        LiveBroadcast broadcast = new LiveBroadcast().setSnippet(new LiveBroadcastSnippet().setTitle("Season finals"));
        // The reply holds the id and a snippet with the channelId, and both are used below.
        broadcast = creator.liveBroadcasts().insert("snippet", broadcast).execute();

        YouTubeDataAPIManager.GetVideo(broadcast.getId(), new HashMap<String, Object>());
        JSONObject video = reply("OnGetVideo").getJSONArray("items").getJSONObject(0);
        assertEquals("Season finals", video.getJSONObject("snippet").getString("title"));

        HashMap<String, Object> search = new HashMap<>();
        // Extra request parameters go in the map. eventType narrows the search to upcoming events.
        search.put("key", "api-key");
        search.put("eventType", "upcoming");
        YouTubeDataAPIManager.SearchVideos(broadcast.getSnippet().getChannelId(), search);
        JSONArray found = reply("OnSearchVideo").getJSONArray("items");
        // The new broadcast is the only upcoming one on that channel.
        assertEquals(1, found.length());
        assertEquals(broadcast.getId(), found.getJSONObject(0).getJSONObject("id").getString("videoId"));
    }
}
