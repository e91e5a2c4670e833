package com.weltara.sdk.analytics.adjust;

public final class R {
    private R() {
    }
}
