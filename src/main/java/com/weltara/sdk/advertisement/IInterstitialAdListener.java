package com.weltara.sdk.advertisement;

/**
 * Interstitial callbacks, tagged with the network and ad unit id.
 */
public interface IInterstitialAdListener {

    /**
     * Called on a user tap. It may be followed by onLeftApplication if the tap opens another app.
     */
    public void onAdClicked(final AdvertisementType type, final String adId);

    /**
     * 광고 종료 시 호출
     */
    public void onAdClosed(final AdvertisementType type, final String adId);

    /**
     * 각 플별 지정된 에러 코드
     */
    public void onAdFailedToLoad(final AdvertisementType type, final String adId, final int errorCode);

    /**
     * Called when loading succeeds.
     */
    public void onAdLoaded(final AdvertisementType type, final String adId);

    /**
     * 광고 표시되기 직전 호출
     */
    public void onAdOpened(final AdvertisementType type, final String adId);

    /**
     * 광고 표시 실패
     */
    public void onAdShowFailed(final AdvertisementType type, final String adId);

    /**
     * 광고 표시 성공
     */
    public void onAdShowSucceeded(final AdvertisementType type, final String adId);

    /**
     * Called when the ad sends the user out of the application.
     */
    public void onLeftApplication(final AdvertisementType type, final String adId);

}
