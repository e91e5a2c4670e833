package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInAd;

/**
 * Part of the Google Mobile Ads stand-in (outside code): a shown video opens, starts, rewards 10
 * coins, completes and closes.
 */
public final class StandInRewardedVideoAd extends StandInAd implements RewardedVideoAd {
    private RewardedVideoAdListener mListener;

    @Override
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    @Override
    public void loadAd(String adUnitId, AdRequest adRequest) {
        load(adUnitId);
    }

    @Override
    public boolean isLoaded() {
        return mLoaded;
    }

    @Override
    public void show() {
        show(new Runnable() {
            @Override
            public void run() {
                mListener.onRewardedVideoAdOpened();
                mListener.onRewardedVideoStarted();
                mListener.onRewarded(new RewardItem() {
                    @Override
                    public String getType() {
                        // Type and amount are fixed here; the SDK takes them from the ad unit's
                        // reward settings.
                        return "coins";
                    }

                    @Override
                    public int getAmount() {
                        return 10;
                    }
                });
                mListener.onRewardedVideoCompleted();
                mListener.onRewardedVideoAdClosed();
            }
        });
    }

    @Override
    public void resume(Context context) {
    }

    @Override
    public void pause(Context context) {
    }

    @Override
    public void destroy(Context context) {
        mLoaded = false;
    }

    @Override
    protected void onLoaded() {
        mListener.onRewardedVideoAdLoaded();
    }

    @Override
    protected void onFailed(int errorCode) {
        mListener.onRewardedVideoAdFailedToLoad(errorCode);
    }
}
