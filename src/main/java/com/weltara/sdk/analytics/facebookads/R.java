package com.weltara.sdk.analytics.facebookads;

public final class R {
    private R() {}
}
