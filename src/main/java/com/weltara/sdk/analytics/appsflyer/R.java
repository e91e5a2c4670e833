package com.weltara.sdk.analytics.appsflyer;

public final class R {
    private R() {}

    public static final class xml {
        private xml() {}

        public static final int appsflyer_backup_rules = 0x7f100000;
    }
}
