/*
 * Resolves a writable directory for SDK data, caches it for the process and creates a muf_sdk
 * subfolder inside it; it can also pop a simple alert on the current activity.
 * GetPersistentDataPath tries three places in order: the path remembered in the "DeviceSettings"
 * preferences, then the app's external files directory, then the internal files directory. A
 * chosen fallback is written back to preferences so later launches reuse it. Writability is tested
 * with a throwaway probe file.
 */
package com.weltara.sdk.deviceutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.weltara.sdk.tools.ActivityUtil;

import java.io.File;

public class DeviceEnvironment {
    /**
     * Process-wide cache. Empty means not resolved yet; once set, it is returned without any
     * further check.
     */
    private static String mPersistentDataPath = "";
    private static boolean checkSDCardStatus() {
        String status = Environment.getExternalStorageState();
        return (status == Environment.MEDIA_MOUNTED);
    }

    /**
     * A path counts as writeable when creating and deleting a probe file inside it raises no
     * exception. Null or empty paths are rejected up front.
     */
    private static boolean IsPathWriteable(String sPath)
    {
        if ((sPath == null) || sPath.isEmpty())
        {
            return false;
        }

        try
        {
            File file = new File(sPath, "____x_y_z____");

            // Any leftover probe from an earlier run is removed first.
            if (file.exists())
            {
                file.delete();
            }
            file.createNewFile();
            file.delete();
            return true;
        }
        catch (Throwable localThrowable)
        {
            Log.e("Native", localThrowable.toString());
        }

        return false;
    }

    private static void SavePersistentDataPathToSharedPreferences(SharedPreferences sp, String sKey, String sValue)
    {
        // Null or empty keys and values are never stored, so the preference is left unchanged.
        if ((sp == null) || (sKey == null) || (sValue == null) || (sKey.isEmpty()) || (sValue.isEmpty())) {
            return;
        }
        try
        {
            sp.edit().putString(sKey, sValue).apply();
        }
        catch (Throwable localThrowable)
        {
            Log.e("Native", localThrowable.toString());
        }
    }

    private static String GetPersistentDataPath(Activity act)
    {
        if (!mPersistentDataPath.isEmpty()) {
            return mPersistentDataPath;
        }
        // Stays null if opening preferences throws; the later saves then return without writing.
        SharedPreferences sp = null;
        try
        {
            sp = act.getSharedPreferences("DeviceSettings", 0);

            String path = sp.getString("__x__PersistPath_x__KEY__", "");

            // A stored path that is no longer writeable falls through to the next candidate.
            if ((!path.isEmpty()) && (IsPathWriteable(path)))
            {
                mPersistentDataPath = path;
                return mPersistentDataPath;
            }
        }
        catch (Throwable localThrowable1)
        {
            Log.e("Native", localThrowable1.toString());
        }
        String path;
        try
        {
            // getExternalFilesDir can return null, for example when external storage is
            // unavailable. The resulting exception is caught and the internal directory is used
            // instead.
            path = act.getExternalFilesDir("").getAbsolutePath();

            if ((!path.isEmpty()) && (IsPathWriteable(path)))
            {
                mPersistentDataPath = path;
                SavePersistentDataPathToSharedPreferences(sp, "__x__PersistPath_x__KEY__", mPersistentDataPath);
                return mPersistentDataPath;
            }
        }
        catch (Throwable localThrowable2)
        {
            Log.e("Native", localThrowable2.toString());
        }
        // Last resort, taken without a writeability probe.
        mPersistentDataPath = act.getFilesDir().getAbsolutePath();
        SavePersistentDataPathToSharedPreferences(sp, "__x__PersistPath_x__KEY__", mPersistentDataPath);
        return mPersistentDataPath;
    }

    public static String GetPersistentAssetsDataPath(Activity act)
    {
        // The result always ends with a slash and is returned even if the directory could not be
        // created.
        String path = GetPersistentDataPath(act) + "/muf_sdk/";
        File file;
        try
        {
            file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            return path;
        }
        catch (Throwable localThrowable)
        {
            Log.e("Native", localThrowable.toString());
        }
        return path;
    }

    public static void ShowAlertDialog(final String sTitle,final String sContent)
    {
        // Runs on the UI thread because dialogs must be created there. Any failure, such as a
        // missing current activity, is silently ignored.
        ActivityUtil.runTaskOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityUtil.getInstance().getCurrentActivity());
                    // The Confirm button has no action of its own; pressing it just closes the
                    // alert.
                    builder.setTitle(sTitle).setMessage(sContent).setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });


                    AlertDialog alertDialog1 = builder.create();
                    alertDialog1.show();
                } catch (Throwable localThrowable)
                {
                }
            }
        });
    }
}
