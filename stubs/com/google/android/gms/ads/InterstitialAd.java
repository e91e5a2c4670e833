package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd (outside code): a shown ad opens and is closed.
 */
public final class InterstitialAd extends StandInAd {
    private String mAdUnitId;
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        load(mAdUnitId);
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        show(new Runnable() {
            @Override
            public void run() {
                // Opened then closed at once; the SDK closes only when the user does.
                mAdListener.onAdOpened();
                mAdListener.onAdClosed();
            }
        });
    }

    @Override
    protected void onLoaded() {
        mAdListener.onAdLoaded();
    }

    @Override
    protected void onFailed(int errorCode) {
        mAdListener.onAdFailedToLoad(errorCode);
    }
}
