package com.weltara.sdk.analytics.common;

public final class R {
    private R() {}
}
