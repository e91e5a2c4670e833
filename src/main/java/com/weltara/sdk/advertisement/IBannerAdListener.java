/*
 * Callback interface for banner ad events. Each method receives the network type and the ad id,
 * and onAdFailedToLoad also gets an int error code.
 */
package com.weltara.sdk.advertisement;

public interface IBannerAdListener {

    public void onAdClicked(final AdvertisementType type, final String adId);
    public void onAdClosed(final AdvertisementType type, final String adId);
    public void onAdFailedToLoad(final AdvertisementType type, final String adId, final int errorCode);

    public void onBanneAdScreenPresented(final AdvertisementType type, final String adId);

    public void onAdLeftApplication(final AdvertisementType type, final String adId);
    public void onAdLoaded(final AdvertisementType type, final String adId);
    public void onAdOpened(final AdvertisementType type, final String adId);
}
