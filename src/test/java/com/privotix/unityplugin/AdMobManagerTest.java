package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdMobManagerTest {

    /**
     * The rewarded-video unit that every Load and Show in the first test uses.
     */
    private static final String UNIT = "ca-app-pub-3940256099942544/5224354917";

    @Test
    public void aRewardedVideoLoadsShowsAndRewards() throws Exception {
        Activity activity = TestSupport.startActivity();
        AdMobManager.SetCallback("Ads");
        AdMobManager.Init(activity, "ca-app-pub-3940256099942544~3347511713");
        assertTrue(AdMobManager.IsAvailable("RewardedVideo"));

        AdMobManager.Load("RewardedVideo", UNIT, true);
        // Unity gets "<object>.<method>: <json>", here with an empty object.
        assertEquals("Ads.OnAdMobRewardedVideoAdLoaded: {}", TestSupport.awaitMessage("Ads.OnAdMobRewardedVideoAdLoaded"));
        assertTrue(AdMobManager.IsLoaded("RewardedVideo", UNIT));

        // Cleared so that the next assertion sees only the messages Show sends, in their order.
        UnityPlayer.messages.clear();
        AdMobManager.Show("RewardedVideo", UNIT);
        TestSupport.awaitMessage("Ads.OnAdMobRewardedVideoAdClosed");
        // Show sends opened, started, rewarded and closed in this order; the reward carries its
        // amount and type.
        assertEquals("[Ads.OnAdMobRewardedVideoAdOpened: {}, Ads.OnAdMobRewardedVideoStarted: {}, "
                + "Ads.OnAdMobRewarded: {\"amount\":10,\"type\":\"coins\"}, Ads.OnAdMobRewardedVideoAdClosed: {}]", UnityPlayer.messages.toString());
        // A shown ad is used up, so the unit has to load again before another Show.
        assertFalse(AdMobManager.IsLoaded("RewardedVideo", UNIT));

        // Destroy leaves the unit not loaded, and the next Load loads it again.
        AdMobManager.Load("RewardedVideo", UNIT, true);
        TestSupport.awaitMessage("Ads.OnAdMobRewardedVideoAdLoaded");
        // Destroy keeps the callback object and the initialisation: the next Load works without
        // another Init.
        AdMobManager.Destroy();
        assertFalse(AdMobManager.IsLoaded("RewardedVideo", UNIT));
        UnityPlayer.messages.clear();
        AdMobManager.Load("RewardedVideo", UNIT, true);
        TestSupport.awaitMessage("Ads.OnAdMobRewardedVideoAdLoaded");
        assertTrue(AdMobManager.IsLoaded("RewardedVideo", UNIT));
    }

    @Test
    public void aLoadThatFailsIsReportedWithItsReason() throws Exception {
        Activity activity = TestSupport.startActivity();
        AdMobManager.SetCallback("Ads");
        AdMobManager.Init(activity, "ca-app-pub-3940256099942544~3347511713");
        // This unit id is refused, so the load fails with error code 1 and its reason.
        AdMobManager.Load("RewardedVideo", "rewarded-video", false);
        assertEquals("Ads.OnAdMobRewardedVideoAdFailedToLoad: {\"errorReason\":\"Invalid request\",\"errorCode\":1}",
                TestSupport.awaitMessage("Ads.OnAdMobRewardedVideoAdFailedToLoad"));
        assertFalse(AdMobManager.IsLoaded("RewardedVideo", "rewarded-video"));
        // Showing a unit that never loaded sends nothing; idling the main looper lets any posted
        // message arrive before the check.
        AdMobManager.Show("RewardedVideo", "rewarded-video");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UnityPlayer.messages.toString().contains("Opened"));
    }
}
