/*
 * Wraps the Google Mobile Ads SDK behind the AdvertisementBase interface as a lazily created
 * singleton. It keeps one rewarded video object and one interstitial object per ad unit ID in two
 * maps. Load calls move to the UI thread, create and register an SDK ad the first time a unit is
 * requested, and afterwards only reload it. The SDK callbacks are forwarded to the caller's
 * listener tagged with AdvertisementType.google. Each stored item carries its own loaded flag, set
 * on load success and cleared on failure or open, and a show needs both that flag and the SDK's
 * isLoaded. init must succeed first, because the load and show methods post their work through the
 * Activity it stores.
 */
package com.weltara.sdk.advertisement;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.HashMap;

public class AdMob extends AdvertisementBase
{
    /**
     * Pairs one SDK interstitial with this wrapper's own loaded flag; the flag is written only by
     * the listener attached in loadInterstitialAd and is read by the show and isLoaded methods.
     */
    public class InsterstitialAdItem
    {
        public InsterstitialAdItem(InterstitialAd interstitialAd)
        {
            mInterstitialAd = interstitialAd;
        }
        InterstitialAd mInterstitialAd;

        boolean bIsLoaded = false;
    }
    /**
     * Same pairing for a rewarded video; besides the listener callbacks, destroy also clears this
     * flag.
     */
    public class RewardedVideoAdItem
    {
        public RewardedVideoAdItem(RewardedVideoAd rewardedVideoAd)
        {
            mRewardedVideoAd = rewardedVideoAd;
        }
        RewardedVideoAd mRewardedVideoAd;

        boolean bIsLoaded = false;
    }
    private static final String TAG = "AdMob";

    /**
     * Created on the first getInstance call and kept in this static field, so all callers share
     * its maps and its current unit ID.
     */
    private static AdMob mInstance = null;

    public static AdMob getInstance()
    {
        if(mInstance == null)
            mInstance = new AdMob();

        return mInstance;
    }

    /**
     * Unit ID last passed to showRewardedVideoAd; resume, pause and destroy act only on the
     * rewarded item stored under it.
     */
    private String mCurrentShowAdUnitId = "";

    /**
     * Keyed by ad unit ID, one entry per unit; null until the first load call of that kind creates
     * it on the UI thread, and the has checks treat null as empty.
     */
    private HashMap<String, RewardedVideoAdItem> mMapRewardedVideoAds = null;
    private HashMap<String, InsterstitialAdItem> mMapInsterstitialAds = null;


    @Override
    public void init(Activity activity, String appId)
    {
        // An empty or null app ID returns before super.init, so mActivity keeps its previous
        // value, null if init never succeeded, and later load or show calls have no Activity to
        // post to.
        if(TextUtils.isEmpty(appId))
        {
            if(mDebug) Log.e(TAG, "init, error，" +
                    " appId is null or empty");
            return;
        }
        super.init(activity, appId);

        // SDK start-up failures are caught and logged only in debug mode; the Activity and app ID
        // are already stored by then, so the instance still behaves as initialised.
        try
        {
            // REQUIRED: Initialize the SDK.
            MobileAds.initialize(activity, appId);
        } catch(Throwable e) {
            if(mDebug) Log.e(TAG, "init, Throwable: " + e.toString());
        }
    }

    @Override
    public boolean isAvailable(String adFormat)
    {
        // Rewarded video, interstitial and native advanced are the three supported formats; banner
        // or any other string logs an error, even with debug off, and returns false. A null
        // adFormat throws, because contentEquals is called on it.
        if (adFormat.contentEquals(AdvertisementBase.AD_FORMAT_REWARDEDVIDEO))
        {
            return true;
        }
        else if (adFormat.contentEquals(AdvertisementBase.AD_FORMAT_INTERSTITIAL))
        {
            return true;
        }
        else if(adFormat.contentEquals(AdvertisementBase.AD_FORMAT_NATIVEADSADVANCED))
        {
            return true;
        }
        else
        {
            Log.e(TAG, "adFomat is not available");
            return false;
        }
    }

    /**
     * True when the map exists and holds an entry for the unit, whether or not that ad has
     * finished loading.
     */
    public boolean hasRewardedVideoAd(String adUnitId)
    {
        if(mMapRewardedVideoAds == null) return false;

        if(mMapRewardedVideoAds.containsKey(adUnitId))
            return true;
        else
            return false;
    }

    /**
     * Interstitial counterpart of hasRewardedVideoAd, with the same null-map handling.
     */
    public boolean hasIntersttitialAd(String adUnitId)
    {
        if(mMapInsterstitialAds == null) return false;

        if(mMapInsterstitialAds.containsKey(adUnitId))
            return true;
        else
            return false;
    }


    @Override
    public void loadRewardedVideoAd(final String adUnitId, IRewardedVideoAdListener rewardedVideoAdListener, boolean isTestDevice)
    {
        // The SDK work is posted to the UI thread, so this returns before loading starts, and any
        // Throwable inside is caught and logged there rather than reaching the caller.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    if(isAvailable(AD_FORMAT_REWARDEDVIDEO))
                    {
                        if(mMapRewardedVideoAds == null) mMapRewardedVideoAds = new  HashMap<String, RewardedVideoAdItem>();

                        AdRequest.Builder adRequestBuilder = new  AdRequest.Builder();
                        // The fixed test device ID is registered only when isTestDevice is true.
                        if(isTestDevice)
                        {
                            adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                        }

                        // First request for a unit: fetch the SDK rewarded video object, attach a
                        // listener that captures this unit ID and the given listener, start
                        // loading, then store the item under the unit ID.
                        if(!hasRewardedVideoAd(adUnitId))
                        {
                            if(mDebug) Log.d(TAG, "loadRewardedVideoAd, adUnitId: " + adUnitId);

                            RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mActivity);
                            rewardedVideoAd.setRewardedVideoAdListener(new IGPRewardedVideoAdListener()
                            {
                                @Override
                                public void onRewardedVideoAdLoaded()
                                {
                                    // Callbacks look the item up by unit ID and change its flag
                                    // only if it is stored; the caller's listener is notified
                                    // either way.
                                    if(mMapRewardedVideoAds.containsKey(adUnitId))
                                        mMapRewardedVideoAds.get(adUnitId).bIsLoaded = true;

                                    rewardedVideoAdListener.onAdLoaded(AdvertisementType.google, adUnitId);
                                }

                                @Override
                                public void onRewardedVideoAdFailedToLoad(int errorCode)
                                {
                                    if(mMapRewardedVideoAds.containsKey(adUnitId))
                                        mMapRewardedVideoAds.get(adUnitId).bIsLoaded = false;

                                    // The caller receives the raw SDK error code with an empty
                                    // message; GetErrorReason can turn that code into text.
                                    String strError = "";

                                    rewardedVideoAdListener.onAdFailedToLoad(AdvertisementType.google, adUnitId, errorCode, strError);
                                }

                                @Override
                                public void onRewardedVideoAdOpened()
                                {
                                    // Clearing the flag on open makes showRewardedVideoAd skip a
                                    // second show and lets the next loadRewardedVideoAd call reach
                                    // the reload branch.
                                    if(mMapRewardedVideoAds.containsKey(adUnitId))
                                        mMapRewardedVideoAds.get(adUnitId).bIsLoaded = false;

                                    rewardedVideoAdListener.onAdOpened(AdvertisementType.google, adUnitId);
                                }

                                @Override
                                public void onRewardedVideoStarted()
                                {
                                    rewardedVideoAdListener.onAdStarted(AdvertisementType.google, adUnitId);
                                }

                                @Override
                                public void onRewarded(RewardItem rewardItem)
                                {
                                    String type = rewardItem.getType();
                                    // A null reward type is passed on as an empty string; the
                                    // amount is forwarded unchanged.
                                    if(type == null) type = "";
                                    int amount = rewardItem.getAmount();

                                    rewardedVideoAdListener.onRewarded(AdvertisementType.google, adUnitId, type, amount);
                                }

                                @Override
                                public void onRewardedVideoAdClosed()
                                {
                                    rewardedVideoAdListener.onAdClosed(AdvertisementType.google, adUnitId);
                                }

                                @Override
                                public void onRewardedVideoAdLeftApplication()
                                {
                                    rewardedVideoAdListener.onLeftApplication(AdvertisementType.google, adUnitId);
                                }
                            });
                            rewardedVideoAd.loadAd(adUnitId, adRequestBuilder.build());

                            // The item starts with its flag false, so isLoadedRewardedVideoAd
                            // reports false until onRewardedVideoAdLoaded runs.
                            RewardedVideoAdItem rewardedVideoAdItem = new RewardedVideoAdItem(rewardedVideoAd);
                            mMapRewardedVideoAds.put(adUnitId, rewardedVideoAdItem);
                        }
                        else
                        {
                            // Later requests reuse the stored object and reload only when neither
                            // the SDK nor the flag reports it loaded, so an ad that is ready is
                            // not fetched again. The listener passed on this call is not attached;
                            // callbacks still go to the one given on the first load for this unit.
                            RewardedVideoAdItem rewardedVideoAdItem = mMapRewardedVideoAds.get(adUnitId);
                            if(rewardedVideoAdItem != null && !rewardedVideoAdItem.mRewardedVideoAd.isLoaded() && !rewardedVideoAdItem.bIsLoaded)
                            {
                                rewardedVideoAdItem.mRewardedVideoAd.loadAd(adUnitId, adRequestBuilder.build());
                            }
                        }
                    }
                } catch(Throwable e){
                    if(mDebug) Log.e(TAG, "loadRewardedVideoAd, Throwable: " + e.toString());
                }
            }
        });
    }

    @Override
    public void showRewardedVideoAd(final String adUnitId)
    {
        // Recorded before posting, so resume, pause and destroy target this unit even when the
        // show itself is skipped.
        mCurrentShowAdUnitId = adUnitId;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    if(isAvailable(AD_FORMAT_REWARDEDVIDEO))
                    {
                        if(hasRewardedVideoAd(adUnitId))
                        {
                            RewardedVideoAdItem rewardedVideoAdItem = mMapRewardedVideoAds.get(adUnitId);
                            if (rewardedVideoAdItem != null)
                            {
                                // Both checks must pass, and opening clears the flag, so a second
                                // call after opening shows nothing until another load completes.
                                if(rewardedVideoAdItem.mRewardedVideoAd.isLoaded() && rewardedVideoAdItem.bIsLoaded)
                                {
                                    rewardedVideoAdItem.mRewardedVideoAd.show();
                                }
                            }
                        }
                    }
                } catch(Exception e) {
                    if(mDebug) Log.e(TAG, "showRewardedVideoAd, Throwable: " + e.toString());
                }
            }
        });
    }

    /**
     * Reads only the wrapper's flag, not the SDK's isLoaded, and runs on the calling thread; an
     * unknown unit, a missing map or any exception gives false.
     */
    @Override
    public boolean isLoadedRewardedVideoAd(String adUnitId)
    {
        try
        {
            if(isAvailable(AD_FORMAT_REWARDEDVIDEO))
            {
                if(hasRewardedVideoAd(adUnitId))
                {
                    RewardedVideoAdItem rewardedVideoAdItem = mMapRewardedVideoAds.get(adUnitId);
                    if(rewardedVideoAdItem != null)
                    {
                        boolean isLoaded = rewardedVideoAdItem.bIsLoaded;

                        if(mDebug) Log.d(TAG, "isLoadedRewardedVideoAd, adUnitId: " +
                                adUnitId + ", isLoaded is " + isLoaded);
                        return isLoaded;
                    }
                }
            }
        } catch(Exception e) {
            if(mDebug) Log.e(TAG, "isLoadedRewardedVideoAd, Exception: " + e.toString());
        }

        return false;
    }


    @Override
    public void loadInterstitialAd(final String adUnitId, IInterstitialAdListener interstitialAdListener)
    {
        // Same pattern as loadRewardedVideoAd: work runs on the UI thread and exceptions are
        // logged, not thrown.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    if(isAvailable(AD_FORMAT_INTERSTITIAL))
                    {
                        if(mMapInsterstitialAds == null) mMapInsterstitialAds = new HashMap<String, InsterstitialAdItem>();
                        // Interstitial requests never add a test device.
                        AdRequest.Builder adRequestBuilder = new  AdRequest.Builder();
                        if(isAvailable(AD_FORMAT_INTERSTITIAL))
                        {
                            if(!hasIntersttitialAd(adUnitId))
                            {
                                if(mDebug) Log.d(TAG, "loadInterstitialAd, adUnitId: " + adUnitId);

                                // Unlike rewarded video, a new SDK interstitial is built for each
                                // unit, with the unit ID set on the object so that loadAd needs
                                // only the request.
                                InterstitialAd interstitialAd = new InterstitialAd(mActivity);
                                interstitialAd.setAdUnitId(adUnitId);
                                interstitialAd.setAdListener(new IGPInterstitialAdListener()
                                {
                                    @Override
                                    public void onAdLoaded()
                                    {
                                        // Flag handling mirrors rewarded video: set on load,
                                        // cleared on failure or open, and left as it is on close.
                                        if(mMapInsterstitialAds.containsKey(adUnitId))
                                            mMapInsterstitialAds.get(adUnitId).bIsLoaded = true;

                                        interstitialAdListener.onAdLoaded(AdvertisementType.google, adUnitId);
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int errorCode)
                                    {
                                        if(mMapInsterstitialAds.containsKey(adUnitId))
                                            mMapInsterstitialAds.get(adUnitId).bIsLoaded = false;

                                        // The failure is forwarded with the code only, without a
                                        // message string.
                                        interstitialAdListener.onAdFailedToLoad(AdvertisementType.google, adUnitId, errorCode);
                                    }

                                    @Override
                                    public void onAdOpened()
                                    {
                                        if(mMapInsterstitialAds.containsKey(adUnitId))
                                            mMapInsterstitialAds.get(adUnitId).bIsLoaded = false;

                                        interstitialAdListener.onAdOpened(AdvertisementType.google, adUnitId);
                                    }

                                    @Override
                                    public void onAdClosed()
                                    {
                                        interstitialAdListener.onAdClosed(AdvertisementType.google, adUnitId);
                                    }

                                    @Override
                                    public void onAdLeftApplication()
                                    {
                                        interstitialAdListener.onLeftApplication(AdvertisementType.google, adUnitId);
                                    }
                                });
                                interstitialAd.loadAd(adRequestBuilder.build());

                                InsterstitialAdItem insterstitialAdItem = new InsterstitialAdItem(interstitialAd);
                                mMapInsterstitialAds.put(adUnitId, insterstitialAdItem);
                            }
                            else
                            {
                                // Reloads the stored interstitial only when neither its SDK state
                                // nor its flag reports it ready; the listener given on this call
                                // is not attached.
                                InsterstitialAdItem insterstitialAdItem = mMapInsterstitialAds.get(adUnitId);
                                if (insterstitialAdItem != null && !insterstitialAdItem.mInterstitialAd.isLoaded() && !insterstitialAdItem.bIsLoaded)
                                {
                                    insterstitialAdItem.mInterstitialAd.loadAd(adRequestBuilder.build());
                                }
                            }
                        }
                    }
                } catch(Exception e) {
                    if(mDebug) Log.e(TAG, "loadInterstitialAd, Throwable: " + e.toString());
                }
            }
        });
    }

    @Override
    public void showInterstitialAd(final String adUnitId)
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    if(isAvailable(AD_FORMAT_INTERSTITIAL))
                    {
                        if(hasIntersttitialAd(adUnitId))
                        {
                            InsterstitialAdItem insterstitialAdItem = mMapInsterstitialAds.get(adUnitId);
                            if(insterstitialAdItem != null)
                            {
                                // Shows only when both the SDK and the flag report loaded, so a
                                // unit that never loaded or has already opened is skipped without
                                // notice.
                                if(insterstitialAdItem.mInterstitialAd.isLoaded() && insterstitialAdItem.bIsLoaded)
                                {
                                    insterstitialAdItem.mInterstitialAd.show();
                                }
                            }
                        }
                    }
                } catch(Exception e) {
                    if(mDebug) Log.e(TAG, "shownterstitialAd, Throwable: " + e.toString());
                }
            }
        });
    }

    /**
     * Like isLoadedRewardedVideoAd, this returns only the wrapper's flag and gives false for
     * unknown units or on exception.
     */
    @Override
    public boolean isLoadedInterstitialAd(String adUnitId)
    {
        try
        {
            if(isAvailable(AD_FORMAT_INTERSTITIAL))
            {
                if(hasIntersttitialAd(adUnitId))
                {
                    InsterstitialAdItem interstitialAdItem = mMapInsterstitialAds.get(adUnitId);
                    if(interstitialAdItem != null)
                    {
                        boolean isLoaded = interstitialAdItem.bIsLoaded;

                        if(mDebug) Log.d(TAG, "isLoadedInterstitialAd, adUnitId: " +
                                adUnitId + ", isLoaded is " + isLoaded);
                        return isLoaded;
                    }
                }
            }
        } catch(Exception e) {
            if(mDebug) Log.e(TAG, "isLoadedInterstitialAd, Throwable: " + e.toString());
        }

        return false;
    }

    /**
     * Nothing is stored for native ads: each call builds a fresh AdLoader, and the loaded ad
     * object is dropped after the caller's listener is told it loaded.
     */
    @Override
    public void loadNativeAd(String adUnitId, INativeAdListener nativeAdListener)
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    if(isAvailable(AD_FORMAT_NATIVEADSADVANCED))
                    {

                        IGPNativeAdListener gpNativeAdListener = new IGPNativeAdListener()
                        {
                            @Override
                            public void onAdLoaded()
                            {
                                nativeAdListener.onAdLoaded();
                            }
                            @Override
                            public void onAdFailedToLoad(int errorCode)
                            {
                                // The error code is not passed on; the caller's listener gets only
                                // the failure notice.
                                nativeAdListener.onAdFailedToLoad();
                            }
                            @Override
                            public void onAdOpened()
                            {
                                nativeAdListener.onAdOpened();
                            }
                        };

                        // Both native kinds report success through the same adapter, so the caller
                        // cannot tell an app-install ad from a content ad.
                        AdLoader adLoader = new AdLoader.Builder(mActivity, adUnitId)
                                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener()
                                {
                                    @Override
                                    public void onAppInstallAdLoaded(NativeAppInstallAd ad)
                                    {
                                        gpNativeAdListener.onAdLoaded();
                                    }
                                })
                                .forContentAd(new NativeContentAd.OnContentAdLoadedListener()
                                {
                                    @Override
                                    public void onContentAdLoaded(NativeContentAd ad)
                                    {
                                        gpNativeAdListener.onAdLoaded();
                                    }
                                })
                                .withAdListener(gpNativeAdListener)
                                .build();

                        // Native requests are built without a test device.
                        adLoader.loadAd(new AdRequest.Builder().build());
                    }
                } catch(Exception e) {
                    if(mDebug) Log.e(TAG, "loadNativeAd, Throwable: " + e.toString());
                }
            }
        });
    }

    /**
     * Forwards an activity resume to the last shown rewarded video only while both its SDK state
     * and its flag say loaded; opening clears the flag, so after a show this is skipped unless a
     * later load has completed.
     */
    public void resume()
    {
        try
        {
            if(isAvailable(AD_FORMAT_REWARDEDVIDEO))
            {
                if(hasRewardedVideoAd(mCurrentShowAdUnitId))
                {
                    RewardedVideoAdItem rewardedVideoAdItem = mMapRewardedVideoAds.get(mCurrentShowAdUnitId);
                    if(rewardedVideoAdItem != null)
                    {
                        if(rewardedVideoAdItem.mRewardedVideoAd.isLoaded() && rewardedVideoAdItem.bIsLoaded)
                            rewardedVideoAdItem.mRewardedVideoAd.resume(mActivity);
                    }

                }
            }
        } catch(Exception e) {
            if(mDebug) Log.e(TAG,"resume, Exception: " + e);
        }
    }

    /**
     * Same target and conditions as resume, forwarding pause instead.
     */
    public void pause()
    {
        try
        {
            if(isAvailable(AD_FORMAT_REWARDEDVIDEO))
            {
                if(hasRewardedVideoAd(mCurrentShowAdUnitId))
                {
                    RewardedVideoAdItem rewardedVideoAdItem = mMapRewardedVideoAds.get(mCurrentShowAdUnitId);
                    if(rewardedVideoAdItem != null)
                    {
                        if(rewardedVideoAdItem.mRewardedVideoAd.isLoaded() && rewardedVideoAdItem.bIsLoaded)
                            rewardedVideoAdItem.mRewardedVideoAd.pause(mActivity);
                    }

                }
            }
        } catch(Exception e) {
            if(mDebug) Log.e(TAG,"pause, Exception: " + e);
        }
    }

    /**
     * Forwards destroy only for the last requested rewarded video, and only while loaded, and
     * leaves it not loaded, so a Load loads it again. Other stored ads and the maps are left as
     * they are.
     */
    public void destroy()
    {
        try
        {
            if(isAvailable(AD_FORMAT_REWARDEDVIDEO))
            {
                if(hasRewardedVideoAd(mCurrentShowAdUnitId))
                {
                    RewardedVideoAdItem rewardedVideoAdItem = mMapRewardedVideoAds.get(mCurrentShowAdUnitId);
                    if(rewardedVideoAdItem != null)
                    {
                        if(rewardedVideoAdItem.mRewardedVideoAd.isLoaded() && rewardedVideoAdItem.bIsLoaded)
                            rewardedVideoAdItem.mRewardedVideoAd.destroy(mActivity);
                        // Cleared whether or not the SDK destroy ran, so the flag is false
                        // afterwards even when the loaded check skipped the destroy call.
                        rewardedVideoAdItem.bIsLoaded = false;
                    }

                }
            }
        } catch(Exception e) {
            if(mDebug) Log.e(TAG,"destroy, Exception: " + e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    /**
     * Maps the four AdRequest error codes to short English text and any other code to "Invalid
     * code". It is static and stateless, so callers can label the raw codes the failure callbacks
     * deliver without holding an instance.
     */
    public static String GetErrorReason(int errorCode)
    {
        String errorReason="";
        switch(errorCode)
        {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason="Internal error";
			/*
			Something happened internally; for instance, an invalid response was received from the ad server.
			*/
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason="Invalid request";
			/*
			The ad request was invalid; for instance, the ad unit ID was incorrect.
			*/
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason="Network Error";
			/*
			The ad request was unsuccessful due to network connectivity.
			*/
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason="No fill";
			/*
			The ad request was successful, but no ad was returned due to lack of ad inventory.
			*/
                break;
            default:
                errorReason="Invalid code";
                break;
        }

        return errorReason;
    }
}
