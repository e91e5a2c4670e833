/*
 * Wraps the Audience Network SDK for rewarded video, interstitial and native ads, keeping one SDK
 * ad object per ad unit id in a separate map for each format. A load call creates the object for
 * an id once and attaches a listener that passes SDK events to the caller's listener, tagged with
 * AdvertisementType.facebook. Later loads reuse that object and reload it when needed. The show
 * and isLoaded calls look up the same map, so they do nothing, or return false, until a load for
 * that id has run. The destroy calls release rewarded video objects only. Exceptions are caught in
 * every method and logged only when mDebug is set.
 */
package com.weltara.sdk.advertisement;

import android.app.Activity;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.RewardedVideoAd;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class ShareFBAudienceNetwork extends AdvertisementBase {
    private static final String TAG = "ShareFBAudienceNetwork";

    /**
     * Created on the first getInstance call and returned to every later caller. Nothing resets it,
     * so the maps below last as long as the class stays loaded.
     */
    private static ShareFBAudienceNetwork mInstance = null;

    /**
     * Each map holds at most one SDK object per ad unit id. Each map stays null until the first
     * load of its format, which is why the has methods check for null before the lookup.
     */
    private HashMap<String, RewardedVideoAd> mMapRewardedVideoAds = null;
    private HashMap<String, InterstitialAd> mMapInterstitialAds = null;
    private HashMap<String, NativeAd> mMapNativeAds = null;

    public static ShareFBAudienceNetwork getInstance() {
        if (mInstance == null)
            mInstance = new ShareFBAudienceNetwork();
        return mInstance;
    }

    @Override
    public void init(Activity activity, String advId) {
        super.init(activity, advId);

        // The SDK setup is wrapped in a Throwable catch, so even errors are swallowed here and
        // logged only when mDebug is set.
        try {
            AudienceNetworkAds.isInAdsProcess(mActivity);
            AudienceNetworkAds.initialize(mActivity);
        } catch (Throwable e) {
            if (mDebug) Log.e(TAG, "init, Throwable: " + e.toString());
        }
    }

    @Override
    public boolean isAvailable(String adFormat) {
        // Exactly three format strings pass, matched by content and case-sensitive. A null format
        // would throw here. Unlike the other logs, the error below is written even when mDebug is
        // off.
        if (adFormat.contentEquals("RewardedVideo"))
            return true;
        else if (adFormat.contentEquals("Interstitial"))
            return true;
        else if (adFormat.contentEquals("NativeAdsAdvanced"))
            return true;

        Log.e(TAG, "adFomat is not available");

        return false;
    }


    /**
     * True once a load for this id has stored an object, whether or not that load finished or
     * failed. The load state itself comes from isLoadedRewardedVideoAd.
     */
    public boolean hasRewardedVideoAd(String adUnit) {
        if (mMapRewardedVideoAds == null) return false;

        if (mMapRewardedVideoAds.containsKey(adUnit)) {
            return true;
        }

        return false;
    }

    public boolean hasIntertitialAd(String adUnit) {
        if (mMapInterstitialAds == null) return false;

        if (mMapInterstitialAds.containsKey(adUnit)) {
            return true;
        }

        return false;
    }

    public boolean hasNativeAd(String adUnit) {
        if (mMapNativeAds == null) return false;

        if (mMapNativeAds.containsKey(adUnit)) {
            return true;
        }

        return false;
    }


    /**
     * The first call for an id builds the ad, attaches a listener and starts the load. Later calls
     * reuse that object and keep its first listener, so a different listener passed later gets no
     * callbacks.
     */
    @Override
    public void loadRewardedVideoAd(final String adUnitId, IRewardedVideoAdListener iRewardedVideoAdListener, boolean autoShow) {
        try {
            if (!isAvailable("RewardedVideo")) return;

            if (mMapRewardedVideoAds == null) {
                mMapRewardedVideoAds = new HashMap<>();
            }

            if (!hasRewardedVideoAd(adUnitId)) {
                final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(mActivity, adUnitId);

                // SDK events are renamed for the caller. The impression becomes onAdStarted, and
                // completion becomes onRewarded with an empty reward type and amount 0. Every
                // callback carries the id captured from this call.
                rewardedVideoAd.setAdListener(new IFBRewardedVideoAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        iRewardedVideoAdListener.onAdLoaded(AdvertisementType.facebook, adUnitId);
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        int errorCode = adError.getErrorCode();
                        String errorMsg = adError.getErrorMessage();
                        iRewardedVideoAdListener.onAdFailedToLoad(AdvertisementType.facebook, adUnitId, errorCode, errorMsg);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        iRewardedVideoAdListener.onAdStarted(AdvertisementType.facebook, adUnitId);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        iRewardedVideoAdListener.onAdClicked(AdvertisementType.facebook, adUnitId);
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                        iRewardedVideoAdListener.onRewarded(AdvertisementType.facebook, adUnitId, "", 0);
                    }

                    @Override
                    public void onRewardedVideoClosed() {
                        iRewardedVideoAdListener.onAdClosed(AdvertisementType.facebook, adUnitId);
                    }
                });

                rewardedVideoAd.loadAd();
                // The object is stored right after loadAd starts, before any result arrives, so a
                // failed load still leaves an entry. The next load for that id then sees
                // isAdLoaded as false and retries on the same object.
                mMapRewardedVideoAds.put(adUnitId, rewardedVideoAd);
            } else {
                RewardedVideoAd rewardedVideoAd = mMapRewardedVideoAds.get(adUnitId);

                if (rewardedVideoAd != null) {
                    // An object that is already loaded and not expired is left as it is, so a
                    // second load call does not start a new request.
                    if (!rewardedVideoAd.isAdLoaded() || rewardedVideoAd.isAdInvalidated()) {
                        rewardedVideoAd.loadAd();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is only logged in debug mode, and the caller's listener gets no
            // failure callback for it.
            if (mDebug) Log.e(TAG, "loadRewardedVideoAd, Exception: " + e.toString());
        }
    }

    @Override
    public void showRewardedVideoAd(String adUnitId) {
        try {
            if (!isAvailable("RewardedVideo")) return;

            // Nothing happens when the id was never loaded or its ad has not finished loading, and
            // the caller is not told that the show was skipped.
            if (hasRewardedVideoAd(adUnitId)) {
                RewardedVideoAd rewardedVideoAd = mMapRewardedVideoAds.get(adUnitId);

                if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
                    // An invalidated ad is not shown. It stays in the map and the next load
                    // reloads it.
                    if (rewardedVideoAd.isAdInvalidated()) return;

                    rewardedVideoAd.show();
                }
            }
        } catch (Exception e) {
            if (mDebug) Log.e(TAG, "showRewardedVideoAd, Exception: " + e.toString());
        }
    }


    @Override
    public boolean isLoadedRewardedVideoAd(String adUnitId) {
        try {
            if (!isAvailable("RewardedVideo")) return false;

            if (hasRewardedVideoAd(adUnitId)) {
                RewardedVideoAd rewardedVideoAd = mMapRewardedVideoAds.get(adUnitId);

                if (rewardedVideoAd == null) return false;

                // Only the loaded flag is read, not invalidation. This can return true for an ad
                // that showRewardedVideoAd then declines to show.
                boolean isLoaded = rewardedVideoAd.isAdLoaded();

                if (mDebug) Log.d(TAG, "isLoadedRewardedVideoAd, isLoaded is " + isLoaded);

                return isLoaded;
            }
        } catch (Exception e) {
            if (mDebug) Log.e(TAG, "isLoadedRewardedVideoAd, Exception: " + e.toString());
        }

        return false;
    }


    @Override
    public void loadInterstitialAd(final String adUnitId, IInterstitialAdListener iInterstitialAdListener) {
        try {
            // No isAvailable check runs on this path. Otherwise creation, the listener and the
            // reload rule follow loadRewardedVideoAd, including keeping the first listener per id.
            if (mMapInterstitialAds == null) {
                mMapInterstitialAds = new HashMap<>();
            }

            if (!hasIntertitialAd(adUnitId)) {
                final InterstitialAd interstitialAd = new InterstitialAd(mActivity, adUnitId);

                // The impression maps to onAdOpened and the display to onAdShowSucceeded. The
                // error callback passes only the code, not the message.
                interstitialAd.setAdListener(new IFBInterstitialAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        iInterstitialAdListener.onAdLoaded(AdvertisementType.facebook, adUnitId);
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        int errorCode = adError.getErrorCode();
                        iInterstitialAdListener.onAdFailedToLoad(AdvertisementType.facebook, adUnitId, errorCode);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        iInterstitialAdListener.onAdOpened(AdvertisementType.facebook, adUnitId);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        iInterstitialAdListener.onAdClicked(AdvertisementType.facebook, adUnitId);
                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        iInterstitialAdListener.onAdShowSucceeded(AdvertisementType.facebook, adUnitId);
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        iInterstitialAdListener.onAdClosed(AdvertisementType.facebook, adUnitId);
                    }
                });

                interstitialAd.loadAd();
                mMapInterstitialAds.put(adUnitId, interstitialAd);
            } else {
                InterstitialAd interstitialAd = mMapInterstitialAds.get(adUnitId);

                if (interstitialAd != null) {
                    if (!interstitialAd.isAdLoaded() || interstitialAd.isAdInvalidated()) {
                        interstitialAd.loadAd();
                    }
                }
            }
        } catch (Exception e) {
            if (mDebug) Log.e(TAG, "loadInterstitialAd, Exception: " + e.toString());
        }
    }

    @Override
    public void showInterstitialAd(String adUnitId) {
        try {
            if (hasIntertitialAd(adUnitId)) {
                InterstitialAd interstitialAd = mMapInterstitialAds.get(adUnitId);

                // Same rules as showRewardedVideoAd: ads that are not loaded, or are invalidated,
                // are skipped without notice.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    if (interstitialAd.isAdInvalidated()) return;

                    interstitialAd.show();
                }
            }
        } catch (Exception e) {
            if (mDebug) Log.e(TAG, "showInterstitialAd, Exception: " + e.toString());
        }
    }

    @Override
    public boolean isLoadedInterstitialAd(String adUnitId) {
        try {
            if (hasIntertitialAd(adUnitId)) {
                InterstitialAd interstitialAd = mMapInterstitialAds.get(adUnitId);

                if (interstitialAd == null) return false;

                // As with rewarded video, only the loaded flag counts here, so invalidation does
                // not change the answer.
                boolean isLoaded = interstitialAd.isAdLoaded();

                if (mDebug) Log.d(TAG, "isLoadedRewardedVideoAd, isLoaded is " + isLoaded);

                return isLoaded;
            }
        } catch (Exception e) {
            if (mDebug) Log.e(TAG, "isLoadedRewardedVideoAd, Exception: " + e.toString());
        }

        return false;
    }

    @Override
    public void loadNativeAd(final String adUnitId, INativeAdListener iNativeAdListener) {
        // The whole load is posted to the UI thread, so when called from another thread this
        // method returns before the map is touched or any check runs. From the UI thread itself,
        // runOnUiThread runs the block at once.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isAvailable("NativeAdsAdvanced")) return;

                    if (mMapNativeAds == null) {
                        mMapNativeAds = new HashMap<>();
                    }

                    if (!hasNativeAd(adUnitId)) {
                        final NativeAd nativeAd = new NativeAd(mActivity, adUnitId);

                        // The native listener gets no type, id or error details, so a caller
                        // loading several units through one listener cannot tell which unit fired.
                        nativeAd.setAdListener(new IFBNativeAdListener() {
                            @Override
                            public void onAdLoaded(Ad ad) {
                                iNativeAdListener.onAdLoaded();
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                iNativeAdListener.onAdFailedToLoad();
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                iNativeAdListener.onAdOpened();
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                iNativeAdListener.onAdClicked();
                            }

                            @Override
                            public void onMediaDownloaded(Ad ad) {
                                iNativeAdListener.onMediaDownLoaded();
                            }
                        });

                        nativeAd.loadAd();
                        mMapNativeAds.put(adUnitId, nativeAd);
                    } else {
                        NativeAd nativeAd = mMapNativeAds.get(adUnitId);

                        // Here a reload happens only when the ad is not loaded. Invalidation is
                        // not checked for native ads, unlike the other two formats.
                        if (nativeAd != null && !nativeAd.isAdLoaded()) {
                            nativeAd.loadAd();
                        }
                    }
                } catch (Exception e) {
                    if (mDebug) Log.e(TAG, "loadNativeAd, Throwable: " + e.toString());
                }
            }
        });
    }

    /**
     * Only the rewarded video map is searched, so interstitial and native entries for the same id
     * stay in place. The entry is removed after destroy, so a later load for this id builds a
     * fresh object and attaches the new listener.
     */
    public void destroy(String adUnitId) {
        try {
            if (hasRewardedVideoAd(adUnitId)) {
                RewardedVideoAd rewardedVideoAd = mMapRewardedVideoAds.get(adUnitId);

                if (rewardedVideoAd != null) {
                    rewardedVideoAd.destroy();
                    mMapRewardedVideoAds.remove(adUnitId);
                }
            }
        } catch (Exception e) {
            if (mDebug) Log.e(TAG, "Destroy, Exception: " + e.toString());
        }
    }

    /**
     * Audience Network's ads have nothing to do on the activity's resume and pause.
     */
    public void resume() {
    }

    public void pause() {
    }

    /**
     * Delegates to destroyAll, so this releases rewarded video objects only.
     */
    public void destroy() {
        destroyAll();
    }

    /**
     * Every stored rewarded video object is destroyed, then the map is cleared but left non-null,
     * so the next load skips creating it. Interstitial and native maps are untouched.
     */
    public void destroyAll() {
        try {
            if (mMapRewardedVideoAds != null && mMapRewardedVideoAds.size() > 0) {
                Collection<RewardedVideoAd> rewardedVideoAds = mMapRewardedVideoAds.values();
                Iterator<RewardedVideoAd> itor = rewardedVideoAds.iterator();

                // If one destroy throws, the loop stops and the clear below is skipped, so the
                // remaining entries, including those already destroyed, stay in the map.
                while (itor.hasNext()) {
                    RewardedVideoAd rewardedVideoAd = itor.next();
                    rewardedVideoAd.destroy();
                }

                mMapRewardedVideoAds.clear();
            }
        } catch (Exception e) {
            if (mDebug) Log.e(TAG, "DestroyAll, Exception: " + e.toString());
        }
    }
}
