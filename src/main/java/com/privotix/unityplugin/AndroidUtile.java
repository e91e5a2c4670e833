/*
 * Bridges a Unity game to Android: static methods called from the engine read device facts
 * (memory, CPU, disk, screen, battery, audio, locale, build), change volume, copy text, start
 * intents, save media into the gallery, and run HTTP or shell work. Queries return their value
 * directly and fall back to fixed defaults when a call throws. Slower or event-driven work (HTTP
 * checks, shell commands, battery changes, package sizes) reports later through
 * UnityPlayer.UnitySendMessage to a named game object and method. Shared static state includes a
 * lazily built battery IntentFilter, the last reported battery status and level, a client and a
 * server local socket, and the list of registered network callbacks. Error and debug logging goes
 * through Utile and runs only when Utile.isDebug() is true.
 */
package com.privotix.unityplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.weltara.sdk.Utile;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

/**
 * Lint's API-level checks are silenced for the whole class, so each call to a newer platform API
 * has to stay behind its own Build.VERSION.SDK_INT test, as the methods below do.
 */
@SuppressLint({ "InlinedApi", "NewApi" })
public class AndroidUtile {

	// Log tag for every message here, and the prefix of the worker thread names, such as
	// AndroidUtile-HttpVerify.
	private static final String TAG = "AndroidUtile";
	
	/**
	 * public methods
	 */
	// 设置调试是否开启
	public static void SetDebug(boolean isdebug){
		// Sets the flag that Utile.isDebug() returns, which gates every log line written by this
		// class.
		Utile.SetDebug(isdebug);
	}
	
	public static long GetTelPhoneDevice(Activity mainActvity) {
		/**
		 * 获取设备可用内存(单位字节Byte)
		 */
		ActivityManager.MemoryInfo mi = Utile.GetMemoryInfo(mainActvity);
		// Returns bytes available to the system, not megabytes; GetFreeMemory reads the same
		// MemoryInfo and scales it.
		return mi.availMem;
	}

	// Reads cpu0's maximum frequency from sysfs in the kernel's kHz units; 1600000 is returned
	// when the file is missing, unreadable or not a number.
	public static int getMaxCpuFreq() {
		int result = 1600000;
		BufferedReader localBufferedReader = null;
		FileReader fr = null;
		try {
			 fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
			localBufferedReader = new BufferedReader(fr);
			// readLine() returns null on an empty file, so trim() throws a NullPointerException
			// that the Throwable branch catches, leaving the default.
			result = Integer.parseInt(localBufferedReader.readLine().trim());
		} catch (FileNotFoundException localFileNotFoundException) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG,
						"getMaxCpuFreq, FileNotFoundException: " + localFileNotFoundException.toString());
			}
		} catch (IOException localIOException) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG,
						"getMaxCpuFreq, IOException: " + localIOException.toString());
			}
		} catch (Throwable localThrowable) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG,
						"getMaxCpuFreq, Throwable: " + localThrowable.toString());
			}
		}

		// close resources
		if (null != localBufferedReader) {
			try {
				localBufferedReader.close();
			} catch (Throwable th) {
			}
		}

		if (null != fr) {
			try {
				fr.close();
			} catch (Throwable th) {
			}
		}

		return result;
	}

	public static long GetFreeMemory(Activity mainActvity) {
		/**
		 * 获取可用内存,返回数据以MB为单位
		 */
		ActivityManager.MemoryInfo mi = Utile.GetMemoryInfo(mainActvity);
		// The factor is 1/1048576, turning bytes into MB: 3221225472 bytes × 2^-20 = 3072. The
		// long is widened to float first, so only about seven significant digits survive before
		// rounding.
		return Math.round(mi.availMem * 9.5367431640625E-7F);
	}

	/**
	 * 获取设备总内存大小
	 * 
	 * @param context
	 * @return total memory size in MB, or -1 below API 16
	 */
	public static long GetTotalMemory(Activity context) {
		ActivityManager.MemoryInfo mem = Utile.GetMemoryInfo(context);
		// MemoryInfo.totalMem exists only from API 16, hence -1 below it.
		if (Build.VERSION.SDK_INT >= 16) {
			return Math.round(mem.totalMem * 9.5367431640625E-7F);
		}
		return -1;
	}

	public static String getCurrentLanguage() {
		try {
			// Two-letter language code of the default locale, such as "en"; the empty string is
			// only the fallback.
			return Locale.getDefault().getLanguage();
		} catch (Throwable t) {
			return "";
		}
	}

	public static String getCountry() {
		try {
			// Country code of the default locale, such as "US", or an empty string when the locale
			// names no country.
			return Locale.getDefault().getCountry();
		} catch (Throwable t) {
			return "";
		}
	}

	 @SuppressLint("InlinedApi")
	public static void ExitGame(Activity mainActivity) {
		// Utile.onExit runs first; the two SendTag2Activity calls then pass 6000 to
		// MobaGameUnityActivity and 600 to MobaGameMainActivityWithExtractor. Both share one try,
		// so if the first throws the second is skipped.
		Utile.onExit(mainActivity);
		try{
			MobaGameMainActivity.SendTag2Activity(mainActivity, 6000,
					MobaGameUnityActivity.class);
			MobaGameMainActivity.SendTag2Activity(mainActivity, 600,
					MobaGameMainActivityWithExtractor.class);
		} catch(Throwable t) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "ExitGame, Exception: " + t.toString());
			}
		}
	}

	public static void ReStart(Activity mainActivity, int DelayTime) {
		try {
			// Passes 3000 to MobaGameUnityActivity through SendTag2Activity; a failure is only
			// logged.
			MobaGameMainActivity.SendTag2Activity(mainActivity, 3000,
					MobaGameUnityActivity.class);
		} catch(Throwable t) {
			if (Utile.isDebug()) {
				if (Utile.isDebug()) {
					Utile.LogError(TAG, "ReStart, Exception: " + t.toString());
				}
			}
		}
	}

	// The flag lives in FabricEnabled.dat under GetSDPath(); it is on only when the first eight
	// bytes decode through Utile.byteArrayToLong to 1. A missing file throws in FileInputStream,
	// is swallowed, and reads as false.
	public static boolean IsFabricEnabled(Activity mainActvity) {
		boolean result = false;
		FileInputStream fi = null;
		try {
			String fileName = GetSDPath() + File.separator + "FabricEnabled.dat";
			fi = new FileInputStream(fileName);
			byte[] myByte = new byte[8];
			// A single read() may fill fewer than eight bytes; the rest of the buffer stays zero.
			fi.read(myByte, 0, myByte.length);
			long fabricEnabled = Utile.byteArrayToLong(myByte);
			if (fabricEnabled == 1) {
				result = true;
			}
		} catch (Throwable t) {
		}

		if (null != fi) {
			try {
				fi.close();
			} catch (Throwable th) {
			}
		}

		return result;
	}

	public static void SetFabricEnabled(Activity mainActvity, boolean enabled) {
		// Enabling writes the eight bytes Utile.longToByteArray(1L) gives, which IsFabricEnabled
		// decodes back to 1; disabling deletes the file, which IsFabricEnabled then reports as
		// false.
		if (enabled) {
			FileOutputStream fo = null;
			try {
				// write
				byte[] fabricEnabledBuf = Utile.longToByteArray(1L);
				String fileName = GetSDPath() + File.separator + "FabricEnabled.dat";
				fo = new FileOutputStream(fileName);
				fo.write(fabricEnabledBuf, 0, fabricEnabledBuf.length);
				fo.flush();
			} catch (Throwable t) {
				// ignore
			}

			if (null != fo) {
				try {
					fo.close();
				} catch (Throwable th) {
				}
			}
		} else {
			new File(GetSDPath() + File.separator + "FabricEnabled.dat").delete();
		}
	}

	public static long GetFreeDiskSpace() {
		long result = 0;
		try {
			// Measures the filesystem holding the data directory, in MB; 1024 is returned if
			// anything throws.
			StatFs data = new StatFs(Environment.getDataDirectory().getPath());
			// getAvailableBytes needs API 18; older systems multiply the available block count by
			// the block size from the deprecated int getters.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				long availableBytes = 0;
				availableBytes = data.getAvailableBytes();
				result = Math.round(availableBytes * 9.5367431640625E-7F);
			} else {
				long availableBlocks = 0;
				long blockSize = 0;
				blockSize = data.getBlockSize();
				availableBlocks = data.getAvailableBlocks();
				// Both operands are long, so the product can't overflow int before scaling:
				// 1000000 blocks × 4096 bytes = 4096000000 bytes, about 3906 MB.
				result = Math.round(availableBlocks * blockSize * 9.5367431640625E-7F);
			}
		} catch (Throwable t) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, ", GetFreeDiskSpace, Throwable: " + t.toString());
			}
			result = 1024;
		}
		return result;
	}

	public static long GetTotalDiskSpace() {
		long result = 0;
		try {
			// Same scheme as GetFreeDiskSpace but for the filesystem's total size; 1024 is again
			// the failure value.
			StatFs data = new StatFs(Environment.getDataDirectory().getPath());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				long totalBytes = 0;
				totalBytes = data.getTotalBytes();
				result = Math.round(totalBytes * 9.5367431640625E-7F);
			} else {
				long totalBlocks = 0;
				long blockSize = 0;
				totalBlocks = data.getBlockCount();
				blockSize = data.getBlockSize();
				result = Math.round(totalBlocks * blockSize * 9.5367431640625E-7F);
			}
		} catch (Throwable t) {
			result = 1024;
			if (Utile.isDebug()) {
				Utile.LogError(TAG, ", GetTotalDiskSpace, Throwable: " + t.toString());
			}
		}
		return result;
	}

	public static int GetScreenWidth(Context context) {
		int result = 0;
		try {
			// Pixel width of the default display; 0 is returned when the window service or display
			// can't be read.
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			@SuppressWarnings("deprecation")
			Display screenSize = windowManager.getDefaultDisplay();

			result = screenSize.getWidth();
			// From API 19 getRealSize gives the whole panel including the status and navigation
			// bars; API 13 to 18 use getSize, which leaves out the area of those bars; older
			// systems use the deprecated getWidth.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Point s = new Point();
				screenSize.getRealSize(s);
				result = s.x;
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				Point s = new Point();
				screenSize.getSize(s);
				result = s.x;
			} else {
				result = screenSize.getWidth();
			}
		} catch (Throwable t) {
			result = 0;
			if (Utile.isDebug()) {
				Utile.LogError(TAG, ", GetScreenWidth, Throwable: " + t.toString());
			}
		}
		return result;
	}

	public static int GetScreenHeight(Context context) {
		int result = 0;
		try {
			// Height counterpart of GetScreenWidth with the same API branches, so on API 19 and up
			// the bars are included; 0 on failure. Both values follow the current rotation, so
			// width and height swap in landscape.
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			@SuppressWarnings("deprecation")
			Display screenSize = windowManager.getDefaultDisplay();

			result = screenSize.getHeight();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Point s = new Point();
				screenSize.getRealSize(s);
				result = s.y;
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				Point s = new Point();
				screenSize.getSize(s);
				result = s.y;
			} else {
				result = screenSize.getHeight();
			}
		} catch (Throwable t) {
			result = 0;
			if (Utile.isDebug()) {
				Utile.LogError(TAG, ", GetScreenHeight, Throwable: " + t.toString());
			}
		}
		return result;
	}

	public static int GetStatusBarHeight(Context context) {
		try {
			// Looks up the framework's status_bar_height dimension by name; getIdentifier returns
			// 0 when no such resource exists, and the method then returns 0.
			int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				return context.getResources().getDimensionPixelSize(resourceId);
			}
		} catch (Throwable t) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, ", GetStatusBarHeight, error: " + t.toString());
			}
		}
		return 0;
	}

	public static float GetScreenDensity(Context context) {
		try {
			// Scale factor from dp to px, e.g. 3.0 on a 480 dpi screen; 0 is returned when it
			// can't be read or is not positive.
			float density = context.getResources().getDisplayMetrics().density;
			if (density > 0) {
				return density;
			}
		} catch (Throwable t) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, ", GetScreenDensity, error: " + t.toString());
			}
		}
		return 0;
	}

	public static void sendEmail(String email, String message, Activity mainActivity) {
		try {
			// A mailto: Uri with ACTION_SENDTO offers only mail apps; the address is joined as
			// given, so it must already be a valid address. With no mail app startActivity throws
			// and the failure is only logged.
			Uri uri = Uri.parse("mailto:" + email);
			Intent send = new Intent(Intent.ACTION_SENDTO, uri);
			send.putExtra(Intent.EXTRA_TEXT, message);
			mainActivity.startActivity(send);
		} catch (Throwable t) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "sendEmail, error: " + t.toString());
			}
		}
	}

	public static void OpenBrowser(Activity mainActivity, String url, String packageName, String activityClass) {
		try {
			// The intent names an explicit component, so only that package's activity opens the
			// URL; if it isn't installed startActivity throws ActivityNotFoundException, which is
			// caught and logged.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent("android.intent.action.VIEW", uri);
			intent.setClassName(packageName, activityClass);
			mainActivity.startActivity(intent);
		} catch (Throwable t) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "OpenBrowser, error: " + t.toString());
			}
		}
	}

	public static void CopyTextToClipboard(final Activity activity, final String copyText) {
		// with clipboard in UI thread
		try {
			// Clipboard access is posted to the UI thread, so the method returns before the text
			// is set; the catch here covers only the posting, since anything run() throws happens
			// later on that thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				 
				public void run() {
					ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
					// "data" is the clip's label; apps reading the clipboard get copyText as plain
					// text.
					ClipData mClipData = ClipData.newPlainText("data", copyText);
					cm.setPrimaryClip(mClipData);
				}
			});
		} catch (Throwable t) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "CopyTextToClipboard, error: " + t.toString());
			}
		}
	}

	public static int GetGooglePlayServicesVersionCode(Activity mainActvity) {
		int result = 0;
		try {
			String googlePlayPackageName = "com.google.android.gms";
			// versionCode of the installed Google Play services package; getPackageInfo throws
			// NameNotFoundException when it is absent, which gives 0.
			PackageInfo info = mainActvity.getPackageManager().getPackageInfo(googlePlayPackageName, 0);
			result = info.versionCode;
		} catch (Throwable t) {
			result = 0;
			if (Utile.isDebug()) {
				Utile.LogError(TAG, ", GetGooglePlayServicesVersionCode, error: " + t.toString());
			}
		}
		return result;
	}

	public static String getAndroidVersion() {
		try {
			// User-visible release string such as "13"; getAndroidBuildVersion below returns
			// Build.ID instead.
			return Build.VERSION.RELEASE;
		} catch (Throwable t) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, ", getAndroidVersion, error: " + t.toString());
			}
		}
		return "";
	}

	public static String getAndroidBuildVersion() {
		try {
			return Build.ID;
		} catch (Throwable t) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, ", getAndroidVersion, error: " + t.toString());
			}
		}
		return "";
	}

	public static String GetAPKVersionName(Activity mainActvity) {
		try {
			// versionName from this app's own manifest; it can be null when the manifest sets
			// none, and only NameNotFoundException falls back to the empty string.
			PackageInfo info = mainActvity.getPackageManager().getPackageInfo(mainActvity.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return "";

	}

	/**
	 * 获取版本号
	 */
	public static int GetAPKVersionCode(Activity mainActvity) {
		try {
			// Same lookup as GetAPKVersionName, returning the integer versionCode, or 0 when the
			// lookup fails.
			PackageInfo info = mainActvity.getPackageManager().getPackageInfo(mainActvity.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 获取Android版本号
	 */
	public static int getAndroidVersionCode() {
		try {
			// API level as an int, e.g. 33; the 0 fallback is reached only if reading the constant
			// throws.
			return Build.VERSION.SDK_INT;
		} catch (Throwable t) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, ", getAndroidVersionCode, error: " + t.toString());
			}
		}
		return 0;
	}

	/**
	 * 音量控制
	 */
	@SuppressWarnings("deprecation")
	 
	public static void ChangeSoundVolume(Activity mainActivity, int volumeType, int volumePercent) {
		// volumePercent is clamped to 0–100 before scaling, so 130 becomes 100 and -5 becomes 0.
		int amVolumeType = AudioManager.STREAM_MUSIC;
		float amVolume = 0;
		if (volumePercent < 0)
			volumePercent = 0;
		if (volumePercent > 100)
			volumePercent = 100;
		try {
			AudioManager audioManager = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);
			// volumeType picks the stream: 1 voice call, 2 system, 3 ring, 4 music, 5 alarm; any
			// other value changes nothing.
			switch (volumeType) {
			case 1:
				amVolumeType = AudioManager.STREAM_VOICE_CALL;
				// The percent is scaled to the stream's step count and rounded half up by adding
				// 0.5 before the int cast: max 15 at 50% gives 7.5 + 0.5 = 8. FLAG_PLAY_SOUND
				// plays the feedback tone for the change.
				amVolume = (audioManager.getStreamMaxVolume(amVolumeType) * volumePercent / 100.0f) + 0.5f;
				audioManager.setStreamVolume(amVolumeType, (int) amVolume,
						AudioManager.FLAG_PLAY_SOUND);
				break;
			case 2:
				amVolumeType = AudioManager.STREAM_SYSTEM;
				amVolume = (audioManager.getStreamMaxVolume(amVolumeType) * volumePercent / 100.0f) + 0.5f;
				audioManager.setStreamVolume(amVolumeType, (int) amVolume, AudioManager.FLAG_PLAY_SOUND);
				break;
			case 3:
				amVolumeType = AudioManager.STREAM_RING;
				amVolume = (audioManager.getStreamMaxVolume(amVolumeType)
						* volumePercent / 100.0f) + 0.5f;
				audioManager.setStreamVolume(amVolumeType, (int) amVolume, AudioManager.FLAG_PLAY_SOUND);
				break;
			case 4:
				amVolumeType = AudioManager.STREAM_MUSIC;
				amVolume = (audioManager.getStreamMaxVolume(amVolumeType) * volumePercent / 100.0f) + 0.5f;
				audioManager.setStreamVolume(amVolumeType, (int) amVolume,
						AudioManager.FLAG_PLAY_SOUND);
				break;
			case 5:
				amVolumeType = AudioManager.STREAM_ALARM;
				amVolume = (audioManager.getStreamMaxVolume(amVolumeType) * volumePercent / 100.0f) + 0.5f;
				audioManager.setStreamVolume(amVolumeType, (int) amVolume,
						AudioManager.FLAG_PLAY_SOUND);
				break;

			default:
				break;
			}
		} catch (Throwable t) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "ChangeSoundVolume, Exception: " + t.toString());
			}
		}
	}

	/**
	 * 获得当前音量
	 */
	@SuppressWarnings("deprecation")
	 
	public static float GetSoundVolume(Activity mainActivity, int volumeType) {
		// Returns current/max for the chosen stream as a fraction from 0 to 1, not a percent: step
		// 8 of 15 gives about 0.533.
		int amVolumeType = AudioManager.STREAM_MUSIC;
		int amCurrVolume = -1;
		int amMaxVolume = 100;
		try {
			AudioManager audioManager = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);
			// Uses the same 1–5 stream codes as ChangeSoundVolume; for any other code the starting
			// values -1 and 100 remain, which gives -0.01.
			switch (volumeType) {
				case 1:
					amVolumeType = AudioManager.STREAM_VOICE_CALL;
					amCurrVolume = audioManager.getStreamVolume(amVolumeType);
					amMaxVolume = audioManager.getStreamMaxVolume(amVolumeType);
					break;
				case 2:
					amVolumeType = AudioManager.STREAM_SYSTEM;
					amCurrVolume = audioManager.getStreamVolume(amVolumeType);
					amMaxVolume = audioManager.getStreamMaxVolume(amVolumeType);
					break;
				case 3:
					amVolumeType = AudioManager.STREAM_RING;
					amCurrVolume = audioManager.getStreamVolume(amVolumeType);
					amMaxVolume = audioManager.getStreamMaxVolume(amVolumeType);
					break;
				case 4:
					amVolumeType = AudioManager.STREAM_MUSIC;
					amCurrVolume = audioManager.getStreamVolume(amVolumeType);
					amMaxVolume = audioManager.getStreamMaxVolume(amVolumeType);
					break;
				case 5:
					amVolumeType = AudioManager.STREAM_ALARM;
					amCurrVolume = audioManager.getStreamVolume(amVolumeType);
					amMaxVolume = audioManager.getStreamMaxVolume(amVolumeType);
					break;

				default:
					break;
			}
			// The check keeps a stream reporting a maximum of 0 from dividing by zero; that case
			// and any exception return 0.
			if (amMaxVolume > 0) {
				return amCurrVolume / ((float) amMaxVolume);
			}
		} catch (Throwable t) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "GetSoundVolume, Exception: " + t.toString());
			}
		}
		return 0;
	}

	public static List<TaskBean> getTask4(Activity mainActvity) {
		return new ArrayList<TaskBean>();
	}

	public static List<TaskBean> getTask5(Activity mainActvity) {
		return new ArrayList<TaskBean>();
	}

	// Returns true for user-installed apps and for system apps that have been updated; only an
	// unmodified system app gives false.
	public static boolean filterApp(ApplicationInfo info) {
		if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
			return true;
		} else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
			return true;
		}
		return false;
	}

	public static String GetCPU(Activity mainActivity) {
		return Utile.GetCPU();
	}

	public static String GetABI(Activity mainActivity) {
		return Utile.getABI();
	}

	public static float GetMemory(Activity mainActivity) {
		// Private dirty memory of this process in MB: getTotalPrivateDirty reports KB and
		// 0.0009765625 is 1/1024, so 204800 KB gives 200.0. Stays -1 if the query throws.
		float result = -1;
		try {
			int pid = android.os.Process.myPid();
			ActivityManager mActivityManager = (ActivityManager) mainActivity
					.getSystemService(Context.ACTIVITY_SERVICE);
			android.os.Debug.MemoryInfo[] memInfo = mActivityManager.getProcessMemoryInfo(new int[] { pid });
			result = ((float) (memInfo[0].getTotalPrivateDirty())) * 0.0009765625f;
		} catch (Throwable t) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "GetMemory, Exception: " + t.toString());
			}
		}
		return result;
	}
	
	public static int getNumberOfCPUCores() {
		// API 10 and below count as single-core without reading sysfs.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			return 1;
		}
		int cores = 1;
		try {
			// Counts the entries of /sys/devices/system/cpu that CPU_FILTER accepts; listFiles
			// returns null when the directory can't be listed, and the resulting
			// NullPointerException leaves cores at 1.
			cores = new File("/sys/devices/system/cpu/").listFiles(CPU_FILTER).length;
		} catch (SecurityException e) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "getNumberOfCPUCores, SecurityException: " + e.toString());
			}
		} catch (NullPointerException e) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "getNumberOfCPUCores, NullPointerException: " + e.toString());
			}
		} catch (Throwable t) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "getNumberOfCPUCores, Throwable: " + t.toString());
			}
		}
		return cores;
	}

	// Accepts names made of "cpu" followed only by digits, such as cpu0 or cpu12, and rejects
	// cpufreq or cpuidle; a bare "cpu" also passes because the loop then has no characters to
	// check.
	private static final FileFilter CPU_FILTER = new FileFilter() {
		public boolean accept(File pathname) {
			String path = pathname.getName();
			if (!path.startsWith("cpu"))
				return false;
			for (int i = 3; i < path.length(); i++) {
				if (path.charAt(i) < '0' || path.charAt(i) > '9') {
					return false;
				}
			}
			return true;
		}
	};

	// Highest cpuinfo_max_freq across cores in kHz, never below 1000000: cores at 1800000 and
	// 2400000 give 2400000, while all cores at 900000 give 1000000.
	public static int GetMaxCpusFreq() {
		int result = 1000000;
		int cores = getNumberOfCPUCores();
		int coreMaxFreq = 0;
		File fileTemp = null;
		BufferedReader localBufferedReader = null;
		FileReader fr = null;

		for (int i = 0; i < cores; ++i) {
			String freqFile = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
			fileTemp = new File(freqFile);
			// Core numbers are taken as contiguous from 0; the first missing cpuN file ends the
			// scan, so later cores are not read even if they exist.
			if (!fileTemp.exists()) {
				break;
			}

			try {
				fr = new FileReader(freqFile);
				localBufferedReader = new BufferedReader(fr);
				coreMaxFreq = Integer.parseInt(localBufferedReader.readLine().trim());
				if (coreMaxFreq > result) {
					result = coreMaxFreq;
				}
			} catch (FileNotFoundException localFileNotFoundException) {
				if (Utile.isDebug()) {
					Utile.LogError(TAG,
							"GetMaxCpusFreq, FileNotFoundException: " + localFileNotFoundException.toString());
				}
			} catch (IOException localIOException) {
				if (Utile.isDebug()) {
					Utile.LogError(TAG, "GetMaxCpusFreq, IOException: " + localIOException.toString());
				}
			} catch (Throwable localThrowable) {
				if (Utile.isDebug()) {
					Utile.LogError(TAG, "GetMaxCpusFreq, Throwable: " + localThrowable.toString());
				}
			}

			// close resources
			if (null != localBufferedReader) {
				try {
					localBufferedReader.close();
				} catch (Throwable th) {
				}
			}

			if (null != fr) {
				try {
					fr.close();
				} catch (Throwable th) {
				}
			}
		}

		return result;
	}
	
	public static void WakeLock(Context context) {
		// Delegates to Utile; UNLock below is the matching release through Utile.WakeUnLock.
		Utile.WakeLock(context);
	}

	public static void UNLock() {
		Utile.WakeUnLock();
	}

	// Built on first use and shared by the battery queries and the battery receiver registration;
	// it matches only ACTION_BATTERY_CHANGED.
	private static IntentFilter mBatteryChangedIntentFilter = null;

	public static int GetBatteryLevel(Activity mainActivity) {
		int level = 0;
		try {
			if (mBatteryChangedIntentFilter == null) {
				mBatteryChangedIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			}
			// Registering a null receiver registers nothing and returns the sticky
			// ACTION_BATTERY_CHANGED intent, so this is a one-shot read of the last battery
			// broadcast. The level is EXTRA_LEVEL as broadcast, not divided by EXTRA_SCALE; a null
			// intent throws and yields 0.
			Intent batteryIntent = mainActivity.registerReceiver(null, mBatteryChangedIntentFilter);
			level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		} catch (Throwable t) {
			level = 0;
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "GetBatteryLevel, Exception: " + t.toString());
			}
		}
		return level;
	}

	public static boolean GetBatteryChargingState(Activity mainActivity) {
		boolean result = false;
		try {
			if (mBatteryChangedIntentFilter == null) {
				mBatteryChangedIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			}
			Intent batteryIntent = mainActivity.registerReceiver(null, mBatteryChangedIntentFilter);
			// Charging and full both count as charging, so a device on the charger at 100% reports
			// true; any other status, or a failure, gives false.
			int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			result = (status == BatteryManager.BATTERY_STATUS_CHARGING
					|| status == BatteryManager.BATTERY_STATUS_FULL);
		} catch (Throwable t) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "GetBatteryChargingState, Exception: " + t.toString());
			}
		}
		return result;
	}

	// Name of the Unity object OnReceiveBatteryInfo reports to; while it is empty every battery
	// event is dropped.
	private static String mBatteryInfoGameObjectName = "";
	// Stays null until the first registration, then is kept for the life of the process.
	private static PowerConnectionReceiver mPowerConnectionReceiver = null;

	// Reused across reports; each report overwrites the same five keys before the object is
	// serialized.
	private static JSONObject mBatteryInfoJson;

	public static void OnRegiesterBatteryInfoReceiver(Context mainActvity, String gameObjectName) {
		if (Utile.isDebug()) {
			Utile.LogDebug(TAG, "OnRegiesterBatteryInfoReceiver, gameObjectName: " + gameObjectName);
		}
		try {
			// The receiver is created and registered only on the first call, so calling again with
			// another gameObjectName just redirects reports without a second registration.
			if (mPowerConnectionReceiver == null) {
				mPowerConnectionReceiver = new PowerConnectionReceiver();

				if (mBatteryChangedIntentFilter == null) {
					mBatteryChangedIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
				}

				mainActvity.registerReceiver(mPowerConnectionReceiver, mBatteryChangedIntentFilter);

			}
			AndroidUtile.mBatteryInfoGameObjectName = gameObjectName;
		} catch (Throwable t) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "OnRegiesterBatteryInfoReceiver, Exception: " + t.toString());
			}
		}
	}

	// Last reported level and status. Their starting values make the first event report: status
	// UNKNOWN meets the first test below and level 100 meets the second.
	private static int tempBatteryLevel = 100;
	private static int tempBatteryStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;

	public static void OnReceiveBatteryInfo(Context mainActvity, Intent intent) {
		if (mBatteryInfoGameObjectName == null || mBatteryInfoGameObjectName.isEmpty()) {
			if (Utile.isDebug()) {
				Utile.LogWarn(TAG, "OnReceiveBatteryInfo, gameObjectName is null or empty");
			}
			return;
		}
		boolean needReport = false;
		try {
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			// A report is due when the status differs from the last reported one; the first event
			// always reports because the stored status is still UNKNOWN.
			if (tempBatteryStatus == BatteryManager.BATTERY_STATUS_UNKNOWN) {
				needReport = true;
				tempBatteryStatus = status;
			} else {
				if (tempBatteryStatus != status) {
					needReport = true;
					tempBatteryStatus = status;
				}
			}

			// The level reports on a move of 5 or more from the last reported value: 57 then 53 is
			// skipped, but 52 reports and is stored. Landing on 20 or 21 reports on any change,
			// e.g. 23 to 21. While the stored level is 100, every event reports.
			if (tempBatteryLevel == 100 || Math.abs(tempBatteryLevel - level) >= 5) {
				needReport = true;
				tempBatteryLevel = level;
			} else {
				if (level == 20 || level == 21) {
					if (tempBatteryLevel != level) {
						needReport = true;
						tempBatteryLevel = level;
					}
				}
			}
			if (needReport) {
				try {
					if (mBatteryInfoJson == null) {
						mBatteryInfoJson = new JSONObject();
					}
					// All values are sent as strings, e.g.
					// {"status":"2","level":"52","scale":"100","health":"2","plugged":"1"}; if a
					// put fails, the keys set before it are still sent.
					mBatteryInfoJson.put("status", String.valueOf(status));
					mBatteryInfoJson.put("level", String.valueOf(level));

					int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
					int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
					int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
					mBatteryInfoJson.put("scale", String.valueOf(scale));
					mBatteryInfoJson.put("health", String.valueOf(health));
					mBatteryInfoJson.put("plugged", String.valueOf(plugged));
				} catch (Throwable e) {
					if (Utile.isDebug()) {
						Utile.LogError(TAG, "OnReceiveBatteryInfo, Exception: " + e.toString());
					}
				}

				String jsonString = null;
				if (mBatteryInfoJson != null) {
					jsonString = mBatteryInfoJson.toString();
				}
				if (jsonString == null) {
					jsonString = "";
				}
				// Unity's OnReceiveBatteryInfo method on the stored object receives the JSON text;
				// nothing is sent when neither status nor level called for a report.
				UnityPlayer.UnitySendMessage(mBatteryInfoGameObjectName, "OnReceiveBatteryInfo", jsonString);
			}

		} catch (Throwable t) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "OnReceiveBatteryInfo, Exception: " + t.toString());
			}
		}
	}

	public static String GetDataPath() {
		return Utile.GetDataPath();
	}

	public static String GetDataAbsolutePath() {
		return Utile.GetDataAbsolutePath();
	}

	public static String GetSDPath() {
		return Utile.GetSDPath();
	}

	public static String GetSDAbsolutePath() {
		return Utile.GetSDAbsolutePath();
	}

	// Describes the data filesystem as pipe-separated key:value pairs, e.g.
	// state:|path:/data|absolutePath:/data|availableBytes:123|totalBytes:456, where state is never
	// set and stays empty. On failure the text is state:|throwable: followed by the exception.
	@SuppressWarnings("deprecation")
	public static String GetDataStatFs() {
		String state = "";
		String path = "";
		String absolutePath = "";
		long availableBytes = 0;
		long totalBytes = 0;
		String throwable = "";
		boolean valid = false;

		try {
			File dataDir = Environment.getDataDirectory();
			path = dataDir.getPath();
			absolutePath = dataDir.getAbsolutePath();
			StatFs data = new StatFs(path);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				availableBytes = data.getAvailableBytes();
				totalBytes = data.getTotalBytes();
			} else {
				long blockSize = data.getBlockSize();
				// The int block count is multiplied by the long block size, so the product is
				// computed in long and large volumes don't overflow.
				availableBytes = data.getAvailableBlocks() * blockSize;
				totalBytes = data.getBlockCount() * blockSize;
			}
			valid = true;
		} catch (Throwable t) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "GetDataStatFs, Throwable: " + t.toString());
			}
			throwable = t.toString();
		}

		String statInfo = "";
		if (valid) {
			statInfo += "state:" + state;
			statInfo += "|";
			statInfo += "path:" + path;
			statInfo += "|";
			statInfo += "absolutePath:" + absolutePath;
			statInfo += "|";
			statInfo += "availableBytes:" + availableBytes;
			statInfo += "|";
			statInfo += "totalBytes:" + totalBytes;
		} else {
			statInfo += "state:" + state;
			statInfo += "|";
			statInfo += "throwable:" + throwable;
		}

		if (Utile.isDebug()) {
			Utile.LogDebug(TAG, "GetDataStatFs, stat: " + statInfo);
		}

		return statInfo;
	}

	// Same format as GetDataStatFs for external storage, with state filled from
	// Environment.getExternalStorageState(). When storage is not mounted nothing throws, so the
	// text is state:<state>|throwable: with an empty throwable.
	@SuppressWarnings("deprecation")
	public static String GetSDStatFs() {
		String state = "";
		String path = "";
		String absolutePath = "";
		long availableBytes = 0;
		long totalBytes = 0;
		String throwable = "";
		boolean valid = false;

		try {
			state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				File sdDir = Environment.getExternalStorageDirectory();
				path = sdDir.getPath();
				absolutePath = sdDir.getAbsolutePath();

				StatFs data = new StatFs(path);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					availableBytes = data.getAvailableBytes();
					totalBytes = data.getTotalBytes();
				} else {
					long blockSize = data.getBlockSize();
					availableBytes = data.getAvailableBlocks() * blockSize;
					totalBytes = data.getBlockCount() * blockSize;
				}

				valid = true;
			}
		} catch (Throwable t) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "GetSDStatFs, Throwable: " + t.toString());
			}
			throwable = t.toString();
		}

		String statInfo = "";
		if (valid) {
			statInfo += "state:" + state;
			statInfo += "|";
			statInfo += "path:" + path;
			statInfo += "|";
			statInfo += "absolutePath:" + absolutePath;
			statInfo += "|";
			statInfo += "availableBytes:" + availableBytes;
			statInfo += "|";
			statInfo += "totalBytes:" + totalBytes;
		} else {
			statInfo += "state:" + state;
			statInfo += "|";
			statInfo += "throwable:" + throwable;
		}

		if (Utile.isDebug()) {
			Utile.LogDebug(TAG, "GetSDStatFs, stat: " + statInfo);
		}

		return statInfo;
	}

	/**
	 * The newest lines of the log (all of it when lines is not a number), then the log cleared
	 * when asked.
	 */
	public static String GetLogcat(boolean clear, String lines) {
		// Reads the whole log text through Utile.getLogcat and splits it into lines.
		String[] log = Utile.getLogcat(false, null).split("\n");
		int count = log.length;
		try {
			// lines counts back from the end: 500 lines with "100" keeps indices 400 to 499. A
			// negative number puts the start past the end, so nothing is returned; null also
			// counts as not a number.
			count = Math.min(count, Integer.parseInt(lines));
		} catch (NumberFormatException e) {
		}
		StringBuilder result = new StringBuilder();
		for (int i = log.length - count; i < log.length; i++) {
			result.append(log[i]).append("\n");
		}
		if (clear) {
			try {
				// Clearing runs only after the text is collected, and waitFor() blocks the caller
				// until logcat -c exits.
				Runtime.getRuntime().exec("logcat -c").waitFor();
			} catch (Throwable t) {
				if (Utile.isDebug()) {
					Utile.LogError(TAG, "GetLogcat, clear, error: " + t.toString());
				}
			}
		}
		return result.toString();
	}

	public static void CheckInetAddressReachableAsync(Context mContext, String reachableHost, int reachableTimeout,
			String callbackGameObjectName, String callbackMethodName) {
		// Returns without any callback when the host or either callback name is missing; otherwise
		// InetAddressChecker runs the check and reports to the given object and method.
		if (null == reachableHost || reachableHost.isEmpty()) {
			return;
		}

		if (null == callbackGameObjectName || callbackGameObjectName.isEmpty()) {
			return;
		}

		if (null == callbackMethodName || callbackMethodName.isEmpty()) {
			return;
		}

		InetAddressChecker checker = new InetAddressChecker(mContext, reachableHost, reachableTimeout);
		checker.SetUnityGameObjectName(callbackGameObjectName);
		checker.SetUnityGameObjectMethodName(callbackMethodName);
		checker.check();
	}

	public static void RuntimeExecAsync(Context mContext, final String command, final String callbackGameObjectName,
			final String callbackMethodName) {
		// Runs the command on a new named thread and returns at once. Only standard output is
		// collected, with "\n" after each line; whatever was read before a failure is still sent.
		Thread t = new Thread() {
			public void run() {
				StringBuffer stringBuffer = new StringBuffer();
				Process process = null;
				try {
					process = Runtime.getRuntime().exec(command);
					BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					String line = null;
					while ((line = reader.readLine()) != null) {
						stringBuffer.append(line).append("\n");
					}
				} catch (Throwable t) {
					if (Utile.isDebug()) {
						Utile.LogWarn(TAG, "RuntimeExecAsync, command: " + command + ", error: " + t.toString());
					}
				}

				// The process is destroyed once its output has been read or reading failed.
				if (null != process) {
					process.destroy();
				}

				String result = stringBuffer.toString();

				// The callback names are checked only after the command ran, so a missing name
				// still runs the command and just drops its output.
				if (null == callbackGameObjectName || callbackGameObjectName.isEmpty()) {
					return;
				}

				if (null == callbackMethodName || callbackMethodName.isEmpty()) {
					return;
				}

				UnityPlayer.UnitySendMessage(callbackGameObjectName, callbackMethodName, result);
			};
		};
		t.setName(TAG + "-" + "RuntimeExecAsync");
		t.start();
	}

	/**
	 * unity侧函数
	 */
	static String SOCKET_ADDRESS = "perfsdkmon";
	// One client socket shared by ConnectLocalSocket, writeLocalSocket and closeLocalSocket;
	// closeLocalSocket replaces it with a fresh instance.
	static LocalSocket localSocket = new LocalSocket();
	public static boolean ConnectLocalSocket(String inputSocketAdrress) {
		try {
			// When already connected the method returns true without reconnecting, though
			// SOCKET_ADDRESS still takes the new value.
			SOCKET_ADDRESS =inputSocketAdrress;
			if (localSocket.isConnected()){
				return true;
			}
			// LocalSocketAddress(String) uses the abstract namespace, so the name must match the
			// one the server passed to LocalServerSocket.
			localSocket.connect(new LocalSocketAddress(SOCKET_ADDRESS));
		} catch (java.io.IOException e) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "localSocket:ConnectLocalSocket,error"+e.toString());
			}
			return false;
		}
		return true;
	}

	public static boolean writeLocalSocket( String command) throws IOException {
		//确保socket处于可用可写的状态
		try {
			// Returns false without writing when no connection exists; the bytes use the platform
			// default charset and no delimiter is added, so the reader must split commands itself.
			if (!localSocket.isConnected()) {
				return false;
			}
			OutputStream outputStream = localSocket.getOutputStream();
			outputStream.write(command.getBytes());
		} catch ( IOException e) {
			if (Utile.isDebug()) {
				Utile.LogWarn(TAG, "localSocket:writeLocalSocket,error"+e.toString());
			}
			return false;
		}
		return true;
	}

	public static void closeLocalSocket(String inputSocketAddress) {
		try {
			if (localSocket != null) {
				localSocket.close();
				// A closed LocalSocket still says it is connected and can't connect again.
				localSocket = new LocalSocket();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * 服务端连接
	 */
	static LocalServerSocket serverSocket;
	// Server side: serverSocket listens on the name and receiveSocket holds the accepted client,
	// with 2048-byte send and receive buffers.
	static  LocalSocket receiveSocket = new LocalSocket();
	static int LOCALSERVER_BUFFER_SIZE = 2048;

	public static boolean ConnectServerSocket(String hostSocketAddress) {
		SOCKET_ADDRESS = hostSocketAddress;
		try {
			// If the name can't be bound, the constructor throws IOException and the method
			// returns false.
			serverSocket = new LocalServerSocket(hostSocketAddress);
		} catch (IOException ex2) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "localSocket:ConnectServerSocket2,error"+ex2.toString());
			}
			return false;
		}
		try {
			// accept() blocks the calling thread until a client connects, so this method must not
			// run on a thread that has to stay responsive; only one client is accepted per call.
			receiveSocket = serverSocket.accept();
			receiveSocket.setReceiveBufferSize(LOCALSERVER_BUFFER_SIZE);
			receiveSocket.setSendBufferSize(LOCALSERVER_BUFFER_SIZE);
		} catch (IOException ex3) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "localSocket:ConnectServerSocket4,error"+ex3.toString());
			}
			return false;
		}
		return true;
	}

	public static String getTelModel() {
		//手机的型号
		try {
			return Build.MODEL;
		} catch (Throwable t) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "localSocket:getTelModel,error" + t.toString());
			}
		}
		return "";
	}

	public static String getManufacturer() {
		try {
			return Build.MANUFACTURER;
		} catch (Throwable t) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "localSocket:getManufacturer,error" + t.toString());
			}
		}
		return "";
	}

	public static int getMainThreadID() {
		int result = 0;
		try {
			// Returns the ID of whichever thread calls it, narrowed from long to int.
			result =(int) Thread.currentThread().getId();
		} catch (Throwable t) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "localSocket:getMainThreadID,error" + t.toString());
			}
		}
		return result;
	}

	public static String getVideoDuration(Activity mainActvity,String saveDir) {
		// collects "name|duration&" for every non-empty .mp4 file in the directory
		String duration = "";
		try {
			// The filter keeps names whose last dot is not the first character and whose extension
			// is exactly .mp4, so clip.MP4 and .mp4 are skipped.
			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					return (filename.lastIndexOf('.') > 0) && (filename.substring(filename.lastIndexOf('.')).equals(".mp4"));
				}
			};
			File path = new File(saveDir);
			// listFiles returns null when saveDir is not a readable directory; the loop then
			// throws, is caught, and the empty string is returned.
			File[] files = path.listFiles(filter);
			for (int j = 0; j < files.length; j++) {
				if (files[j].isFile()&&files[j].length()>0) {
					try {
						MediaMetadataRetriever media = new MediaMetadataRetriever();
						media.setDataSource(files[j].getAbsolutePath());
						String fileDuration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
						// Durations are milliseconds, giving e.g. a.mp4|15320&b.mp4|4800&; a file
						// whose metadata can't be read is left out.
						duration += files[j].getName()+"|"+fileDuration+"&";
					} catch (Throwable t) {
					}
				}
			}
		} catch (Throwable t) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "getVideoDuration,error save img" + t.toString());
			}
		}
		return duration;
	}

	public static void updateVideo(Activity mainActvity, String saveVideoPath, String filePath, String createTime) {
		// save the first frame as a jpg next to the video
		int duration = 0;
		// 640×640 and 0 remain when the metadata is missing or not a number; parsing stops at the
		// first failure, so a bad duration also leaves width and height at these defaults.
		int width = 640;
		int height = 640;
		MediaMetadataRetriever media;
		if (saveVideoPath != null) {
			try {
				media = new MediaMetadataRetriever();
				media.setDataSource(saveVideoPath);
				try {
					duration = Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
					width = Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
					height = Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
				} catch (NumberFormatException ex) {
				}
				Bitmap bitmap = media.getFrameAtTime();
				// The thumbnail path appends .jpg, so clip.mp4 gives clip.mp4.jpg; a null frame
				// makes compress throw, which skips the jpg but not the gallery step below.
				File localFiles = new File(saveVideoPath + ".jpg");
				FileOutputStream FileOutputStream = new FileOutputStream(localFiles);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, FileOutputStream);
				FileOutputStream.flush();
				FileOutputStream.close();
			} catch (Throwable t) {
				if (Utile.isDebug()) {
					Utile.LogError(TAG, "updateVideo,error save img" + t.toString());
				}
			}
		}
		if (saveVideoPath != null) {
			try {
				File file = new File(saveVideoPath);
				ContentResolver mContentResolver = mainActvity.getContentResolver();
				// Registers the video in the external Video collection stamped with the current
				// time and the probed duration and size.
				ContentValues values = getVideoContentValues(mainActvity, file, System.currentTimeMillis(), duration, width, height);
				Uri uri = insertMedia(mContentResolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, file);
			} catch (Throwable t) {
				if (Utile.isDebug()) {
					Utile.LogError(TAG, "updateVideo,save xiangce error" + t.toString());
				}
			}
		}
	}

	// Builds MediaStore rows by raw column names; duration is left out when it is 0, and width and
	// height are added only above API 16.
	public static ContentValues getVideoContentValues(Context paramContext, File paramFile, long paramLong, int duration, int width, int height) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("title", paramFile.getName());
		localContentValues.put("_display_name", paramFile.getName());
		localContentValues.put("mime_type", "video/mp4");
		localContentValues.put("datetaken", paramLong);
		localContentValues.put("date_modified", paramLong);
		localContentValues.put("date_added", paramLong);
		localContentValues.put("_data", paramFile.getAbsolutePath());
		localContentValues.put("_size", paramFile.length());
		if (duration > 0) {
			localContentValues.put("duration", Long.valueOf(duration));
		}
		if (Build.VERSION.SDK_INT > 16) {
			localContentValues.put("width", Long.valueOf(width));
			localContentValues.put("height", Long.valueOf(height));
		}
		return localContentValues;
	}

	public static  void udpateMedia(Activity mainActvity, String filePath) {
		try {
			File localFile = new File(filePath);
			ContentResolver mContentResolver = mainActvity.getContentResolver();
			ContentValues values = getImageContentValues(mainActvity,localFile, System.currentTimeMillis());
			Uri uri = insertMedia(mContentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, localFile);
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(localFile);
			mediaScanIntent.setData(contentUri);
			mainActvity.sendBroadcast(mediaScanIntent);
		} catch (Throwable t) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "updateVideo,error" + t.toString());
			}
		}
	}

	/**
	 * Adds the file to the media collection. From Android Q an app may not name the file of an
	 * entry (_data): the entry gets a copy of the file's bytes instead.
	 */
	private static Uri insertMedia(ContentResolver resolver, Uri collection, ContentValues values, File file) throws IOException {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			return resolver.insert(collection, values);
		}
		// values is changed in place: the caller's _data entry is removed from the same
		// ContentValues object. The output stream is closed by try-with-resources even when the
		// copy throws.
		values.remove("_data");
		Uri uri = resolver.insert(collection, values);
		try (OutputStream out = resolver.openOutputStream(uri)) {
			java.nio.file.Files.copy(file.toPath(), out);
		}
		return uri;
	}

	// Image counterpart of getVideoContentValues: mime type image/jpeg and orientation 0, with no
	// pixel-size columns.
	public static ContentValues getImageContentValues(Context paramContext, File paramFile, long paramLong) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("title", paramFile.getName());
		localContentValues.put("_display_name", paramFile.getName());
		localContentValues.put("mime_type", "image/jpeg");
		localContentValues.put("datetaken", paramLong);
		localContentValues.put("date_modified", paramLong);
		localContentValues.put("date_added", paramLong);
		localContentValues.put("orientation", Integer.valueOf(0));
		localContentValues.put("_data", paramFile.getAbsolutePath());
		localContentValues.put("_size", paramFile.length());
		return localContentValues;
	}

	public static  void GetPackageTotalSize(Activity mainActivity, final String PACKAGE_NAME, final String gameObjectName) {
		// Results come back through Unity's OnReceivePkgSize method on gameObjectName, never as a
		// return value; without an object name nothing is sent.
		if (null == gameObjectName || gameObjectName.isEmpty()) {
			if (Utile.isDebug()) {
				Utile.LogWarn(TAG, "GetPacakgeTotalSize, gameObjectName is null or empty");
			}
			return;
		}
		if (PACKAGE_NAME == null) {
			return;
		}
		PackageManager pm = mainActivity.getPackageManager();
		try {
			// getPackageSizeInfo is a hidden PackageManager method, found by reflection with the
			// String and IPackageStatsObserver signature; if it is missing, the catch sends an
			// empty message.
			Method getSize = pm.getClass().getMethod("getPackageSizeInfo", new Class[]{String.class, IPackageStatsObserver.class});
			getSize.invoke(pm, new Object[]{PACKAGE_NAME, new IPackageStatsObserver.Stub() {
				@Override
				public void onGetStatsCompleted(PackageStats pStats, boolean isSucceeded) {
					String msgString="";
					try {
						// Each size goes from bytes to MB with the 1/1048576 factor and the six
						// are joined as cache|data|code|externalCache|externalData|externalCode,
						// e.g. 12|340|85|0|0|0.
						long cacheSize = Math.round(pStats.cacheSize * 9.5367431640625E-7F);
						long dataSize = Math.round(pStats.dataSize * 9.5367431640625E-7F);
						long codeSize = Math.round(pStats.codeSize * 9.5367431640625E-7F);
						long externalCacheSize = Math.round(pStats.externalCacheSize * 9.5367431640625E-7F);
						long externalDataSize = Math.round(pStats.externalDataSize * 9.5367431640625E-7F);
						long externalCodeSize = Math.round(pStats.externalCodeSize * 9.5367431640625E-7F);
						msgString
								+= cacheSize + "|";
						msgString
								+= dataSize + "|";
						msgString
								+= codeSize + "|";
						msgString
								+= externalCacheSize + "|";
						msgString
								+= externalDataSize + "|";
						msgString
								+= externalCodeSize +"";
						UnityPlayer.UnitySendMessage(gameObjectName, "OnReceivePkgSize", msgString);
					} catch (Throwable t) {
						UnityPlayer.UnitySendMessage(gameObjectName, "OnReceivePkgSize", "");
						if (Utile.isDebug()) {
							Utile.LogError(TAG, "GetPacakgeTotalSize:onGetStatsCompleted,error" + t.toString());
						}
					}
				}
			}});
		} catch (Throwable t) {
			UnityPlayer.UnitySendMessage(gameObjectName, "OnReceivePkgSize", "");
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "GetPacakgeTotalSize,error" + t.toString());
			}
		}

	}

	/**
	 * network checker, including Wifi, Mobile and VPN network.
	 */
	public static boolean IsWIFIConnected() {
		// The three network checks only forward NetworkStateReceiver's answers.
		return NetworkStateReceiver.isWIFIConnected();
	}

	public static boolean IsMobileConnected() {
		return NetworkStateReceiver.isMobileConnected();
	}

	public static boolean IsVPNConnected() {
		return NetworkStateReceiver.isVPNConnected();
	}

	// Records which object and method pairs are registered so one pair is never added to
	// NetworkStateReceiver twice.
	private static List<NetworkStateChangedCallback> mNetworkStateChangedCallbackList = new ArrayList<NetworkStateChangedCallback>();

	public static void RegisterNetworkStateChangedCallback(Context mContext, String gameObjectName, String methodName) {
		if (null == gameObjectName || gameObjectName.isEmpty()) {
			return;
		}
		if (null == methodName || methodName.isEmpty()) {
			return;
		}

		boolean exist = false;
		for (int i = 0; i < mNetworkStateChangedCallbackList.size(); ++i) {
			NetworkStateChangedCallback callback = mNetworkStateChangedCallbackList.get(i);
			// contentEquals compares characters, so equal names built separately still match.
			if (callback.GetGameObjectName().contentEquals(gameObjectName)
					&& callback.GetMethodName().contentEquals(methodName)) {
				exist = true;
				break;
			}
		}
		if (exist) {
			return;
		}

		NetworkStateChangedCallback callback = new NetworkStateChangedCallback(gameObjectName, methodName);
		mNetworkStateChangedCallbackList.add(callback);
		NetworkStateReceiver.AddListener(callback);
	}

	public static void UnRegisterNetworkStateChangedCallback(Context mContext, String gameObjectName,
			String methodName) {
		if (null == gameObjectName || gameObjectName.isEmpty()) {
			return;
		}
		if (null == methodName || methodName.isEmpty()) {
			return;
		}

		NetworkStateChangedCallback callback = null;
		for (int i = 0; i < mNetworkStateChangedCallbackList.size(); ++i) {
			NetworkStateChangedCallback c = mNetworkStateChangedCallbackList.get(i);
			if (c.GetGameObjectName().contentEquals(gameObjectName) && c.GetMethodName().contentEquals(methodName)) {
				callback = c;
				break;
			}
		}
		if (null == callback) {
			return;
		}

		// Removes the match from both the local list and NetworkStateReceiver, keeping the two in
		// step; an unknown pair does nothing.
		mNetworkStateChangedCallbackList.remove(callback);
		NetworkStateReceiver.RemoveListener(callback);
	}

	public static void HttpVerify(Context mContext, final String verifyUrl, final String parametersJson,
			final String callbackGameObjectName, final String callbackMethodName) {
		// Only verifyUrl is required; the GET runs on a new thread, and the body, or an empty
		// string on failure, goes to the callback when both names are given.
		if (null == verifyUrl || verifyUrl.isEmpty()) {
			return;
		}

		Thread t = new Thread() {
			public void run() {
				String result = "";
				HttpURLConnection conn = null;
				String charsetName = "";
				try {
					int connectTimeout = 0;
					try {
						// parametersJson may set connectTimeout in milliseconds as a string, e.g.
						// {"connectTimeout":"5000","charsetName":"UTF-8"}. Failures here are only
						// logged; since connectTimeout is read first, a failure there also skips
						// charsetName.
						if (null != parametersJson && !parametersJson.isEmpty()) {
							Map jsonMap = Utils.jsonToMap(new JSONObject(parametersJson));
							if (jsonMap.containsKey("connectTimeout")) {
								String connectTimeoutString = (String)jsonMap.get("connectTimeout");
								if (null != connectTimeoutString && !connectTimeoutString.isEmpty()) {
									connectTimeout = (int)Integer.parseInt(connectTimeoutString);
									if (Utile.isDebug()) {
										Utile.LogDebug(TAG, "HttpVerify, url: " + verifyUrl + ", parametersJson, connectTimeout: " + connectTimeout);
									}
								}
							}
							
							if (jsonMap.containsKey("charsetName")) {
								String tmp = (String)jsonMap.get("charsetName");
								if (null != tmp && !tmp.isEmpty()) {
									charsetName = tmp;
									if (Utile.isDebug()) {
										Utile.LogDebug(TAG, "HttpVerify, url: " + verifyUrl + ", parametersJson, charsetName: " + charsetName);
									}
								}
							}
						}
					} catch (Throwable t) {
						if (Utile.isDebug()) {
							Utile.LogWarn(TAG, "HttpVerify, url: " + verifyUrl + ", parametersJson Exception: " + t.toString());
						}
					}
					URL url = new URL(verifyUrl);
					conn = (HttpURLConnection)url.openConnection();

					// 0 or an unparsed value keeps the connection's default connect timeout; no
					// read timeout is set.
					if (connectTimeout > 0) {
						conn.setConnectTimeout(connectTimeout);
					}

					conn.setRequestMethod("GET");
					conn.setRequestProperty("Content-type", "application/json");
					// Redirects are not followed, so a 3xx reply's own body is read instead of the
					// target page.
					conn.setInstanceFollowRedirects(false);
					conn.connect();

					int respCode = conn.getResponseCode();
					if (Utile.isDebug()) {
						Utile.LogDebug(TAG, "HttpVerify, url: " + verifyUrl + ", responseCode: " + respCode);
					}

					// For status 400 and above getInputStream throws, which
					// getHttpConnectionResult catches, so error replies give an empty result.
					result = getHttpConnectionResult(conn, charsetName);
				} catch (Throwable t) {
					if (Utile.isDebug()) {
						Utile.LogWarn(TAG, "HttpVerify, url: " + verifyUrl + ", connection Exception: " + t.toString());
					}
				}

				// disconnect runs whether or not the request worked, before any callback is sent.
				if (null != conn) {
					try {
						conn.disconnect();
					} catch (Throwable t) {
						if (Utile.isDebug()) {
							Utile.LogWarn(TAG, "HttpVerify, url: " + verifyUrl + ", disconnect Exception: " + t.toString());
						}
					}
				}

				if (Utile.isDebug()) {
					Utile.LogDebug(TAG, "HttpVerify, url: " + verifyUrl + ", result: " + result);
				}

				if (null == callbackGameObjectName || callbackGameObjectName.isEmpty()) {
					return;
				}

				if (null == callbackMethodName || callbackMethodName.isEmpty()) {
					return;
				}

				UnityPlayer.UnitySendMessage(callbackGameObjectName, callbackMethodName, result);
			};
		};
		t.setName(TAG + "-" + "HttpVerify");
		t.start();
	}

	public static void HttpsVerify(Context mContext, final String verifyUrl, final String hostName,
			final String parametersJson, final String callbackGameObjectName, final String callbackMethodName) {
		// Both the URL and hostName are required; the URL must be https, because for http the cast
		// to HttpsURLConnection throws and the result stays empty.
		if (null == verifyUrl || verifyUrl.isEmpty()) {
			return;
		}

		if (null == hostName || hostName.isEmpty()) {
			return;
		}

		Thread t = new Thread() {
			public void run() {
				String result = "";
				HttpsURLConnection conn = null;
				String charsetName = "";

				try {
					int connectTimeout = 0;
					try {
						if (null != parametersJson && !parametersJson.isEmpty()) {
							Map jsonMap = Utils.jsonToMap(new JSONObject(parametersJson));
							if (jsonMap.containsKey("connectTimeout")) {
								String connectTimeoutString = (String)jsonMap.get("connectTimeout");
								if (null != connectTimeoutString && !connectTimeoutString.isEmpty()) {
									connectTimeout = (int)Integer.parseInt(connectTimeoutString);
									if (Utile.isDebug()) {
										Utile.LogDebug(TAG, "HttpsVerify, url: " + verifyUrl + ", hostName: " + hostName + ", parametersJson, connectTimeout: " + connectTimeout);
									}
								}
							}
							
							if (jsonMap.containsKey("charsetName")) {
								String tmp = (String)jsonMap.get("charsetName");
								if (null != tmp && !tmp.isEmpty()) {
									charsetName = tmp;
									if (Utile.isDebug()) {
										Utile.LogDebug(TAG, "HttpsVerify, url: " + verifyUrl + ", hostName: " + hostName + ", parametersJson, charsetName: " + charsetName);
									}
								}
							}
						}
					} catch (Throwable t) {
						if (Utile.isDebug()) {
							Utile.LogWarn(TAG, "HttpsVerify, url: " + verifyUrl + ", hostName: " + hostName + ", parametersJson Exception: " + t.toString());
						}
					}

					URL url = new URL(verifyUrl);
					conn = (HttpsURLConnection)url.openConnection();

					if (connectTimeout > 0) {
						conn.setConnectTimeout(connectTimeout);
					}

					// support virtual host
					conn.setRequestProperty("Host", hostName);
					// verify the certificate against hostName instead of the url host
					HostnameVerifier hostnameVerifier = new HostnameVerifier() {
						@Override
						public boolean verify(String verify, SSLSession arg1) {
							// The session is handed to the default verifier with hostName, so a
							// certificate issued for hostName passes even when the URL names an IP
							// address.
							HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
							boolean result = defaultVerifier.verify(hostName, arg1);
							if (Utile.isDebug()) {
								Utile.LogDebug(TAG, "HttpsVerify, url: " + verifyUrl + ", hostName: " + hostName + ", verify: " + verify + ", replaced: " + hostName + ", ret: " + result);
							}
							return result;
						}
					};

					// The verifier has to be set before connect(), which follows.
					conn.setHostnameVerifier(hostnameVerifier);
					conn.connect();

					int respCode = conn.getResponseCode();
					if (Utile.isDebug()) {
						Utile.LogDebug(TAG, "HttpsVerify, url: " + verifyUrl + ", hostName: " + hostName + ", responseCode: " + respCode);
					}
					result = getHttpConnectionResult(conn, charsetName);
				} catch (Throwable t) {
					if (Utile.isDebug()) {
						Utile.LogWarn(TAG, "HttpsVerify, url: " + verifyUrl + ", hostName: " + hostName + ", connection Exception: " + t.toString());
					}
				}

				if (null != conn) {
					try {
						conn.disconnect();
					} catch (Throwable t) {
						if (Utile.isDebug()) {
							Utile.LogWarn(TAG, "HttpsVerify, url: " + verifyUrl + ", hostName: " + hostName + ", disconnect Exception: " + t.toString());
						}
					}
				}

				if (Utile.isDebug()) {
					Utile.LogDebug(TAG, "HttpsVerify, url: " + verifyUrl + ", hostName: " + hostName + ", result: " + result);
				}

				if (null == callbackGameObjectName || callbackGameObjectName.isEmpty()) {
					return;
				}

				if (null == callbackMethodName || callbackMethodName.isEmpty()) {
					return;
				}

				UnityPlayer.UnitySendMessage(callbackGameObjectName, callbackMethodName, result);
				
			};
		};
		t.setName(TAG + "-" + "HttpsVerify");
		t.start();
	}

	// Reads the whole body line by line with "\n" after each, so a one-line body ok returns
	// "ok\n"; without charsetName the platform default decodes it. Any read error, including an
	// unknown charset name, returns what was read so far.
	public static String getHttpConnectionResult(HttpURLConnection conn, String charsetName) {
		StringBuffer sb = new StringBuffer();
		try {
			InputStream is = conn.getInputStream();

			InputStreamReader in = null;

			if (null != charsetName && !charsetName.isEmpty()) {
				in = new InputStreamReader(is, charsetName);
			} else {
				in = new InputStreamReader(is);
			}

			BufferedReader buffer = new BufferedReader(in);
			String inputLine = null;

			while ((inputLine = buffer.readLine()) != null) {
				sb.append(inputLine);
				sb.append("\n");
			}
		} catch (Throwable t) {
			if (Utile.isDebug()) {
				Utile.LogWarn(TAG, "getHttpConnectionResult, read buffer error: " + t.toString());
			}
		}

		return sb.toString();
	}

	public static Uri GetFileUri(Activity mActivity, File filename) {
		if (Build.VERSION.SDK_INT >= 24) {
			return FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", filename);
		} else {
			return Uri.fromFile(filename);
		}
	}

	/**
	 * 获取设备温度, read from the battery
	 * 
	 * @return
	 */
	public static float GetDeviceTemperature(Activity mainActivity) {
		// The device temperature is the battery reading in degrees Celsius.
		return GetBatteryTemp(mainActivity);
	}

	public static float GetCpuTempByReadTempFile() {
		float temp = -1.0F;
		try {
			// Counts the thermal_zoneN entries and reads zones 0 to count−1, so the numbering is
			// taken as contiguous.
			int numCore = new File("/sys/class/thermal/")
					.listFiles(new FileFilter() {
						public boolean accept(File paramAnonymousFile) {
							if (Pattern
									.matches("thermal_zone[0-9]+", paramAnonymousFile.getName())) {
								return true;
							}
							return false;
						}
					}).length;
			String type = null;
			boolean isGetTemp = false;
			for (int i = 0; i < numCore; i++) {
				BufferedReader reader = new BufferedReader(new FileReader("/sys/class/thermal/thermal_zone" + i + "/type"));
				String str = reader.readLine();
				// If the first zone's type file is empty, type stays null, equals throws, and the
				// method returns -1.
				if (str != null) {
					type = str;
				}
				// A zone is used only when its type exactly equals an entry of CPUTypeTemplate;
				// zones are tried in number order and the first match wins.
				for (int j = 0; j < CPUTypeTemplate.length; j++) {
					if (type.equals(CPUTypeTemplate[j])) {
						reader = new BufferedReader(new FileReader("/sys/class/thermal/thermal_zone" + i + "/temp"));
						str = reader.readLine();
						if (str != null) {
							// For example 45000 gives 45.0 and 48 gives 48.0; a negative reading
							// still sets isGetTemp, so the search ends with -1.
							long temperature = Long.parseLong(str);
							if (temperature < 0) {
								// negative readings keep the default
							} else if (temperature > 150) {
								temp = temperature / 1000F;
							} else {
								// values above 150 are in millidegrees, smaller ones in degrees
								temp = temperature / 1F;
							}

							isGetTemp = true;
							break;
						}
					}
				}
				if (isGetTemp) {
					break;
				}
				reader.close();
			}
		} catch (FileNotFoundException localFileNotFoundException) {
			if (Utile.isDebug()) {
				Utile.LogWarn(TAG, "GetCpuTempByReadTempFile, FileNotFoundException "
						+ localFileNotFoundException);
			}
		} catch (Exception e) {
			if (Utile.isDebug()) {
				Utile.LogWarn(TAG, "GetCpuTempByReadTempFile, Exception " + e);
			}
		}
		return temp;
	}

	// Sensor type names compared exactly with each zone's type file.
	static String[] CPUTypeTemplate = { "mtktscpu",
			"tsens_tz_sensor", "exynos", "cluster0" };

	public static float GetBatteryTemp(Activity mActivity) {
		float temperature = -1.0F;
		try {
			Intent batteryInfo;
			if (mBatteryChangedIntentFilter == null) {
				mBatteryChangedIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			}
			batteryInfo = mActivity.registerReceiver(null, mBatteryChangedIntentFilter);
			// EXTRA_TEMPERATURE is in tenths of a degree Celsius: 315 gives 31.5. A missing extra
			// gives 0.0, and a failed read leaves -1.
			temperature = ((float) (batteryInfo.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)) / 10.0F);
		} catch (Throwable t) {
			if (Utile.isDebug()) {
				Utile.LogWarn(TAG, "GetBatteryTemp, Exception: " + t.toString());
			}
		}
		return temperature;
	}

	public static boolean GetNotificationStatus(Activity mActivity) {
		boolean ret = false;
		try {
			// 7.0 or more then
			if (Build.VERSION.SDK_INT >= 24) {
				NotificationManager manager = (NotificationManager)mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
				ret = manager.areNotificationsEnabled();
			// 4.4 to 7.0
			} else if (Build.VERSION.SDK_INT >= 19) {
				AppOpsManager mAppOps = (AppOpsManager)mActivity.getSystemService(Context.APP_OPS_SERVICE);
				ApplicationInfo appInfo = mActivity.getApplicationInfo();
				String pkg = mActivity.getApplicationContext().getPackageName();
				int uid = appInfo.uid;
				try {
					Class appOpsClass = Class.forName(AppOpsManager.class.getName());
					// checkOpNoThrow and OP_POST_NOTIFICATION are hidden AppOpsManager members
					// reached by reflection; notifications count as on only for MODE_ALLOWED, and
					// a reflection failure leaves false.
					Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE ,String.class );
					Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
					// OP_POST_NOTIFICATION is static, so Field.get ignores the object passed to
					// it.
					int value = (int)opPostNotificationValue.get(Integer.class);
					ret = ((int)checkOpNoThrowMethod.invoke(mAppOps,value,uid,pkg) == AppOpsManager.MODE_ALLOWED);
				} catch (Exception ex) {
					 if (Utile.isDebug()) {
					         Utile.LogWarn(TAG, "CheckNotification, Reflection Exception: " + ex.toString());
					 }
				}
            }
        } catch (Exception e) {
            if (Utile.isDebug()) {
                Utile.LogWarn(TAG, "CheckNotification, Exception: " + e.toString());
            }
        }
        return ret;
    }
	
	public static String DumpDeviceMemoryInfo(Activity mActivity) {
		StringBuilder builder = new StringBuilder();
		try {
			ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
			// Utile appends the text to builder; if anything throws, whatever was appended before
			// the failure is still returned.
			Utile.DumpDeviceMemoryInfo(am,builder);
        } catch (Throwable t) {
        }
		return builder.toString();
		
	}
	public static String DumpRuntimeMemoryInfo(Activity mActivity) {
		StringBuilder builder = new StringBuilder();
		try {
			ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
			// Same pattern as DumpDeviceMemoryInfo, filled by Utile's runtime dump.
			Utile.DumpRuntimeMemoryInfo(am,builder);
		} catch (Throwable t) {
		}
		return builder.toString();
		
	}
	public static String DumpProcessMemoryInfo(Activity mActivity) {
		StringBuilder builder = new StringBuilder();
		try {
			ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
			// Same pattern again; the process dump also receives the activity.
			Utile.DumpProcessMemoryInfo(mActivity,am,builder);
		} catch (Throwable t) {
		}
		return builder.toString();
		
	}
	
	// Cached only once true: a found cutout is remembered, while a false result is checked again
	// on the next call.
	private static boolean mHasDisplayCutoutAndroidP = false;
	public static boolean GetDisplayCutoutAndroidP(Activity paramActivity) {
		if (mHasDisplayCutoutAndroidP) return true;
		try {
			if (Build.VERSION.SDK_INT >= 28) {
				final View decorView = paramActivity.getWindow().getDecorView();
				if (decorView != null) {
					// The insets are read on the UI thread through post() while the caller waits
					// on the latch, and countDown in finally releases it even on error. This must
					// not be called on the UI thread, since the posted task can't run while that
					// thread waits.
					final CountDownLatch latch = new CountDownLatch(1);
					decorView.post(new Runnable() {
						@Override
						public void run() {
							try {
								WindowInsets insets = decorView.getRootWindowInsets();
								if (insets != null) {
									DisplayCutout displayCutout = insets.getDisplayCutout();
									if (displayCutout != null) {
										List<Rect> list = displayCutout.getBoundingRects();
										if ((list != null) && (list.size() > 0)) mHasDisplayCutoutAndroidP = true;
									}
								}
							} catch (Throwable t) {
								t.printStackTrace();
							} finally {
								latch.countDown();
							}
						}
					});
					latch.await();
				}
				// The latch's countDown and await make the UI thread's write to
				// mHasDisplayCutoutAndroidP visible here; below API 28 the method falls through to
				// false.
				return mHasDisplayCutoutAndroidP;
			} 
		} catch (Throwable t) {
			if (Utile.isDebug()) {
				Utile.LogWarn(TAG, "AndroidUtil,GetDisplayCutoutAndroidP Exception = " + t);
			}
		}
		return false;
	}
	
	public static String GetAllTask(Activity mainActivity,boolean includeAllPkg) {
		return "";
    }

	public static String GetMacAddress(Activity mainActivity) {
		return "";
	}

	public static String GetTelephonyDeviceID(Activity mainActivity) {
		return "";
	}
}
