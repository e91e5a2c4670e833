package com.google.android.gms.ads.formats;

/**
 * Stand-in for Google Mobile Ads' NativeAppInstallAd (outside code).
 */
public class NativeAppInstallAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
