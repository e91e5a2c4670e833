/*
 * Implements the Facebook Audience Network RewardedVideoAdListener. Every callback, from
 * completion and close to error, load, click and impression, has an empty body, so no event has
 * any effect.
 */
package com.weltara.sdk.advertisement;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAdListener;

public class IFBRewardedVideoAdListener implements RewardedVideoAdListener {

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onRewardedVideoClosed() {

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
