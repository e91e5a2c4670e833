package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Part of the Google Mobile Ads stand-in (outside code), with no network: a load answers on the
 * main looper, and fails as an invalid request when the ad unit id is not of the form
 * ca-app-pub-N/N. A loaded ad is used up by its show.
 */
public abstract class StandInAd {
    protected boolean mLoaded;

    /** Loads the unit and calls onLoaded, or onFailed with the error code, on the main looper. */
    protected void load(final String adUnitId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoaded = adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+");
                if (mLoaded) {
                    onLoaded();
                } else {
                    onFailed(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    /** Shows a loaded ad: runs the show on the main looper and uses the ad up. */
    protected void show(final Runnable show) {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        new Handler(Looper.getMainLooper()).post(show);
    }

    protected abstract void onLoaded();

    protected abstract void onFailed(int errorCode);
}
