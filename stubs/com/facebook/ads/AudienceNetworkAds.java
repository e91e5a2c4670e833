package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Audience Network's AudienceNetworkAds (outside code).
 */
public final class AudienceNetworkAds {
    public static boolean isInAdsProcess(Context context) {
        // Always false in this stub; the SDK returns true when called in its own ad process.
        return false;
    }

    public static void initialize(Context context) {
    }
}
