package com.weltara.sdk.deviceutils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.weltara.sdk.Utile;

import java.util.Locale;

/**
 * Device ids and values that ShareDeviceUtils reads. An id that can't be read is null, except the
 * MAC address, which is "".
 */
public class Util {
    public static String md5(String text) {
        // Lowercased with Locale.US, so the result does not depend on the device locale.
        return Utile.MD5(text).toLowerCase(Locale.US);
    }

    /**
     * The IMEI, which Android gives only to privileged apps from Android 10.
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        try {
            // Without the phone-state permission, or without telephony, this ends in the catch and
            // gives null.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Throwable t) {
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        return AndroidIdUtil.getAndroidId(context);
    }

    public static String getMacAddress(Context context) {
        try {
            // Taken from the application context, since the Wi-Fi manager fetched through an
            // activity context can keep that activity alive.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifiManager.getConnectionInfo().getMacAddress();
            // Never null: "" means unknown, and DeviceUtil relies on that to skip the hash.
            return mac == null ? "" : mac;
        } catch (Throwable t) {
            return "";
        }
    }

    public static String[] getSupportedAbis() {
        // Ordered by preference; the first entry is the primary ABI.
        return Build.SUPPORTED_ABIS;
    }

    @SuppressWarnings("deprecation")
    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    public static ActivityManager.MemoryInfo GetMemoryInfo(Context context) {
        return Utile.GetMemoryInfo(context);
    }

    /**
     * The advertising id, from the Play services library, looked up by reflection so that it
     * stays optional.
     */
    public static String getPlayAdId(Context context) {
        try {
            Object info = advertisingIdInfo(context);
            // A missing library, a failing call, or a call on the main thread all end in null.
            return (String) info.getClass().getMethod("getId").invoke(info);
        } catch (Throwable t) {
            return null;
        }
    }

    public static Boolean isPlayTrackingEnabled(Context context) {
        try {
            Object info = advertisingIdInfo(context);
            // Inverts the limit flag, so true means tracking is allowed; null, not false, means it
            // could not be read.
            return !(Boolean) info.getClass().getMethod("isLimitAdTrackingEnabled").invoke(info);
        } catch (Throwable t) {
            return null;
        }
    }

    private static Object advertisingIdInfo(Context context) throws Exception {
        // Throws ClassNotFoundException when the Play services ads identifier library is not in
        // the app.
        Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        return client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
    }
}
