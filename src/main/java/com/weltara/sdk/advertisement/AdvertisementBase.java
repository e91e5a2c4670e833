/*
 * Defines the shared ad-network interface: format name constants, the Activity, app ID and debug
 * flag set through init and setDebug, and default load, show and query methods that do nothing or
 * return false, so a subclass overrides only what its network supports.
 */
package com.weltara.sdk.advertisement;

import android.app.Activity;
import android.util.Log;

public class AdvertisementBase
{
    /**
     * Subclasses compare formats by string content, so callers must pass exactly these constants.
     */
    public static final String AD_FORMAT_BANNER = "Banner";
    public static final String AD_FORMAT_NATIVEADSADVANCED = "NativeAdsAdvanced";
    public static final String AD_FORMAT_INTERSTITIAL = "Interstitial";
    public static final String AD_FORMAT_REWARDEDVIDEO = "RewardedVideo";

    public Activity mActivity = null;
    public String mAppId = "";
    public boolean mDebug = false;

    public void setDebug(boolean isDebug)
    {
        mDebug = isDebug;
    }

    /**
     * Stores the Activity that subclasses use to reach the UI thread; calling it again replaces
     * both values.
     */
    public void init(Activity activity, String appId)
    {
        if(mDebug) Log.d("AdvertisementBase", "init");
        mActivity = activity;
        mAppId = appId;
    }

    /**
     * By default every format is reported as unsupported; AdMob overrides this.
     */
    public boolean isAvailable(String adFormat)
    {
        return false;
    }

    //reward
    public void loadRewardedVideoAd(String adUnitId, IRewardedVideoAdListener rewardedVideoAdListener, boolean isTestDevice)
    {
    }

    //reward
    public void showRewardedVideoAd(String adUnitId)
    {
    }

    //reward
    public boolean isLoadedRewardedVideoAd(String adUnitId)
    {
        return false;
    }

    //inter
    public void loadInterstitialAd(String adUnitId, IInterstitialAdListener interstitialAdListener)
    {
    }

    //inter
    public void showInterstitialAd(String adUnitId)
    {
    }

    //inter
    public boolean isLoadedInterstitialAd(String adUnitId)
    {
        return false;
    }

    public void loadNativeAd(String adUnitId, INativeAdListener nativeAdListener)
    {
    }
    public void inflateNativeAd()
    {
    }
    public void showNativeAd(String adUnitId)
    {
    }
}
