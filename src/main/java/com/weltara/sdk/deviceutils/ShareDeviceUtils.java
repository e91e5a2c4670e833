/*
 * Collects device, app and install-attribution facts for reporting, mostly through one shared
 * instance whose getters compute a value once and cache it in a field. The context and activity
 * are static and filled in by getInstance, and almost every getter reads them, so getInstance must
 * run before any getter. The constructor starts a background thread that fetches the advertising
 * id and tracking flag. GetGPSAdId and GetDeviceId read that result once it lands, and
 * GetDeviceUniqueIdentifier also saves an advertising id to activity preferences, where GetGPSAdId
 * can find it later. Attribution names come by reflection from whichever analytics bridge class is
 * present.
 */
package com.weltara.sdk.deviceutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.weltara.sdk.tools.ActivityUtil;
import com.weltara.sdk.tools.ContextUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

public class ShareDeviceUtils {
	/**
	 * Multiplying a byte count by this gives megabytes; for example 2147483648 bytes times MB is
	 * 2048.
	 */
	private static final float MB = (1f / 1024 / 1024);	//MB
	private static final float KB = (1f / 1024);	//KB
	/**
	 * Static and shared by every instance; set only while null, so it keeps the first activity
	 * seen and is not updated when that activity changes.
	 */
	protected static Activity mActivity;
	protected static Context mContext;
	/**
	 * Written by the background thread in reloadPlayIds; stays null until a lookup returns a flag.
	 */
	Boolean isTrackingEnabled;
	public boolean mDebug = false;
	public void setDebug(boolean debug)
	{
		mDebug = debug;
	}
	static final String TAG= "ShareDeviceUtils";
	String androidId;
	String macMd5;
	String idfa="";
	String idfv="";
	String deviceId;
	String country;
	String language;
	String deviceName;
	String deviceType;
	String osVersion;
	String cpuType;
	String eventTime; 
	float systemMemory; 
	float availableMemory;
	String systemDisk; 
	String availableDisk;
	/**
	 * Written by the reloadPlayIds thread and by GetGPSAdId; null until one of them finds an id.
	 */
	String playAdId;
	/**
	 * Set to "service" or "library" depending on which lookup in reloadPlayIds returned the id.
	 */
	String playAdIdSource;
	String osName="android";
	String osType="2";
	String deviceUniqueIdentifier;
	String versionCode;
	String appName;
	String networkName;
	String campaignName;
	String adGroupName;
	String creativeName;
	/**
	 * Holds the name of the bridge class that GetAnalyticsObj loaded, and stays empty until one of
	 * them loads.
	 */
	private String analyticsClazz = ""; 
	private Object analyticsObj = null;
	
	public ShareDeviceUtils()
	{
		this.reloadPlayIds();
	}
	
	static private ShareDeviceUtils mInstance = null;
	/**
	 * Creates the instance on first call, then fills the static context and activity only if they
	 * are still null, so calls after the first do not replace them.
	 */
	public static ShareDeviceUtils getInstance() {
		if(mInstance == null)
		{
			mInstance = new ShareDeviceUtils();
		}
		if (mContext == null) {
			mContext = ContextUtil.getApplicationContext();
		}
		if(mActivity == null)
		{
			mActivity = ActivityUtil.getInstance().getCurrentActivity();
		}
		return mInstance;
	}
	
	/**
	 * Builds the id once and caches it twice: in the field, and in the activity's private
	 * preferences, so a later run reads back the same value instead of rebuilding it. The stored
	 * id is md5 of the device id, or the Wi-Fi MAC with colons removed, or a fixed fallback; then
	 * the Android id or "none"; then the advertising id or "none".
	 */
	public String GetDeviceUniqueIdentifier() {
		Activity activity = mActivity;
		if(deviceUniqueIdentifier != null && !deviceUniqueIdentifier.isEmpty()){
			return deviceUniqueIdentifier;
		}
		SharedPreferences preference = null;
		try{
			// Preferences are per activity, so a different activity sees a different store and
			// builds the id again.
			preference = activity.getPreferences(Context.MODE_PRIVATE);
			String copy = preference.getString("Muf_DeviceUniqueIdentifier", "");
			if(copy != null && !copy.isEmpty()){
				deviceUniqueIdentifier = copy;
				return deviceUniqueIdentifier;
			}
		}catch(Throwable e){
		}
		
		String theIMEI = Util.getDeviceId(activity);
		if (theIMEI == null || theIMEI.isEmpty()) {
			theIMEI = null;
		}
		// No device id available: fall back to the Wi-Fi MAC address
		if (theIMEI == null) {
			BufferedReader br_mac = null;
			try {
				StringBuilder mac = new StringBuilder(1000);
				br_mac = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"), 1024);
				char[] buffer = new char[1024];
				int num = 0;
				while ((num = br_mac.read(buffer)) != -1) {
					mac.append(String.valueOf(buffer, 0, num));
				}
				theIMEI = mac.toString();
				theIMEI = theIMEI.replace(":", "");
			} catch (Throwable e1) {
			}
			if (br_mac != null) {
				try {
					br_mac.close();
				} catch (Throwable e2) {
				}
			}
			if (theIMEI == null || theIMEI.isEmpty()) {
				theIMEI = "00000000000000000000000000000000";
			}
		}
		
		String md5IMEI = Util.md5(theIMEI);
		
		String theAndroidID = AndroidIdUtil.getAndroidId(activity);
		if (theAndroidID == null || theAndroidID.isEmpty()) {
			theAndroidID = "none";
		}

		// Advertising id is looked up by reflection so Play Services stays optional
		String gpsAid = null;
    	try {
    		Class<?> idProviderClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
    		if (idProviderClass != null) {
    			Method getAdvertisingIdInfo = idProviderClass.getMethod("getAdvertisingIdInfo", Context.class);
    			if (getAdvertisingIdInfo != null) {
    				Object advertisingInfo = getAdvertisingIdInfo.invoke(null, activity);
    				if (advertisingInfo != null) {
        				Method getId = advertisingInfo.getClass().getMethod("getId");
        				if (getId != null) {
        					gpsAid = getId.invoke(advertisingInfo).toString();
        					if(gpsAid != null && !gpsAid.isEmpty()){
        						// Saves the advertising id under the key GetGPSAdId reads, so that
        						// getter can return it before the background lookup finishes.
        						SharedPreferences.Editor editor = preference.edit();
        						editor.putString("GPSAdId", gpsAid);
        						editor.apply();
        					}
        				}
    				}
    			}
    		}
    	} catch (Throwable e) {
    	}
    	
    	if (gpsAid == null || gpsAid.isEmpty()) {
    		gpsAid = "none";
    	}
		
		deviceUniqueIdentifier = md5IMEI + theAndroidID + gpsAid;
		
		try{
			SharedPreferences.Editor editor = preference.edit();
			editor.putString("Muf_DeviceUniqueIdentifier", deviceUniqueIdentifier);
			editor.apply();
		}catch(Throwable e){
		}
		
		return deviceUniqueIdentifier;
	}
	
	public String GetAppName(){
		if(TextUtils.isEmpty(appName)){
			try {
				int AppNameID = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).applicationInfo.labelRes;
				appName = mContext.getResources().getString(AppNameID);
			} catch (Exception ex) {
				if(mDebug) {
					Log.e(TAG, "GetAppName, Exception: " + ex);
				}
			}
		}
		return appName;
	}
	
	public String GetVersionCode(){
		if(TextUtils.isEmpty(versionCode))
		{
			try {
				versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
			} catch (Exception ex) {
				if(mDebug) {
					Log.e(TAG, "GetVersionCode, Exception: " + ex);
				}
			}
		}
		return versionCode;
	}
	
	/**
	 * Result is the Android id followed by the advertising id; if the advertising id is still
	 * empty, the Android id alone is returned and nothing is cached, so a later call can add the
	 * advertising id.
	 */
	public String GetDeviceId() {
		if(TextUtils.isEmpty(deviceId))
		{
			// Cached only once the ad id has been read; until then the Android id alone.
			String gpsAdId = GetGPSAdId();
			if (TextUtils.isEmpty(gpsAdId)) {
				return GetAndroidId();
			}
			deviceId = GetAndroidId() + gpsAdId;
		}
		return deviceId;
	}
	
	public String GetGPSAdId() {
		// Prefers the value set by the reloadPlayIds thread; otherwise falls back to the copy that
		// GetDeviceUniqueIdentifier saved. It returns null if neither is available yet.
		if(playAdId != null && !playAdId.isEmpty()){
			return playAdId;
		}else{
			try{
				SharedPreferences preference = mActivity.getPreferences(Context.MODE_PRIVATE);
				String copy = preference.getString("GPSAdId", "");
				if(copy != null && !copy.isEmpty()){
					playAdId = copy;
				}
			}catch(Throwable e){
			}
		}
		return playAdId;
	}
	
	public String GetAndroidId() {
		if(TextUtils.isEmpty(androidId))
		{
			androidId = Util.getAndroidId(mContext);
		}
		return androidId;
	}
	
	public String GetMacMD5() {
		if(TextUtils.isEmpty(macMd5))
		{
			macMd5 = Util.md5(Util.getMacAddress(mContext).replaceAll(":",""));
		}
		return macMd5;
	}
	
	public String GetIdfa() {
		return idfa;
	}
	
	public String GetIdfv() {
		return idfv;
	}
	
	public String GetCountry() {
		if(TextUtils.isEmpty(country))
		{
			try {
				country  = Locale.getDefault().getCountry();
			} catch (Exception ex) {
				if(mDebug) {
					Log.e(TAG, "GetCountry, Exception: " + ex);
				}
			}
		}
		return country;
	}
	
	public String GetLanguage() {
		if(TextUtils.isEmpty(language))
		{
			try {
				language = Locale.getDefault().getLanguage();
			} catch (Exception ex) {
				if(mDebug) {
					Log.e(TAG, "GetLanguage, Exception: " + ex);
				}
			}
		}
		return language;
	}
	
	public String GetDeviceName() {
		if(TextUtils.isEmpty(deviceName))
		{
			try {
				deviceName = android.os.Build.MODEL;
			} catch (Exception ex) {
				if(mDebug) {
					Log.e(TAG, "GetDeviceName, Exception: " + ex);
				}
			}
		}
		return deviceName;
	}
	
	/**
	 * Small and normal screens count as phone, large and xlarge as tablet; any other size bucket,
	 * including undefined, reports the manufacturer string instead.
	 */
	public String GetDeviceType() {
		if(TextUtils.isEmpty(deviceType))
		{
			try {
				int layScreen = mContext.getResources().getConfiguration().screenLayout;
				switch (layScreen & Configuration.SCREENLAYOUT_SIZE_MASK)
				{
					case Configuration.SCREENLAYOUT_SIZE_SMALL:
					case Configuration.SCREENLAYOUT_SIZE_NORMAL:
						deviceType = "phone";
						break;
					case Configuration.SCREENLAYOUT_SIZE_LARGE:
					case Configuration.SCREENLAYOUT_SIZE_XLARGE:
						deviceType = "tablet";
						break;
					default:
						deviceType = android.os.Build.MANUFACTURER;
				}
			} catch (Exception ex) {
				if(mDebug) {
					Log.e(TAG, "GetDeviceType, Exception: " + ex);
				}
			}
		}
		return deviceType;
	}
	
	public String GetOsVersion() {
		if(TextUtils.isEmpty(osVersion))
		{
			osVersion = android.os.Build.VERSION.RELEASE;
		}
		return osVersion;
	}
	
	public String GetCpuType() {
		if(TextUtils.isEmpty(cpuType))
		{
			// The first supported ABI wins; the single legacy ABI is used only when that list is
			// null or empty.
			String[] abis = Util.getSupportedAbis();
			if (abis == null || abis.length == 0) {
				cpuType = Util.getCpuAbi();
			} else {
				cpuType = abis[0];
			}
		}
		return cpuType;
	}
	
	public String GetEventTime() {
		// Not cached: each call gives whole seconds since the epoch, for example 1234567 ms
		// becomes "1234".
		eventTime = String.valueOf(System.currentTimeMillis()/1000);
		return eventTime;
	}
	
	/**
	 * Recomputed on every call; if reading memory fails, the last stored value is returned, which
	 * is 0 before any success.
	 */
	public float GetSystemMemory() {
		try {
			android.app.ActivityManager.MemoryInfo memInfo = Util.GetMemoryInfo(mActivity);
			float cpuBURatio = MB;
			systemMemory = Math.round(memInfo.totalMem * cpuBURatio);
		} catch (Exception ex) {
			if(mDebug) {
				Log.e(TAG, "GetSystemMemory, Exception: " + ex);
			}
		}
		return systemMemory;
	}
	
	@SuppressLint("NewApi")
	public String GetSystemDisk() {
		try {
			StatFs statFs = new StatFs(Environment.getDataDirectory()
					.getPath());
			long TotalBytes;
			// From API 18 the byte total is read directly; before that it is block count times
			// block size, for example 262144 blocks of 4096 bytes is 1073741824 bytes, reported as
			// "1024".
			if (Build.VERSION.SDK_INT >= 18) {
				TotalBytes = statFs.getTotalBytes();
			} else {
				long BlockSize = statFs.getBlockSize();
				TotalBytes = statFs.getBlockCount() * BlockSize;
			}
			
			systemDisk = ""
					+ Math.round(TotalBytes * MB);
		} catch (Exception ex) {
			if(mDebug) {
				Log.e(TAG, "GetSystemDisk, Exception: " + ex);
			}
		}
		return systemDisk;
	}
	
	public float GetAvailableMemory() {
		try {
			android.app.ActivityManager.MemoryInfo memInfo = Util.GetMemoryInfo(mActivity);
			float cpuBURatio = MB;
			availableMemory = Math.round(memInfo.availMem * cpuBURatio);
		} catch (Exception ex) {
			if(mDebug) {
				Log.e(TAG, "GetAvailableMemory, Exception: " + ex);
			}
		}
		return availableMemory;
	}
	
	@SuppressLint("NewApi")
	public String GetAvailableDisk() {
		try {
			StatFs statFs = new StatFs(Environment.getDataDirectory()
					.getPath());
			long AvailBytes;
			if (Build.VERSION.SDK_INT >= 18) {
				AvailBytes = statFs.getAvailableBytes();
			} else {
				long BlockSize = statFs.getBlockSize();
				AvailBytes = statFs.getAvailableBlocks() * BlockSize;
			}
			
			availableDisk = ""
					+ Math.round(AvailBytes * MB);
		} catch (Exception ex) {
			if(mDebug) {
				Log.e(TAG, "GetAvailableDisk, Exception: " + ex);
			}
		}
		return availableDisk;
	}
	
	/**
	 * Like the three getters below, this asks the analytics bridge once; any non-empty answer is
	 * cached, including the text "null" that String.valueOf makes from a null result.
	 */
	public String GetNetworkName() {
		if(TextUtils.isEmpty(networkName))
		{
			networkName = GetAnalyticsValue("network");
		}
		return networkName;
	}
	
	public String GetCampaignName() {
		if(TextUtils.isEmpty(campaignName))
		{
			campaignName = GetAnalyticsValue("campaign");
		}
		return campaignName;
	}
	
	public String GetAdGroupName() {
		if(TextUtils.isEmpty(adGroupName))
		{
			adGroupName = GetAnalyticsValue("adgroup");
		}
		return adGroupName;
	}
	
	public String GetCreativeName() {
		if(TextUtils.isEmpty(creativeName))
		{
			creativeName = GetAnalyticsValue("creative");
		}
		return creativeName;
	}

	private static final String ADJUSTCLASS = "com.weltara.sdk.analytics.adjust.ShareAdjust";
	private static final String APPSFLYERCLASS = "com.weltara.sdk.analytics.appsflyer.ShareAppsflyer";
	/**
	 * Tries the first bridge class, then the second only if the first throws. It prefers the
	 * static getInstance result and creates a new instance only when that result is null. Once an
	 * object is found it is kept; if neither class loads, every later call tries again.
	 */
	private Object GetAnalyticsObj() {
		if (analyticsObj == null) {
			try {
				Class<?> clazzAdjust = Class.forName(ADJUSTCLASS);
				Method methodGetInstance = clazzAdjust.getDeclaredMethod("getInstance");
				if(methodGetInstance != null) {
					// getInstance is static, so the receiver passed to invoke is ignored.
					analyticsObj = methodGetInstance.invoke(clazzAdjust);
				}
				if(analyticsObj == null) {
					analyticsObj = clazzAdjust.newInstance();
				}
				// GetAnalyticsValue needs this name to find
				// GetReportData, so without it the result stays "".
				analyticsClazz = clazzAdjust.getName();
			} catch (Exception e1) {
				try {
					Class<?> clazzAppsflyer = Class.forName(APPSFLYERCLASS);
					Method methodGetInstance = clazzAppsflyer.getDeclaredMethod("getInstance");
					if(methodGetInstance != null) {
						analyticsObj = methodGetInstance.invoke(clazzAppsflyer);
					}
					if(analyticsObj == null) {
						analyticsObj = clazzAppsflyer.newInstance();
					}
					analyticsClazz = clazzAppsflyer.getName();
				} catch (Exception e2) {
				}
			}
		}
		return analyticsObj;
	}

	/**
	 * Calls GetReportData(String) on the bridge object by reflection and returns "" when no bridge
	 * is loaded or the call throws.
	 */
	private String GetAnalyticsValue(String name) {
		String value = "";
		Object obj = GetAnalyticsObj();
		if(obj != null)
		{
			try {
				if(!TextUtils.isEmpty(analyticsClazz)) {
					Class<?> clazz = Class.forName(analyticsClazz);
					Method methodGetData = clazz.getMethod("GetReportData", new Class[] { String.class });
					if(methodGetData != null)
					{
						value = String.valueOf(methodGetData.invoke(obj, name));
					}
				}
			} catch (Exception e) {
				if(mDebug) {
					Log.e(TAG, "GetAnalyticsValue, Exception: " + e);
				}
			}
		}

        return value;
	}
	
    public String GetUUID() {
    	try {
    		// A fresh random id on every call; nothing is cached.
    		return UUID.randomUUID().toString();
    	} catch (Exception e) {
    		if(mDebug) {
                Log.e(TAG, "GetUUID, Exception: " + e);
    		}
    		return "";
    	}
    }
    
    /**
     * Runs on a new thread, so callers get no result right away; the getters see the fields once
     * it finishes. Each of the two loops makes up to three rounds.
     */
    void reloadPlayIds() {
    	new Thread(new Runnable() {		
			@Override
			public void run() {
				playAdIdSource = null;
				// Each round tries the Play Services client first and then the library fallback;
				// the loop stops at the first non-null id.
				for (int i = 0; i < 3; i++ ) {
					try {
						GooglePlayServicesClient.GooglePlayServicesInfo googlePlayServicesInfo = null;
						googlePlayServicesInfo = GooglePlayServicesClient.getGooglePlayServicesInfo(mContext);
						playAdId = googlePlayServicesInfo.getGpsAdid();
						if (playAdId != null) {
							playAdIdSource = "service";
							break;
						}
					} catch (Exception e) {
						if(mDebug) {
							Log.e(TAG, "reloadPlayIds, Exception: " + e);
						}
					}
					playAdId = Util.getPlayAdId(mContext);
					if (playAdId != null) {
						playAdIdSource = "library";
						break;
					}
				}
				// Same retry pattern for the tracking flag; it stops as soon as either source
				// gives a non-null Boolean.
				for (int i = 0; i < 3; i++ ) {
					try {
						GooglePlayServicesClient.GooglePlayServicesInfo googlePlayServicesInfo = null;
						googlePlayServicesInfo = GooglePlayServicesClient.getGooglePlayServicesInfo(mContext);
						isTrackingEnabled = googlePlayServicesInfo.isTrackingEnabled();
						if (isTrackingEnabled != null) {
							break;
						}
					} catch (Exception e) {
						if(mDebug) {
							Log.e(TAG, "reloadPlayIds, Exception: " + e);
						}
					}
					isTrackingEnabled = Util.isPlayTrackingEnabled(mContext);
					if (isTrackingEnabled != null) {
						break;
					}
				}
			}
		}).start();
    }
    
	/**
	 * Matches the osName field's value but returns the literal directly.
	 */
	public String GetOsName(){
		return "android";
	}
	
	public String GetOsType(){
		return "2";
	}
}
