package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Part of the Audience Network stand-in (outside code), with no network: a load answers on the
 * main looper, with no fill when the placement id is not of the form N_N. A loaded ad is used up
 * by its show.
 */
abstract class StandInAd implements Ad {
    private final String mPlacementId;
    private AdListener mListener;
    private boolean mLoaded;

    StandInAd(String placementId) {
        mPlacementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return mPlacementId;
    }

    void listen(AdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoaded = mPlacementId != null && mPlacementId.matches("\\d+_\\d+");
                if (mLoaded) {
                    mListener.onAdLoaded(StandInAd.this);
                } else {
                    mListener.onError(StandInAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public boolean isAdInvalidated() {
        // Always false in this stub; the SDK reports true once a loaded ad has expired.
        return false;
    }

    public void destroy() {
        mLoaded = false;
    }

    /** Shows a loaded ad: runs the show on the main looper and uses the ad up. */
    boolean show(Runnable show) {
        if (!mLoaded) {
            return false;
        }
        mLoaded = false;
        new Handler(Looper.getMainLooper()).post(show);
        return true;
    }
}
