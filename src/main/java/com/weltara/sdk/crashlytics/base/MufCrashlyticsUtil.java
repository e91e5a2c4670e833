/*
 * Static helpers for crash reporting gather diagnostics (stack traces, device, runtime and
 * per-process memory, ABI, Play services status, signing-certificate digest, Application class
 * name) and persist text in a cache subfolder. The Dump* methods append labelled lines to a
 * caller-supplied StringBuilder and return the same builder, so calls can be chained into one
 * report. saveToCacheFile and readFromCacheFile share GetCacheDir and the same folder name, so a
 * report written in one run can be read back, and optionally deleted, in a later run. Every method
 * swallows its own failures and returns a fallback value. Logging and toasts are gated by the
 * static flag set through setDebug.
 */
package com.weltara.sdk.crashlytics.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.weltara.sdk.tools.ContextUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.List;

public class MufCrashlyticsUtil {
	private static final String TAG = "Util";
	private static final String CACHE_FOLDER = "Muf-Logcats";

	/**
	 * Multiplying a byte count by these converts it to the unit, e.g. 2048 bytes * KB = 2.0;
	 * 1024*1024*1024 is 2^30, which still fits in an int.
	 */
	public static final float KB = 1.0F / 1024;
	public static final float MB = 1.0F / (1024 * 1024);
	public static final float GB = 1.0F / (1024 * 1024 * 1024);

	/**
	 * Shared by all helpers; when false, every Log* method and toastMakeText returns without
	 * output.
	 */
	private static boolean mDebug;
	/**
	 * Created lazily on first toastMakeText and reused so toasts are posted to the main looper.
	 */
	private static Handler mDebugHandler; 

	/**
	 * Single instance reused by GetMemoryInfo(ActivityManager); each call overwrites it, so a
	 * returned object changes on the next call.
	 */
	private static ActivityManager.MemoryInfo mMemoryInfo;

	public static void setDebug(boolean debug) {
		mDebug = debug;
	}

	/**
	 * Renders the full trace text of the throwable; if printing fails the result stays "". Both
	 * writers are closed separately so a failure on one does not skip the other.
	 */
	public static String getStackTrace(Throwable aThrowable) {
		String stackTrace = "";
		PrintWriter printWriter = null;
		Writer writer = null;
		try {
			writer = new StringWriter();
			printWriter = new PrintWriter(writer);
			aThrowable.printStackTrace(printWriter);
			stackTrace = writer.toString();
		} catch (Throwable t) {
			if (mDebug) {
				LogError("getStackTrace, Throwable: " + t.toString());
			}
		}

		if (printWriter != null) {
			try {
				printWriter.close();
			} catch (Throwable t) {
				if (mDebug) {
					LogError("getStackTrace, close PrintWriter Throwable: " + t.toString());
				}
			}
		}

		if (writer != null) {
			try {
				writer.close();
			} catch (Throwable t) {
				if (mDebug) {
					LogError("getStackTrace, close Writer Throwable: " + t.toString());
				}
			}
		}
		return stackTrace;
	}

	@SuppressLint("NewApi")
	public static StringBuilder DumpDeviceMemoryInfo(ActivityManager am, StringBuilder sb) {
		// A null builder returns null at once, so chained calls stay null.
		if (sb == null) {
			return null;
		}
		try {
			long elapsedTime1 = System.currentTimeMillis();
			ActivityManager.MemoryInfo mi = GetMemoryInfo(am);
			float f_availMem = mi.availMem * KB;
			float f_totalMem = f_availMem;
			if (Build.VERSION.SDK_INT >= 16) {
				f_totalMem = mi.totalMem * KB;
			}
			float f_usedMem = f_totalMem - f_availMem;
			sb.append("\n");
			sb.append("device");
			sb.append(", usedMemory: ");
			sb.append(Math.round(f_usedMem));
			sb.append(" KB");
			sb.append(", free: ");
			sb.append(Math.round((f_availMem * 100) / f_totalMem));
			sb.append('%');
			sb.append(" (");
			sb.append(Math.round(f_availMem));
			sb.append(" KB");
			sb.append(" / ");
			sb.append(Math.round(f_totalMem));
			sb.append(" KB");
			sb.append(")");
			sb.append(", threshold: ");
			sb.append(Math.round(mi.threshold * KB));
			sb.append(" KB");
			sb.append(", lowMemory: ");
			sb.append(mi.lowMemory);
			long elapsedTime2 = System.currentTimeMillis() - elapsedTime1;
			sb.append("\n");
			sb.append("device memory info elapsedTime: ");
			sb.append(elapsedTime2);
			sb.append(" ms");
		} catch (Throwable t) {
			
		}

		return sb;
	}

	/**
	 * Appends heap figures from the Java Runtime: used is total minus free, and free % is free
	 * over current heap total, not over maxMemory. Example: total 8192 KB, free 2048 KB -> used
	 * 6144 KB, free 25%.
	 */
	public static StringBuilder DumpRuntimeMemoryInfo(ActivityManager am, StringBuilder sb) {
		if (sb == null) {
			return null;
		}
		try {
			long elapsedTime1 = System.currentTimeMillis();
			Runtime info = Runtime.getRuntime();

			if (info != null) {
				long l_maxMem = info.maxMemory();
				long l_totalMem = info.totalMemory();
				long l_freeMem = info.freeMemory();

				float f_maxMem = l_maxMem * KB;
				float f_totalMem = l_totalMem * KB;
				float f_freeMem = l_freeMem * KB;
				float f_usedMem = (l_totalMem - l_freeMem) * KB;

				sb.append("\n");
				sb.append("runtime");
				sb.append(", usedMemory: ");
				sb.append(Math.round(f_usedMem));
				sb.append(" KB");
				sb.append(", free: ");
				sb.append(Math.round((f_freeMem * 100) / f_totalMem));
				sb.append('%');
				sb.append(" (");
				sb.append(Math.round(f_freeMem));
				sb.append(" KB");
				sb.append(" / ");
				sb.append(Math.round(f_totalMem));
				sb.append(" KB");
				sb.append(")");
				sb.append(", maxMemory: ");
				sb.append(Math.round(f_maxMem));
				sb.append(" KB");
				
				// Memory class values come from the ActivityManager and are in MB, unlike the KB
				// values above; an own try keeps a null am from dropping the timing line.
				try {
					sb.append(", memoyClass: ");
					sb.append(am.getMemoryClass());
					sb.append(" MB");
					
					sb.append(", largeMemoryClass: ");
					sb.append(am.getLargeMemoryClass());
					sb.append(" MB");
				} catch (Throwable t) {
					
				}

				long elapsedTime2 = System.currentTimeMillis() - elapsedTime1;
				sb.append("\n");
				sb.append("runtime memory info elapsedTime: ");
				sb.append(elapsedTime2);
				sb.append(" ms");
			}
		} catch (Throwable t) {
			
		}

		return sb;
	}

	/**
	 * Walks running processes from last to first and reports only those whose name contains this
	 * app's package name, so ":remote"-style sub-processes of the app are included too.
	 */
	public static StringBuilder DumpProcessMemoryInfo(Context context, ActivityManager am, StringBuilder sb) {
		if (sb == null) {
			return null;
		}
		try {
			List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
			if (procList != null) {
				// elapsedTime1 is taken before the name filter, so the second timing figure covers
				// the whole iteration for that process.
				for (int i = procList.size() - 1; i >= 0; i--) {
					long elapsedTime1 = System.currentTimeMillis();
					ActivityManager.RunningAppProcessInfo proc = procList.get(i);
					if (proc.processName.contains(context.getPackageName()) == false) {
						continue;
					}
					sb.append("\n");
					sb.append("process: ");
					sb.append(proc.processName);
					sb.append(", pid: ");
					sb.append(proc.pid);
					sb.append(", uid: ");
					sb.append(proc.uid);

					try {
						long startTime = System.currentTimeMillis();
						// Queries PSS and dirty-page totals for this one pid; the two timings
						// printed are the query alone and the whole iteration.
						Debug.MemoryInfo mi[] = am.getProcessMemoryInfo(new int[] { proc.pid });
						if (mi != null) {
							long endTime = System.currentTimeMillis();
							sb.append(", totalPss: ");
							sb.append(Math.round(mi[0].getTotalPss()));
							sb.append(" KB");

							sb.append(", totalPrivateDirty: ");
							sb.append(Math.round(mi[0].getTotalPrivateDirty()));
							sb.append(" KB");

							sb.append(", totalSharedDirty: ");
							sb.append(Math.round(mi[0].getTotalSharedDirty()));
							sb.append(" KB");
							
							long elapsedTime2 = System.currentTimeMillis() - elapsedTime1;
							sb.append("\n");
							sb.append("process memory info elapsedTime: ");
							sb.append(endTime - startTime);
							sb.append(" ms");
							sb.append(" / ");
							sb.append(elapsedTime2);
							sb.append(" ms");
						}
					} catch (Throwable t) {
						
					}
				}
			}
		} catch (Throwable t) {
			
		}

		return sb;
	}

	/**
	 * Falls back to the application context when none is given; if the service lookup fails, am
	 * stays null and the overload below supplies fallback values.
	 */
	public static ActivityManager.MemoryInfo GetMemoryInfo(Context context) {
		if (context == null) {
			if (mDebug) {
				LogWarn(TAG, "GetMemoryInfo, context is null");
			}
			context = ContextUtil.getApplicationContext();
		}
		ActivityManager am = null;
		try {
			am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		} catch (Throwable t) {
			if (mDebug) {
				LogError(TAG, "GetMemoryInfo(Context), Throwable: " + t.toString());
			}
		}
		return GetMemoryInfo(am);
	}

	@SuppressLint("NewApi")
	public static ActivityManager.MemoryInfo GetMemoryInfo(ActivityManager am) {
		if (mMemoryInfo == null) {
			mMemoryInfo = new ActivityManager.MemoryInfo();
		}
		try {
			am.getMemoryInfo(mMemoryInfo);
		} catch (Throwable t) {
			if (mDebug) {
				LogError(TAG, "GetMemoryInfo(ActivityManager), Throwable: " + t.toString());
			}
			mMemoryInfo.availMem = 1024 * 1024 * 1024;
			mMemoryInfo.threshold = mMemoryInfo.availMem;
			if (Build.VERSION.SDK_INT >= 16) {
				mMemoryInfo.totalMem = mMemoryInfo.availMem;
			}
			mMemoryInfo.lowMemory = false;
		}
		return mMemoryInfo;
	}

	/**
	 * Picks the primary ABI: the first of SUPPORTED_ABIS on API 21+, otherwise the legacy CPU_ABI.
	 * The result is never null; it is "" if both lookups give nothing or throw.
	 */
	public static String getABI() {
		String abi = "";
		try {
			String abis[] = getSupportedABIs();
			if (abis != null && abis.length > 0) {
				abi = abis[0];
			} else {
				abi = getCPUABI();
			}
		} catch (Throwable t) {
			if (mDebug) {
				LogError(TAG, "getABI, Throwable: " + t.toString());
			}
		}
		if (abi == null) {
			abi = "";
		}
		return abi;
	}
	
	/**
	 * Returns null below API 21, which makes getABI try getCPUABI instead.
	 */
	@SuppressLint("NewApi")
	private static String[] getSupportedABIs() {
		if (Build.VERSION.SDK_INT >= 21) {
			return Build.SUPPORTED_ABIS;
		}
		return null;
	}
	
	/**
	 * Returns null on API 21+, where getSupportedABIs has already answered.
	 */
	@SuppressWarnings("deprecation")
	private static String getCPUABI() {
		if (Build.VERSION.SDK_INT < 21) {
			return Build.CPU_ABI;
		}
		return null;
	}
	
	/**
	 * Tagged variants log under the given tag, the untagged ones under TAG; the debug level maps
	 * to Log.v (verbose).
	 */
	public static void LogDebug(String tag, String msg) {
		if (mDebug == false) {
			return;
		}
		Log.v(tag, msg);
	}
	
	public static void LogWarn(String tag, String msg) {
		if (mDebug == false) {
			return;
		}
		Log.w(tag, msg);
	}
	
	public static void LogError(String tag, String msg) {
		if (mDebug == false) {
			return;
		}
		Log.e(tag, msg);
	}
	
	public static void LogDebug(String msg) {
		if (mDebug == false) {
			return;
		}
		Log.v(TAG, msg);
	}
	
	public static void LogWarn(String msg) {
		if (mDebug == false) {
			return;
		}
		Log.w(TAG, msg);
	}
	
	public static void LogError(String msg) {
		if (mDebug == false) {
			return;
		}
		Log.e(TAG, msg);
	}

	/**
	 * True only when a process whose name equals processName exactly is at IMPORTANCE_FOREGROUND;
	 * a missing service, null process list, no match or any exception gives false.
	 */
	public static boolean isAppInForeground(Context context, String processName) {
		try {
			ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			if (activityManager == null) {
				if (mDebug) {
					LogError(TAG, "isAppInForeground, getSystemService is null");
				}
				return false;
			}
			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
			if (appProcesses == null) {
				if (mDebug) {
					LogError(TAG, "isAppInForeground, getRunningAppProcesses is null");
				}
				return false;
			}
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(processName)) {
					if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						return true;
					}
				}
			}
		} catch (Throwable t) {
			if (mDebug) {
				LogError(TAG, "isAppInForeground, Throwable: " + t.toString());
			}
		}
		return false;
	}

	/**
	 * Writes the string to fileName inside the cache subfolder, creating the folder if absent.
	 * FileOutputStream without append truncates, so an existing file is replaced. Bytes use the
	 * platform default charset. The stream is closed after the try even when writing failed.
	 */
	public static void saveToCacheFile(Context context, String sb, String fileName) {
		FileOutputStream outputStream = null;
		try {
			String cacheDir = GetCacheDir(context, CACHE_FOLDER);
			File file = new File(cacheDir);
			try {
				if (file.exists() == false) {
					file.mkdir();
				}
			} catch (Throwable t) {
				if (mDebug) {
					LogWarn(TAG, "saveToCacheFile, mkdir Throwable: " + t.toString());
				}
			}
			// If GetCacheDir failed and returned "", this path resolves relative to the process
			// working directory.
			outputStream = new FileOutputStream(new File(file, fileName));
			outputStream.write(sb.getBytes());
			outputStream.flush();
		} catch (Throwable t) {
			if (mDebug) {
				LogWarn(TAG, "saveToCacheFile, write Throwable: " + t.toString());
			}
		}
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (Throwable t) {
				if (mDebug) {
					LogWarn(TAG, "saveToCacheFile, close Throwable: " + t.toString());
				}
			}
		}
	}

	/**
	 * Returns the file's text, or "" when the file is missing or reading fails. Each line is
	 * rejoined with "\n", so "a\r\nb" becomes "a\nb\n" with a trailing newline.
	 */
	public static String readFromCacheFile(Context context, String fileName, boolean delete) {
		FileInputStream inputStream = null;
		BufferedReader reader = null;
		String result = "";
		try {
			String cacheDir = GetCacheDir(context, CACHE_FOLDER);
			File file = new File(cacheDir, fileName);
			if (file.exists() == false) {
				if (mDebug) {
					LogDebug(TAG, "readFromCacheFile, no exception file at path: " + file.getAbsolutePath());
				}
			} else {
				StringBuilder sb = new StringBuilder();
				inputStream = new FileInputStream(file);
				reader = new BufferedReader(new InputStreamReader(inputStream));
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
				result = sb.toString();

				try {
					reader.close();
				} catch (Throwable t) {
					if (mDebug) {
						LogWarn(TAG, "readFromCacheFile, close BufferedReader Throwable: " + t.toString());
					}
				}

				// Deletion is attempted only after the whole file was read, so a failed read keeps
				// the file for a later attempt.
				try {
					if (delete) {
						if (file.delete() == false && mDebug) {
							LogWarn(TAG, "readFromCacheFile, can't delete");
						}
					}
				} catch (Throwable t) {
					if (mDebug) {
						LogWarn(TAG, "readFromCacheFile, delete Throwable: " + t.toString());
					}
				}
			}
		} catch (Throwable t) {
			if (mDebug) {
				LogWarn(TAG, "readFromCacheFile, read Throwable: " + t.toString());
			}
		}

		// Also closed here so the stream is released when an exception skipped the reader close
		// above.
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Throwable t) {
				if (mDebug) {
					LogWarn(TAG, "readFromCacheFile, close FileInputStream Throwable: " + t.toString());
				}
			}
		}

		return result;
	}

	/**
	 * Resolves an app cache directory plus dirName and makes sure the subfolder exists. External
	 * cache is chosen when storage is mounted or not removable, otherwise internal cache. If
	 * resolving the base path throws, cacheDir keeps "" and that is returned; if only mkdir fails,
	 * the path is still returned.
	 */
	public static String GetCacheDir(Context context, String dirName) {
		if (context == null) {
			if (mDebug) {
				Log.e(TAG, "GetCacheDir, context is null");
			}
			context = ContextUtil.getApplicationContext();
		}
		String cacheDir = "";
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
				cacheDir = context.getApplicationContext().getExternalCacheDir().getPath();
			} else {
				cacheDir = context.getApplicationContext().getCacheDir().getPath();
			}
			File file = new File(cacheDir, dirName);
			try {
				if (file.exists() == false) {
					file.mkdir();
				}
			} catch (Throwable t) {
				if (mDebug) {
					Log.e(TAG, "GetCacheDir, mkdir Throwable: " + t.toString());
				}
			}
			return file.getAbsolutePath();
		} catch (Throwable t) {
			if (mDebug) {
				Log.e(TAG, "GetCacheDir, Throwable: " + t.toString());
			}
		}
		return cacheDir;
	}

	/**
	 * Reaches GoogleApiAvailability through reflection, so the Play services library need not be
	 * present at compile time. The status code is parsed from the result's string form; -1 means
	 * the class is absent or any step threw.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		int gaa = -1;
		try {
			Class<?> cls = Class.forName("com.google.android.gms.common.GoogleApiAvailability");
			if (cls != null) {
				Method method = cls.getMethod("getInstance");
				if (method != null) {
					Object instance = method.invoke(null);
					if (instance != null) {
						method = cls.getMethod("isGooglePlayServicesAvailable", Context.class);
						if (method != null) {
							Object result = method.invoke(instance, new Object[] { context });
							gaa = Integer.valueOf(result.toString());
						}
					}
				}
			}
		} catch (Throwable t) {
			if (mDebug) {
				LogError(TAG, "getGoogleApiAvailability, Throwable: " + t.toString());
			}
		}
		return gaa;
	}

	/**
	 * Maps a status code to its name; codes without a branch, such as 12 or -1, come back as their
	 * decimal text, e.g. "12".
	 */
	public static String getGoogleApiAvailability(int gaa) {
		String msg;
		if (gaa == 0) { // ConnectionResult.SUCCESS
			msg = "SUCCESS";
		} else if (gaa == 1) { // ConnectionResult.SERVICE_MISSING
			msg = "SERVICE_MISSING";
		} else if (gaa == 2) { // ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
			msg = "SERVICE_VERSION_UPDATE_REQUIRED";
		} else if (gaa == 3) { // ConnectionResult.SERVICE_DISABLED
			msg = "SERVICE_DISABLED";
		} else if (gaa == 4) { // ConnectionResult.SIGN_IN_REQUIRED
			msg = "SIGN_IN_REQUIRED";
		} else if (gaa == 5) { // ConnectionResult.INVALID_ACCOUNT
			msg = "INVALID_ACCOUNT";
		} else if (gaa == 6) { // ConnectionResult.RESOLUTION_REQUIRED
			msg = "RESOLUTION_REQUIRED";
		} else if (gaa == 7) { // ConnectionResult.NETWORK_ERROR
			msg = "NETWORK_ERROR";
		} else if (gaa == 8) { // ConnectionResult.INTERNAL_ERROR
			msg = "INTERNAL_ERROR";
		} else if (gaa == 9) { // ConnectionResult.SERVICE_INVALID
			msg = "SERVICE_INVALID";
		} else if (gaa == 10) { // ConnectionResult.DEVELOPER_ERROR
			msg = "DEVELOPER_ERROR";
		} else if (gaa == 11) { // ConnectionResult.LICENSE_CHECK_FAILED
			msg = "LICENSE_CHECK_FAILED";
		} else if (gaa == 13) { // ConnectionResult.CANCELED
			msg = "CANCELED";
		} else if (gaa == 14) { // ConnectionResult.TIMEOUT
			msg = "TIMEOUT";
		} else if (gaa == 15) { // ConnectionResult.INTERRUPTED
			msg = "INTERRUPTED";
		} else if (gaa == 16) { // ConnectionResult.API_UNAVAILABLE
			msg = "API_UNAVAILABLE";
		} else if (gaa == 17) { // ConnectionResult.SIGN_IN_FAILED
			msg = "SIGN_IN_FAILED";
		} else if (gaa == 18) { // ConnectionResult.SERVICE_UPDATING
			msg = "SERVICE_UPDATING";
		} else if (gaa == 19) { // ConnectionResult.SERVICE_MISSING_PERMISSION
			msg = "SERVICE_MISSING_PERMISSION";
		} else {
			msg = String.valueOf(gaa);
		}
		return msg;
	}

	/**
	 * Shows a long toast only in debug mode with a non-null context and non-empty message. Posting
	 * to the main looper lets callers use it from any thread.
	 */
	public static void toastMakeText(final Context context, final String msg) {
		if (mDebug == false) {
			return;
		}
		if (context == null) {
			return;
		}
		if (msg == null || msg.isEmpty()) {
			return;
		}
		try {
			if (mDebugHandler == null) {
				mDebugHandler = new Handler(Looper.getMainLooper());
			}
			mDebugHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}
			});
		} catch (Throwable t) {
			if (mDebug) {
				LogError("toastMakeText, Throwable: " + t.toString());
			}
		}
	}

	/**
	 * Hashes the first signing certificate with the named MessageDigest algorithm and returns
	 * lowercase hex; "" if the package info, certificate or algorithm is unavailable.
	 */
	public static String getSignature(Context context, String algorithm) {
		String signature = "";
		try {
			String packageName = context.getPackageName();
			Signature[] sigs = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
			if (sigs != null && sigs.length > 0) {
				Signature sig = sigs[0];
				if (sig != null) {
					MessageDigest md = MessageDigest.getInstance(algorithm);
					if (md != null) {
						md.update(sig.toByteArray());
						byte[] digest = md.digest();
						StringBuilder sb = new StringBuilder();
						for (byte digestbyte : digest) {
							// OR-ing with 0x100 forces three hex digits, and substring(1, 3) keeps
							// the last two, so a byte 0x0A gives "10a" -> "0a", and -1 gives 0x1ff
							// -> "ff".
							sb.append(Integer.toHexString(0x100 | (digestbyte & 0xff)).substring(1, 3));
						}
						signature = sb.toString();
					}
				}
			}
		} catch (Throwable t) {
			if (mDebug) {
				LogError(TAG, "getSignature, Throwable: " + t.toString());
			}
		}
		return signature;
	}

	/**
	 * Returns the runtime class name of the Application object, which is the app's own subclass if
	 * one is declared; "" if it cannot be obtained.
	 */
	public static String getApplicationName() {
		String name = "";
		try {
			name = ContextUtil.getApplication().getClass().getName();
		} catch (Throwable t) {
			if (mDebug) {
				LogError(TAG, "getApplicationName, Throwable: " + t.toString());
			}
		}
		return name;
	}
}
