/*
 * Implements the Facebook Audience Network NativeAdListener, which covers media download as well
 * as load, error, click and impression, with empty bodies that ignore each event.
 */
package com.weltara.sdk.advertisement;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;

public class IFBNativeAdListener implements NativeAdListener {

    @Override
    public void onMediaDownloaded(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
