package com.weltara.sdk.advertisement;

/**
 * These callbacks carry no type or ad id, so use one listener per native ad.
 */
public interface INativeAdListener {
    public void onAdClicked();
    public void onAdClosed(); //광고 종료 시 호출
    public void onAdFailedToLoad();
    public void onAdLeftApplication();
    public void onAdLoaded(); //광고 로드 성공 처리
    public void onAdOpened(); //광고 표시되기 직전 호출
    /**
     * Called after the media assets finish downloading, separately from onAdLoaded.
     */
    public void onMediaDownLoaded();
}
