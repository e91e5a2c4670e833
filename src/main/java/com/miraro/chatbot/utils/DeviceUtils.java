/*
 * Builds JSON snapshots of the host app and device, each split into APPLICATION, HARDWARE and
 * OTHER objects plus an optional CUSTOMDATA string. getPhoneInfo gathers the widest set, including
 * identifiers, storage and battery. getPhoneDefaultInfo needs no Context and uses only build and
 * singleton data, while getPhoneInfoForWeb sits between the two. getGameInfoPhoneInfoForWeb
 * serializes the web variant and falls back to the default one when that yields nothing. Values
 * are read from the ElvaServiceController and ElvaData singletons on each call, and the
 * controller's permissionFlag decides whether storage or battery data is read.
 */
package com.miraro.chatbot.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.facebook.device.yearclass.YearClass;
import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.data.ElvaData;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceUtils {
    private static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager;
        NetworkInfo networkInfo;
        // Returns the active network's type name, or Unknown when the connectivity service or
        // active network is missing. Callers catch SecurityException around this call, so a denied
        // network-state permission drops only this one field.
        return (connectivityManager = (ConnectivityManager)context.getSystemService("connectivity")) != null && (networkInfo = connectivityManager.getActiveNetworkInfo()) != null?networkInfo.getTypeName():"Unknown";
    }

    private static String getBatteryLevel(Intent intent) {
        int level = intent.getIntExtra("level", -1);
        int scale = intent.getIntExtra("scale", -1);
        // Scales to a percentage using the scale extra, and the int cast truncates. For example,
        // level 37 on scale 200 gives 18.5, reported as 18%.
        float percent = (float)level * 100.0F / (float)scale;
        return (int)percent + "%";
    }

    private static String getBatteryStatus(Intent intent) {
        int status = intent.getIntExtra("status", -1);
        // 2 = charging, 5 = full
        boolean charging = status == 2 || status == 5;
        return charging?"Charging":"Not charging";
    }

    public static JSONObject getPhoneInfo(Context context) {
        // Stays null when any lookup or put throws before the result object is created. A failure
        // after that point returns a partly filled result, so callers must handle both cases.
        JSONObject result = null;
        JSONObject application = new JSONObject();
        JSONObject hardware = new JSONObject();
        JSONObject other = new JSONObject();

        try {
            application.put("Name", ElvaServiceController.getInstance().getManufacturerInfo().getHostAppName());
            application.put("Application_Identifier", ElvaServiceController.getInstance().getManufacturerInfo().getHostPackageName());
            application.put("Application_Version", ElvaServiceController.getInstance().getManufacturerInfo().getHostAppVersion());
            application.put("ServerId", ElvaServiceController.getInstance().getUserInfo().getServerId());
            hardware.put("AdvertiseId", ElvaServiceController.getInstance().getDeviceInfo().getAdvertiseId());
            hardware.put("DeviceId", ElvaServiceController.getInstance().getDeviceInfo().getDeviceId());
            hardware.put("Device_Model", Build.MODEL);

            other.put("OS_Version", Build.VERSION.RELEASE);
            other.put("Platform", "android");
            other.put("Language", ElvaData.getInstance().getUserLanguage());
            other.put("SDK_Version", Constants.SDK_VERSION);
            other.put("sdkVersionDetail", Constants.SDK_VERSION_DETAIL);
            other.put("IPAddress", ABMqttUtil.netIp);
            other.put("parseRegisterId", ElvaServiceController.getInstance().getUserInfo().getParseId());
            other.put("yearClass",Integer.toString(YearClass.get(context)));
            // A missing or empty device token is sent as an empty string, so the key is present
            // either way.
            if(!CommonUtils.isEmpty(ElvaServiceController.getInstance().getUserInfo().getDeviceToken())) {
                other.put("DeviceToken", ElvaServiceController.getInstance().getUserInfo().getDeviceToken());
            } else {
                other.put("DeviceToken", "");
            }

            StatFs statFs;
            double freeSpace;
            double totalSpace;
            double bytes;
            long blocksLong;
            long blockSizeLong;
            double gigabytes;
            int blocks;
            int blockSize;
            // Storage sizes are read only when the controller's permissionFlag is set. Otherwise
            // the two space keys are left out of HARDWARE.
            if(ElvaServiceController.getInstance().permissionFlag) {
                statFs = new StatFs(Environment.getDataDirectory().getPath());
                // sizes in GB, rounded to two decimals
                if(Build.VERSION.SDK_INT >= 18) {
                    blocksLong = statFs.getAvailableBlocksLong();
                    blockSizeLong = statFs.getBlockSizeLong();
                    bytes = (double)blocksLong * (double)blockSizeLong;
                    gigabytes = bytes / 1.073741824E9D;
                    // Rounding hundredths keeps two decimals. For example, 5,000,000,000 available
                    // bytes give 4.6566, so 465.66 rounds to 466 and is stored as 4.66.
                    freeSpace = (double)Math.round(gigabytes * 100.0D) / 100.0D;
                    blocksLong = statFs.getBlockCountLong();
                    blockSizeLong = statFs.getBlockSizeLong();
                    bytes = (double)blocksLong * (double)blockSizeLong;
                    gigabytes = bytes / 1.073741824E9D;
                    totalSpace = (double)Math.round(gigabytes * 100.0D) / 100.0D;
                } else {
                    blocks = statFs.getAvailableBlocks();
                    blockSize = statFs.getBlockSize();
                    bytes = (double)blocks * (double)blockSize;
                    gigabytes = bytes / 1.073741824E9D;
                    freeSpace = (double)Math.round(gigabytes * 100.0D) / 100.0D;
                    blocks = statFs.getBlockCount();
                    blockSize = statFs.getBlockSize();
                    bytes = (double)blocks * (double)blockSize;
                    gigabytes = bytes / 1.073741824E9D;
                    totalSpace = (double)Math.round(gigabytes * 100.0D) / 100.0D;
                }

                // The double is concatenated as is, so a whole value such as 12884901888 bytes
                // prints as 12.0 GB.
                hardware.put("Free_Space_Phone", freeSpace + " GB");
                hardware.put("Total_Space_Phone", totalSpace + " GB");
            }

            // Registering a null receiver for the sticky battery broadcast returns its last value
            // at once without subscribing to updates. A null result means no such broadcast is
            // available.
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            if(batteryIntent != null) {
                hardware.put("Battery_Level", getBatteryLevel(batteryIntent));
                hardware.put("Battery_Status", getBatteryStatus(batteryIntent));
            }

            TelephonyManager telephonyManager;
            if((telephonyManager = (TelephonyManager)context.getSystemService("phone")) != null) {
                // Carrier and SIM country come from the telephony service and are skipped when
                // that service is unavailable.
                other.put("Carrier", telephonyManager.getNetworkOperatorName());
                other.put("Country_Code", telephonyManager.getSimCountryIso());
            }

            try {
                other.put("Network_Type", getNetworkType(context));
            } catch (SecurityException e) {
                e.printStackTrace();
            }

            result = new JSONObject();
            // CUSTOMDATA is included only when the user's custom data is neither null nor empty.
            if(ElvaServiceController.getInstance().getUserInfo().getCustomData() != null && !ElvaServiceController.getInstance().getUserInfo().getCustomData().equals("")) {
                result.put("CUSTOMDATA", ElvaServiceController.getInstance().getUserInfo().getCustomData());
            }

            result.put("APPLICATION", application);
            result.put("HARDWARE", hardware);
            result.put("OTHER", other);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Context-free variant with no identifiers, storage, battery, carrier or network fields. Its
     * result is null if any step before the result object is created throws.
     */
    public static JSONObject getPhoneDefaultInfo() {
        JSONObject result = null;
        JSONObject application = new JSONObject();
        JSONObject hardware = new JSONObject();
        JSONObject other = new JSONObject();

        try {
            application.put("Name", ElvaServiceController.getInstance().getManufacturerInfo().getHostAppName());
            application.put("Application_Identifier", ElvaServiceController.getInstance().getManufacturerInfo().getHostPackageName());
            application.put("Application_Version", ElvaServiceController.getInstance().getManufacturerInfo().getHostAppVersion());

            hardware.put("Device_Model", Build.MODEL);
            other.put("Platform", "android");
            other.put("Language", ElvaData.getInstance().getUserLanguage());
            // Country_Code holds the user language here, since this variant reads no telephony
            // data.
            other.put("Country_Code", ElvaData.getInstance().getUserLanguage());
            other.put("SDK_Version", Constants.SDK_VERSION);
            other.put("sdkVersionDetail", Constants.SDK_VERSION_DETAIL);
            other.put("IPAddress", ABMqttUtil.netIp);
            other.put("OS_Version", Build.VERSION.RELEASE);
            result = new JSONObject();
            if(ElvaServiceController.getInstance().getUserInfo().getCustomData() != null && !ElvaServiceController.getInstance().getUserInfo().getCustomData().equals("")) {
                result.put("CUSTOMDATA", ElvaServiceController.getInstance().getUserInfo().getCustomData());
            }

            result.put("APPLICATION", application);
            result.put("HARDWARE", hardware);
            result.put("OTHER", other);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null at once for a null context. Otherwise battery data is included only when
     * permissionFlag is set and a battery broadcast is available, and storage and device
     * identifiers are never added.
     */
    private static JSONObject getPhoneInfoForWeb(Context context) {
        if(context == null) {
            return null;
        } else {
            JSONObject result = null;
            JSONObject application = new JSONObject();
            JSONObject hardware = new JSONObject();
            JSONObject other = new JSONObject();

            try {
                Intent batteryIntent;
                // The flag is tested first, so the battery broadcast is not queried at all when
                // the flag is off.
                if(ElvaServiceController.getInstance().permissionFlag && (batteryIntent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"))) != null) {
                    hardware.put("Battery_Level", getBatteryLevel(batteryIntent));
                    hardware.put("Battery_Status", getBatteryStatus(batteryIntent));
                }

                application.put("Name", ElvaServiceController.getInstance().getManufacturerInfo().getHostAppName());
                application.put("Application_Identifier", ElvaServiceController.getInstance().getManufacturerInfo().getHostPackageName());
                application.put("Application_Version", ElvaServiceController.getInstance().getManufacturerInfo().getHostAppVersion());

                hardware.put("Device_Model", Build.MODEL);

                TelephonyManager telephonyManager;
                other.put("OS_Version", Build.VERSION.RELEASE);
                other.put("Platform", "android");
                other.put("Language", ElvaData.getInstance().getUserLanguage());
                // Starts as the user language and is replaced by the SIM country below when the
                // telephony service exists.
                other.put("Country_Code", ElvaData.getInstance().getUserLanguage());
                other.put("SDK_Version", Constants.SDK_VERSION);
                other.put("sdkVersionDetail", Constants.SDK_VERSION_DETAIL);
                other.put("IPAddress", ABMqttUtil.netIp);
                other.put("yearClass",Integer.toString(YearClass.get(context)));
                if((telephonyManager = (TelephonyManager)context.getSystemService("phone")) != null) {
                    other.put("Carrier", telephonyManager.getNetworkOperatorName());
                    other.put("Country_Code", telephonyManager.getSimCountryIso());
                }

                try {
                    other.put("Network_Type", getNetworkType(context));
                } catch (SecurityException e) {
                    e.printStackTrace();
                }

                result = new JSONObject();
                if(ElvaServiceController.getInstance().getUserInfo().getCustomData() != null && !ElvaServiceController.getInstance().getUserInfo().getCustomData().equals("")) {
                    result.put("CUSTOMDATA", ElvaServiceController.getInstance().getUserInfo().getCustomData());
                }

                result.put("APPLICATION", application);
                result.put("HARDWARE", hardware);
                result.put("OTHER", other);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * Returns the web variant as a JSON string. When that is null or empty it returns the default
     * variant's string instead, and an empty string when both are empty.
     */
    public static String getGameInfoPhoneInfoForWeb(Context context) {
        String phinfo = "";
        // A null context makes getPhoneInfoForWeb return null, which falls back as empty.
        JSONObject web = getPhoneInfoForWeb(context);
        String webInfo = web == null ? "" : web.toString();
        if(CommonUtils.isEmpty(webInfo)) {
            String defaultInfo = getPhoneDefaultInfo().toString();
            if(CommonUtils.isEmpty(defaultInfo)) {
                phinfo = "";
            } else {
                phinfo = defaultInfo;
            }
        } else {
            phinfo = webInfo;
        }

        return phinfo;
    }
}
