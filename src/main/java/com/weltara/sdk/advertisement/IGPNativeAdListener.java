package com.weltara.sdk.advertisement;

import com.google.android.gms.ads.AdListener;

/**
 * Adds nothing to AdListener; every callback keeps the library's behaviour.
 */
public class IGPNativeAdListener extends AdListener {
}
