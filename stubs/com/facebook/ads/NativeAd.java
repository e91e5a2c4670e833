package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Audience Network's NativeAd (outside code).
 */
public class NativeAd extends StandInAd {
    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(NativeAdListener listener) {
        // onMediaDownloaded is never called here; the SDK calls it once the ad's media is fetched.
        listen(listener);
    }
}
