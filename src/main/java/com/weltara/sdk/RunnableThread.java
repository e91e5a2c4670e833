/*
 * Gathers advertising and device identifiers, CPU, hardware, screen, carrier, network, locale and
 * OS details into one string map and hands the finished map to DeviceInformation.SetParams. It
 * implements Runnable so the collection can be given to a thread or executor. run builds a fresh
 * DeviceUtil from the stored context, refreshes its ids, then copies its fields and the Util
 * carrier values into the map.
 */
package com.weltara.sdk;

import android.content.Context;

import java.util.HashMap;

public class RunnableThread implements Runnable{
    private Context mContext;

    public RunnableThread(Context context){
        mContext = context;
    }

    @Override
    public void run(){
        HashMap<String,String> params=new HashMap<String,String>();
        DeviceUtil deviceUtil = new DeviceUtil(mContext);
        // Both reload calls run before any id field of deviceUtil is read, so the values copied
        // below are the ones these calls refresh.
        deviceUtil.reloadPlayIds(mContext);
        deviceUtil.reloadNonPlayIds(mContext);

        DeviceInformation.addString(params,"gps_adid",deviceUtil.playAdId);
        DeviceInformation.addString(params,"mac_md5",deviceUtil.macShortMd5);
        DeviceInformation.addString(params,"android_id",deviceUtil.androidId);
        // The idfa and idfv keys are always added with an empty string rather than a device value.
        DeviceInformation.addString(params,"idfa","");
        DeviceInformation.addString(params,"idfv","");

        DeviceInformation.addString(params,"cpu_type",deviceUtil.abi);
        DeviceInformation.addString(params,"device_manufacturer",deviceUtil.deviceManufacturer);
        DeviceInformation.addString(params,"device_name",deviceUtil.deviceName);
        DeviceInformation.addString(params,"hardware_name",deviceUtil.hardwareName);
        DeviceInformation.addString(params,"device_type",deviceUtil.deviceType);
        DeviceInformation.addString(params,"display_height", deviceUtil.displayHeight);
        DeviceInformation.addString(params,"display_width", deviceUtil.displayWidth);
        DeviceInformation.addString(params,"screen_density", deviceUtil.screenDensity);
        DeviceInformation.addString(params,"screen_format", deviceUtil.screenFormat);
        DeviceInformation.addString(params,"screen_size", deviceUtil.screenSize);

        DeviceInformation.addString(params,"mcc", Util.getMcc(mContext));
        DeviceInformation.addString(params,"mnc", Util.getMnc(mContext));
        // network_type goes through addLong, unlike every other entry here, which goes through
        // addString.
        DeviceInformation.addLong(params,"network_type", Util.getNetworkType(mContext));

        DeviceInformation.addString(params,"country", deviceUtil.country);
        DeviceInformation.addString(params,"language", deviceUtil.language);

        DeviceInformation.addString(params,"os_build", deviceUtil.buildName);
        DeviceInformation.addString(params,"os_name", deviceUtil.osName);
        DeviceInformation.addString(params,"os_version", deviceUtil.osVersion);

        // The map is handed over only after every key is added, and run keeps no other reference
        // to params.
        DeviceInformation.SetParams(params);
    }
}
