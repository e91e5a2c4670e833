package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * Stand-in for Google Mobile Ads' AdLoader (outside code): a native load gives a content ad.
 */
public final class AdLoader extends StandInAd {
    private final String mAdUnitId;
    private NativeContentAd.OnContentAdLoadedListener mContentAdListener;
    private AdListener mAdListener;

    private AdLoader(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public static final class Builder {
        private final AdLoader mLoader;

        public Builder(Context context, String adUnitId) {
            mLoader = new AdLoader(adUnitId);
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            // The listener is dropped, so app-install ads never arrive; the SDK may deliver either
            // format.
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            mLoader.mContentAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mLoader.mAdListener = listener;
            return this;
        }

        public AdLoader build() {
            return mLoader;
        }
    }

    public void loadAd(AdRequest adRequest) {
        load(mAdUnitId);
    }

    @Override
    protected void onLoaded() {
        mContentAdListener.onContentAdLoaded(new NativeContentAd());
    }

    @Override
    protected void onFailed(int errorCode) {
        mAdListener.onAdFailedToLoad(errorCode);
    }
}
