package com.weltara.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.privotix.unityplugin.TestSupport;
import com.unity3d.player.UnityPlayer;
import com.weltara.sdk.advertisement.AdMob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementUnityManagerTest {

    /**
     * Debug and callback are set before Init. "Ads" becomes the prefix of every message sent to
     * Unity, and the config keys are the network names that later calls take.
     */
    private static Activity start() throws Exception {
        Activity activity = TestSupport.startActivity();
        AdvertisementUnityManager.SetDebug(false);
        AdvertisementUnityManager.SetCallback("Ads");
        HashMap<String, String> config = new HashMap<>();
        config.put("google", "ca-app-pub-3940256099942544~3347511713");
        config.put("facebook", "1029384756");
        AdvertisementUnityManager.Init(activity, config);
        return activity;
    }

    @Test
    public void rewardedVideosOfBothNetworks() throws Exception {
        start();
        assertFalse(AdMob.getInstance().mDebug);
        assertTrue(AdvertisementUnityManager.IsAvailable("google", "RewardedVideo"));

        AdvertisementUnityManager.Load("google", "RewardedVideo", "ca-app-pub-3940256099942544/6300978111", true);
        // Messages read "<callback>.<method>: <JSON>". Both networks report through OnAdMob method
        // names and tell themselves apart by AdType.
        assertEquals("Ads.OnAdMobRewardedVideoAdLoaded: {\"AdType\":\"google\"}", TestSupport.awaitMessage("Ads.OnAdMobRewardedVideoAdLoaded"));
        assertTrue(AdvertisementUnityManager.IsLoaded("google", "RewardedVideo", "ca-app-pub-3940256099942544/6300978111"));
        // Cleared so the list below holds only what Show sent, in order: opened, started,
        // rewarded, closed.
        UnityPlayer.messages.clear();
        AdvertisementUnityManager.Show("google", "RewardedVideo", "ca-app-pub-3940256099942544/6300978111");
        TestSupport.awaitMessage("Ads.OnAdMobRewardedVideoAdClosed");
        assertEquals("[Ads.OnAdMobRewardedVideoAdOpened: {\"AdType\":\"google\"}, Ads.OnAdMobRewardedVideoStarted: {\"AdType\":\"google\"}, "
                + "Ads.OnAdMobRewarded: {\"amount\":10,\"AdType\":\"google\",\"type\":\"coins\"}, Ads.OnAdMobRewardedVideoAdClosed: {\"AdType\":\"google\"}]",
                UnityPlayer.messages.toString());

        UnityPlayer.messages.clear();
        AdvertisementUnityManager.Load("facebook", "RewardedVideo", "1029384756_2020", false);
        TestSupport.awaitMessage("Ads.OnAdMobRewardedVideoAdLoaded: {\"AdType\":\"facebook\"}");
        AdvertisementUnityManager.Show("facebook", "RewardedVideo", "1029384756_2020");
        // A facebook reward carries amount 0 and an empty type.
        TestSupport.awaitMessage("Ads.OnAdMobRewarded: {\"amount\":0,\"AdType\":\"facebook\",\"type\":\"\"}");
        TestSupport.awaitMessage("Ads.OnAdMobRewardedVideoAdClosed: {\"AdType\":\"facebook\"}");
    }

    @Test
    public void destroyReachesEveryNetwork() throws Exception {
        start();
        AdvertisementUnityManager.Load("facebook", "RewardedVideo", "1029384756_3030", false);
        TestSupport.awaitMessage("Ads.OnAdMobRewardedVideoAdLoaded: {\"AdType\":\"facebook\"}");
        assertTrue(AdvertisementUnityManager.IsLoaded("facebook", "RewardedVideo", "1029384756_3030"));
        // Destroy must unload the facebook ad too, not only google's.
        AdvertisementUnityManager.Destroy();
        assertFalse(AdvertisementUnityManager.IsLoaded("facebook", "RewardedVideo", "1029384756_3030"));
    }
}
