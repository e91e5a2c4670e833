package com.weltara.sdk.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.privotix.unityplugin.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAndNativeAdsTest {

    /**
     * Callbacks from both listeners land in one list, so each test checks their order as a single
     * string.
     */
    private final List<String> heard = new ArrayList<>();

    private final IInterstitialAdListener interstitial = new IInterstitialAdListener() {
        public void onAdClicked(AdvertisementType type, String adId) { heard.add("clicked"); }
        public void onAdClosed(AdvertisementType type, String adId) { heard.add("closed"); }
        public void onAdFailedToLoad(AdvertisementType type, String adId, int errorCode) { heard.add("failed " + errorCode); }
        public void onAdLoaded(AdvertisementType type, String adId) { heard.add("loaded " + type.getName()); }
        public void onAdOpened(AdvertisementType type, String adId) { heard.add("opened"); }
        public void onAdShowFailed(AdvertisementType type, String adId) { heard.add("show failed"); }
        public void onAdShowSucceeded(AdvertisementType type, String adId) { heard.add("shown"); }
        public void onLeftApplication(AdvertisementType type, String adId) { heard.add("left"); }
    };

    private final INativeAdListener nativeAd = new INativeAdListener() {
        public void onAdClicked() { heard.add("native clicked"); }
        public void onAdClosed() { heard.add("native closed"); }
        public void onAdFailedToLoad() { heard.add("native failed"); }
        public void onAdLeftApplication() { heard.add("native left"); }
        public void onAdLoaded() { heard.add("native loaded"); }
        public void onAdOpened() { heard.add("native opened"); }
        public void onMediaDownLoaded() { heard.add("native media"); }
    };

    /**
     * Ad callbacks are posted to the main looper and, under Robolectric, run only when it is
     * idled.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adMobInterstitialAndNativeAds() throws Exception {
        Activity activity = TestSupport.startActivity();
        AdMob ads = AdMob.getInstance();
        ads.init(activity, "ca-app-pub-3940256099942544~3347511713");
        ads.loadInterstitialAd("ca-app-pub-3940256099942544/1033173712", interstitial);
        idle();
        assertTrue(ads.isLoadedInterstitialAd("ca-app-pub-3940256099942544/1033173712"));
        ads.showInterstitialAd("ca-app-pub-3940256099942544/1033173712");
        idle();
        // Showing consumes the loaded interstitial, so it no longer reports as loaded.
        assertFalse(ads.isLoadedInterstitialAd("ca-app-pub-3940256099942544/1033173712"));

        ads.loadNativeAd("ca-app-pub-3940256099942544/2247696110", nativeAd);
        // An unrecognised unit id fails to load and reaches onAdFailedToLoad.
        ads.loadNativeAd("native-ad", nativeAd);
        idle();
        // Here showing gives opened and closed with no "shown" entry, unlike the other ad class.
        assertEquals("[loaded google, opened, closed, native loaded, native failed]", heard.toString());
    }

    @Test
    public void audienceNetworkInterstitialAndNativeAds() throws Exception {
        Activity activity = TestSupport.startActivity();
        ShareFBAudienceNetwork ads = ShareFBAudienceNetwork.getInstance();
        ads.init(activity, "1029384756");
        ads.loadInterstitialAd("1029384756_4040", interstitial);
        idle();
        ads.showInterstitialAd("1029384756_4040");
        idle();

        // A native ad that is loaded is kept, and not loaded again.
        ads.loadNativeAd("1029384756_5050", nativeAd);
        idle();
        ads.loadNativeAd("1029384756_5050", nativeAd);
        idle();
        // A single "native loaded" entry shows the second load did nothing.
        assertEquals("[loaded facebook, shown, opened, closed, native loaded]", heard.toString());
    }
}
