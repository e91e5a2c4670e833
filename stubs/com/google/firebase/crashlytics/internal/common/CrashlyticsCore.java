package com.google.firebase.crashlytics.internal.common;

/**
 * Replacement for Firebase Crashlytics' CrashlyticsCore (outside code): its version.
 */
public class CrashlyticsCore {
    public static String getVersion() {
        return "17.0.0";
    }
}
