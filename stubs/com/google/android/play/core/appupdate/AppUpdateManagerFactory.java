package com.google.android.play.core.appupdate;

import android.content.Context;

/**
 * Stand-in for Play Core's AppUpdateManagerFactory (outside code).
 */
public class AppUpdateManagerFactory {
    public static AppUpdateManager create(Context context) {
        return new StoreAppUpdateManager(context);
    }
}
