package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YouTubeStreamManagerTest {

    @Test
    public void theLiveJobsStopAtTheLicenceCheck() throws Exception {
        Activity activity = TestSupport.startActivity();
        YouTubeStreamManager.SetCallback("YouTubeLive");
        // Any key is accepted at this point. The test expects the live jobs below to fail all the
        // same.
        YouTubeStreamManager.InitEasyRTMP("any-key");
        // Init reports 1 even though every later job fails.
        assertEquals(1, YouTubeStreamManager.Init(activity, "app-key", "Chaos Warfare"));
        YouTubeStreamManager.Setup();

        YouTubeStreamManager.ConnectYouTube();
        YouTubeStreamManager.ChooseYouTubeAccountWithCallback();
        YouTubeStreamManager.CreateLive("Ranked", "Season finals");
        YouTubeStreamManager.StartLive();
        YouTubeStreamManager.StopLive();
        YouTubeStreamManager.GetLiveEvents(false, "upcoming", 0);
        YouTubeStreamManager.GetAudiences();
        // Each job answers once, in call order. Connect fails, the jobs that need it answer
        // ERROR_UNINIT, and the audience count is 0.
        assertEquals("[YouTubeLive.OnConnectYouTube: ERROR_CONNECT_FAILED, YouTubeLive.OnChooseYouTubeAccount: ERROR_UNINIT, "
                + "YouTubeLive.OnCreateLive: ERROR_UNINIT, YouTubeLive.OnStartLive: ERROR_UNINIT, YouTubeLive.OnStopLive: ERROR_UNINIT, "
                + "YouTubeLive.OnGetLiveEvents: ERROR_UNINIT, YouTubeLive.OnGetAudiences: 0]", UnityPlayer.messages.toString());
        // Nothing has started, so every query reads its empty state.
        assertFalse(YouTubeStreamManager.IsConnected());
        assertFalse(YouTubeStreamManager.IsStreaming());
        assertEquals(0, YouTubeStreamManager.GetLiveState());
        // A missing event value reads as an empty string, not null.
        assertEquals("", YouTubeStreamManager.GetEventDataValue("id"));
    }
}
