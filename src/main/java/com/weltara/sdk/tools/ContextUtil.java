/*
 * Static helpers that reach the running Application without being handed a Context, and that
 * report external storage state and standard directory paths. Each method catches any Throwable,
 * logs it, and falls back to null, false or an empty string.
 */
package com.weltara.sdk.tools;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

public class ContextUtil
{

	private static final String TAG = "ContextUtil";

	public static Application getApplication()
	{
		Application result = null;

		try
		{
			// Reflection on the framework's ActivityThread: currentActivityThread() is static,
			// hence invoke(null), and its getApplication() returns the process Application; if any
			// step throws, the result stays null.
			Class<?> activityThread = Class.forName("android.app.ActivityThread");
			Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
			result  = (Application) activityThread.getMethod("getApplication").invoke(thread);
		}
		catch (Throwable e)
		{
			Log.e(TAG, "getApplication, Throwable: " + e.toString());
		}

		return result;
	}

	public static Context getApplicationContext()
	{
		Context result = null;

		try
		{
			// When getApplication returned null this throws NullPointerException, which is caught,
			// so the result stays null.
			result  = getApplication().getApplicationContext();
		}
		catch (Throwable e)
		{
			Log.e(TAG, "getApplicationContext, Throwable: " + e.toString());
		}

		return result;
	}

	public static boolean isExternalStorageReadOnly()
	{
		boolean result = false;

		try
		{
			String extStorageState = Environment.getExternalStorageState();
			// Only the read-only mounted state counts here; a writable mount gives false here and
			// true from isExternalStorageAvailable.
			if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState))
			{
				result = true;
			}
		}
		catch (Throwable e)
		{
			Log.e(TAG, "isExternalStorageReadOnly, Throwable: " + e.toString());
		}

		return result;
	}


	public static boolean isExternalStorageAvailable()
	{
		boolean result = false;

		try
		{
			String extStorageState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(extStorageState))
			{
				result = true;
			}
		}
		catch (Throwable e)
		{
			Log.e(TAG, "isExternalStorageAvailable, Throwable: " + e.toString());
		}

		return result;
	}

	public static String getExternalStoragePath()
	{
		// An empty string, not null, is returned when the path can't be read.
		String result = "";

		try
		{
			result = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		catch (Throwable e)
		{
			Log.e(TAG, "isExternalStorageAvailable, Throwable: " + e.toString());
		}

		return result;
	}

	public static String getDownloadCachePath()
	{
		String result = "";

		try
		{
			result = Environment.getDownloadCacheDirectory().getAbsolutePath();
		}
		catch (Throwable e)
		{
			Log.e(TAG, "isExternalStorageAvailable, Throwable: " + e.toString());
		}

		return result;
	}
}
