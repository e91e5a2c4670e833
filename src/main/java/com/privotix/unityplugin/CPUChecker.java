/*
 * Decides whether the installed package carries native code usable on this device, and if not
 * shows a dialog whose Exit button finishes the activity. IsApkValidate stores the AssetManager in
 * a static field that IsFileExist reads, so HasArmSO and HasX86SO return false until IsApkValidate
 * has run. The checks run in order: ARM asset present, then an x86 device with the x86 asset, then
 * an x86 device whose class loader can find the activity's native library.
 */
package com.privotix.unityplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

@SuppressLint("NewApi")
public class CPUChecker {
    public final static String META_DATA_LIB_NAME = "android.app.lib_name";

    private static AssetManager mAssetManager;
    public static boolean IsX86()
    {
        try
        {
            // Reads the two bytes at offset 18 of the system libc, the machine field of an ELF
            // header, and combines them little-endian: bytes 0x3E then 0x00 give 62. Only 3 or 62
            // report true; any read error reports false.
            File systemFile = new File(Environment.getRootDirectory(), "lib/libc.so");
            RandomAccessFile aRead = new RandomAccessFile(systemFile, "r");
            aRead.seek(18);
            byte[] readBuffer = new byte[2];
            aRead.readFully(readBuffer);
            int t1 = readBuffer[0] & 0xFF;
            int t2 = readBuffer[1] & 0xFF;
            int result = (t2 << 8) | t1;
            aRead.close();
            if (result == 3 || result == 62)
            {
                return true;
            }
        }
        catch (Throwable e)
        {

        }

        return false;
    }

    /**
     * True only when the asset opens and reports at least one available byte, so an empty asset
     * counts as missing; always false before an AssetManager is stored.
     */
    public static boolean IsFileExist(String fileName)
    {
        if (mAssetManager == null)
            return false;

        InputStream inputStream = null;

        try
        {
            inputStream = mAssetManager.open(fileName);
        }
        catch (Throwable t)
        {
            return false;
        }

        if (inputStream == null)
            return false;

        boolean exist = false;
        if (inputStream != null)
        {
            try
            {
                if (inputStream.available() > 0)
                    exist = true;
            }
            catch (Throwable t)
            {
                return false;
            }

            try
            {
                inputStream.close();
            }
            catch (Throwable t)
            {
            }
        }

        return exist;
    }

    public static boolean HasX86SO()
    {
        return IsFileExist("comlibs/x86/libmoba.bytes");
    }

    public static boolean HasArmSO()
    {
        return IsFileExist("comlibs/armeabi-v7a/libmoba.bytes");
    }

    public static boolean IsApkValidate(final Activity kActivity, final AssetManager assetManager)
    {
        // Must come first, because IsFileExist reads this field.
        mAssetManager = assetManager;

        if (HasArmSO())
        {
            return true;
        }

        boolean isX86 = IsX86();
        if (isX86 && HasX86SO())
            return true;

        if (isX86)
        {
            try
            {
                // The library name comes from the activity's android.app.lib_name meta-data and
                // defaults to "main"; a null from findLibrary falls through to the error dialog,
                // as does a NameNotFoundException.
                ActivityInfo info = kActivity.getPackageManager().getActivityInfo(kActivity.getIntent().getComponent(), PackageManager.GET_META_DATA);
                String libname = "main";

                if (info.metaData != null)
                {
                    String s = info.metaData.getString(META_DATA_LIB_NAME);
                    if (s != null)
                        libname = s;
                }

                if (((BaseDexClassLoader)kActivity.getClassLoader()).findLibrary(libname) == null)
                {
                }
                else
                    return true;
            }
            catch (PackageManager.NameNotFoundException e)
            {

            }
        }
        else if (!isX86)
        {
            if (HasArmSO())
                return true;
        }

        // Reached when no check above passed; the method returns false at once, while the activity
        // finishes only when the user taps Exit.
        new AlertDialog.Builder(kActivity).setTitle("oops").setMessage("Please download game from store again!!!")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        kActivity.finish();
                    }
                }).show();
        return false;
    }
}
