/*
 * Implements the Facebook Audience Network AdListener with empty bodies, so every banner event it
 * receives is ignored.
 */
package com.weltara.sdk.advertisement;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

public class IFBBannerAdListener implements AdListener {

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
