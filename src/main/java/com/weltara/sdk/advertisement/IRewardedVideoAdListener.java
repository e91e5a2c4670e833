/*
 * Receives rewarded video events, each tagged with the network type and the ad id;
 * AdvertisementManager.LoadRewardedVideoAd passes an implementation on to the network class. Load
 * failures also carry an error code and a message, and onRewarded reports the reward type and
 * amount.
 */
package com.weltara.sdk.advertisement;

public interface IRewardedVideoAdListener {

    public void onAdLoaded(final AdvertisementType type, final String adId);
    public void onAdFailedToLoad(final AdvertisementType type, final String adId, final int errorCode, final String errorMessage);
    public void onAdClicked(final AdvertisementType type, final String adId);
    public void onAdStarted(final AdvertisementType type, final String adId);
    public void onAdEnded(final AdvertisementType type, final String adId);
    public void onAdShowFailed(final AdvertisementType type, final String adId);
    public void onAdOpened(final AdvertisementType type, final String adId);
    public void onAdClosed(final AdvertisementType type, final String adId);
    public void onRewarded(final AdvertisementType type, final String adId, final String rewardType, final int rewardAmount);
    public void onLeftApplication(final AdvertisementType type, final String adId);
}
