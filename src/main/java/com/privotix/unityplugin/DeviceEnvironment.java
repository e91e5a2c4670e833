/*
 * Static helpers about device storage and the native side: a mounted-state check for external
 * storage, two native query entry points, a write probe for directories, and a persistent data
 * path chosen once and cached. GetPersistentDataPath prefers a path saved in SharedPreferences,
 * then the external files directory, then the internal files directory, and saves its choice for
 * the next process.
 */
package com.privotix.unityplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.weltara.sdk.Utile;

import java.io.File;

public class DeviceEnvironment
{
    public static boolean checkSDCardStatus(){
        // True only for MEDIA_MOUNTED; read-only media gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

	/**
	 * Bodies live in a native library that must be loaded before these are called, or the call
	 * throws UnsatisfiedLinkError.
	 */
	public static native int NativeGetCPUArchitecture();
    public static native int NativeGetIL2CPPVersion();

	/**
	 * Returns true when neither createNewFile nor delete throws; only an exception marks the path
	 * as not writable.
	 */
	public static boolean IsPathWriteable(final String path)
    {
        if(path == null || path.isEmpty())
        {
            return false;
        }

        // Probe by creating and removing a temporary file in the directory
        try
        {
            File file = new File(path, "____x_y_z____");
            if(file.exists())
            {
                file.delete();
            }

            file.createNewFile();
            file.delete();
        }
        catch(Throwable t)
        {
            if(Utile.isDebug())
            {
                Utile.LogError("Native", t.toString());
            }

            return false;
        }

        return true;
    }

    /**
     * Skips null or empty input silently; apply() writes the value in the background.
     */
    private static void SavePersistentDataPathToSharedPreferences(final SharedPreferences sp, final String key, final String value)
    {
        if(sp == null || key == null || value == null)
        {
            return;
        }
        else if(key.isEmpty() || value.isEmpty())
        {
            return;
        }

        try
        {
            sp.edit().putString(key, value).apply();
        }
        catch(Throwable t)
        {
            if(Utile.isDebug())
            {
                Utile.LogError("Native", t.toString());
            }
        }
    }

    /**
     * Process-wide cache; empty means no path has been chosen yet.
     */
    private static String mPersistentDataPath = "";
    public static String GetPersistentDataPath()
    {
        if(!mPersistentDataPath.isEmpty())
        {
            return mPersistentDataPath;
        }

        SharedPreferences sp = null;
        final String key = "__x__PersistPath_x__KEY__";
        try
        {
            sp = ActivityInstanceManager.GetCurrentActivity().getSharedPreferences("DeviceSettings", Context.MODE_PRIVATE);
            final String path = sp.getString(key, "");
            // A saved path is reused only while still writable, so storage that went away falls
            // through to the next choice.
            if(!path.isEmpty() && IsPathWriteable(path))
            {
                mPersistentDataPath = path;

                return mPersistentDataPath;
            }
        }
        catch(Throwable t)
        {
            if(Utile.isDebug())
            {
                Utile.LogError("Native", t.toString());
            }
        }

        try
        {
            // getExternalFilesDir can return null when storage is unavailable; the resulting
            // exception is caught and the internal directory is used.
            final String path = ActivityInstanceManager.GetCurrentActivity().getExternalFilesDir("").getAbsolutePath();
            if(!path.isEmpty() && IsPathWriteable(path))
            {
                mPersistentDataPath = path;

                // If the preferences could not be opened, sp is null and the save is skipped.
                SavePersistentDataPathToSharedPreferences(sp, key, mPersistentDataPath);

                return mPersistentDataPath;
            }
        }
        catch(Throwable t)
        {
            if(Utile.isDebug())
            {
                Utile.LogError("Native", t.toString());
            }
        }

        // Last resort with no try, so a failure here reaches the caller.
        mPersistentDataPath = ActivityInstanceManager.GetCurrentActivity().getFilesDir().getAbsolutePath();

        SavePersistentDataPathToSharedPreferences(sp, key, mPersistentDataPath);

        return mPersistentDataPath;
    }

	public static String GetPersistentAssetsDataPath()
    {
        // e.g. a base of /a/files gives /a/files/dragon2017/assets/, always with a trailing slash.
        return GetPersistentDataPath() + "/dragon2017/assets/";
    }
    
}
