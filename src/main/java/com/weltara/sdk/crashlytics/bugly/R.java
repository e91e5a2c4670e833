package com.weltara.sdk.crashlytics.bugly;

public final class R {

	private R() {

	}

}
