package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Audience Network's RewardedVideoAd (outside code): a shown video is seen,
 * completed and closed.
 */
public class RewardedVideoAd extends StandInAd {
    private RewardedVideoAdListener mListener;

    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
        listen(listener);
    }

    public boolean show() {
        return show(new Runnable() {
            @Override
            public void run() {
                // Impression, completion and close come at once here, with no video played as in
                // the SDK.
                mListener.onLoggingImpression(RewardedVideoAd.this);
                mListener.onRewardedVideoCompleted();
                mListener.onRewardedVideoClosed();
            }
        });
    }
}
