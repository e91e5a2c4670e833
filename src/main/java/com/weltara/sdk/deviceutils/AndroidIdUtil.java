package com.weltara.sdk.deviceutils;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's Android id.
 */
public class AndroidIdUtil {
    /**
     * Returns null when it can't be read.
     */
    public static String getAndroidId(Context context) {
        // Any failure, e.g. a null context, gives null instead of an exception.
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable t) {
            return null;
        }
    }
}
