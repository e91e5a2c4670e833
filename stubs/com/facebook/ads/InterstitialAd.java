package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Audience Network's InterstitialAd (outside code): a shown ad is displayed, seen
 * and dismissed.
 */
public class InterstitialAd extends StandInAd {
    private InterstitialAdListener mListener;

    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
        listen(listener);
    }

    public boolean show() {
        return show(new Runnable() {
            @Override
            public void run() {
                // Displayed, impression and dismissed come at once, unlike the SDK, which waits
                // for the user to close.
                mListener.onInterstitialDisplayed(InterstitialAd.this);
                mListener.onLoggingImpression(InterstitialAd.this);
                mListener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
    }
}
