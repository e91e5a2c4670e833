package com.weltara.sdk.crashlytics.firebase;

public final class R {

	private R() {

	}

}
