package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's FacebookSdk (outside code): the application context.
 */
public final class FacebookSdk {
    private static Context sContext;

    public static void setApplicationId(String applicationId) {
    }

    public static boolean isInitialized() {
        return sContext != null;
    }

    public static void sdkInitialize(Context context) {
        sContext = context.getApplicationContext();
    }
}
