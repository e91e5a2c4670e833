package com.weltara.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.weltara.sdk.deviceutils.AndroidIdUtil;

import java.util.Locale;

/**
 * Device, screen, locale and OS values that RunnableThread reports. The constructor reads what
 * needs no lookup; the two reloads read the advertising id and the other ids.
 */
public class DeviceUtil {
    String playAdId;
    String macShortMd5;
    String androidId;
    String abi;
    String deviceManufacturer;
    String deviceName;
    String hardwareName;
    String deviceType;
    String displayHeight;
    String displayWidth;
    String screenDensity;
    String screenFormat;
    String screenSize;
    String country;
    String language;
    String buildName;
    String osName = "android";
    String osVersion;

    public DeviceUtil(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int size = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        abi = Utile.getABI();
        deviceManufacturer = Build.MANUFACTURER;
        deviceName = Build.MODEL;
        hardwareName = Build.DISPLAY;
        // Size codes run SMALL 1, NORMAL 2, LARGE 3, XLARGE 4, so XLARGE screens also count as
        // tablets.
        deviceType = size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
        displayHeight = String.valueOf(displayMetrics.heightPixels);
        displayWidth = String.valueOf(displayMetrics.widthPixels);
        // Below 160 dpi is low and below 240 medium; everything from 240 up, e.g. 480, is high.
        screenDensity = displayMetrics.densityDpi < DisplayMetrics.DENSITY_MEDIUM ? "low"
                : displayMetrics.densityDpi < DisplayMetrics.DENSITY_HIGH ? "medium" : "high";
        screenFormat = (configuration.screenLayout & Configuration.SCREENLAYOUT_LONG_MASK) == Configuration.SCREENLAYOUT_LONG_YES ? "long" : "normal";
        // An undefined size (0) falls through to "normal".
        screenSize = size == Configuration.SCREENLAYOUT_SIZE_SMALL ? "small"
                : size == Configuration.SCREENLAYOUT_SIZE_LARGE ? "large"
                : size == Configuration.SCREENLAYOUT_SIZE_XLARGE ? "xlarge" : "normal";
        country = Locale.getDefault().getCountry();
        language = Locale.getDefault().getLanguage();
        buildName = Build.ID;
        osVersion = Build.VERSION.RELEASE;
    }

    /**
     * Reads the advertising id through Play services; it stays null without them.
     */
    public void reloadPlayIds(Context context) {
        playAdId = com.weltara.sdk.deviceutils.Util.getPlayAdId(context);
    }

    /**
     * Reads the Android id and the MD5 of the Wi-Fi MAC address without its colons (null when
     * the address can't be read).
     */
    public void reloadNonPlayIds(Context context) {
        androidId = AndroidIdUtil.getAndroidId(context);
        String mac = com.weltara.sdk.deviceutils.Util.getMacAddress(context);
        // getMacAddress gives "" rather than null on failure, so an empty check covers it;
        // "aa:bb:cc:dd:ee:ff" is hashed as "aabbccddeeff".
        macShortMd5 = mac.isEmpty() ? null : com.weltara.sdk.deviceutils.Util.md5(mac.replace(":", ""));
    }
}
