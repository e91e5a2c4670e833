/*
 * Places native .so libraries where System.load can use them, and mirrors bundled asset trees to
 * writable storage. A library is looked for first as a .bytes file in the writable comlibs folder
 * under DeviceEnvironment's persistent data path, then as a comlibs asset inside the APK. The CPU
 * architecture set through SetCPUArchitecture picks the subfolder for both sources. The chosen
 * file is copied to the app's private libs directory as <name>.so, with a stored MD5 that lets an
 * unchanged copy from the writable folder be skipped. GetApplibDirectory reads the Activity that
 * CopySOToApplib, CopySOToReadWrite and LoadSO store, so one of those must have run before any
 * path into that directory is built.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.weltara.sdk.SDKReportClient;
import com.weltara.sdk.Utile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class DynamicSOLoader
{
	private static String TAG = "MufSDK";

    /**
     * Starts unknown, which gives an empty folder prefix until SetCPUArchitecture receives a valid
     * code. Every path-building method reads it.
     */
    private static CPUArchitecture mStaticCPUArchitecture = CPUArchitecture.ARCH_UNKNOWN;

    /**
     * Used only inside this class; SetCPUArchitecture and GetCPUArchitecture translate it to and
     * from the integer codes 1 to 3.
     */
    private enum CPUArchitecture
    {
        ARCH_UNKNOWN,
        ARCH_X86,
        ARCH_ARMV7,
        ARCH_ARMV64,
    }

    /**
     * Records how far the last CopySOToApplib got: 0 at start, 1 when the writable copy was found,
     * 2 once copying from it begins, 3 once the file copy starts, 10 when the APK asset was chosen
     * instead, and 100 when neither exists. An exception keeps whatever value was set last, and
     * LoadSO's copy steps also set 2 and 3.
     */
    public static int m_iCopySoToApplibErrorCode = 0;


    /**
     * Maps 1 to x86, 2 to ARMv7 and 3 to ARM64. Any other code logs only in debug, returns false
     * and keeps the previous architecture.
     */
    public static boolean SetCPUArchitecture(int cpu_architecture)
    {
        if (cpu_architecture == 1)
        {
            if (Utile.isDebug())
            {
                Utile.LogDebug(TAG, "Setup cpu architecture: x86");
            }
            mStaticCPUArchitecture = CPUArchitecture.ARCH_X86;
            return true;
        }
        else if (cpu_architecture == 2)
        {
            if (Utile.isDebug())
            {
                Utile.LogDebug(TAG, "Setup cpu architecture: armv7");
            }
            mStaticCPUArchitecture = CPUArchitecture.ARCH_ARMV7;
            return true;
        }
        else if (cpu_architecture == 3)
        {
            if (Utile.isDebug())
            {
                Utile.LogDebug(TAG, "Setup cpu architecture: armv64");
            }
            mStaticCPUArchitecture = CPUArchitecture.ARCH_ARMV64;
            return true;
         }
        else
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "Setup wrong architecture :" + cpu_architecture);
            }
        }
        return false;
    }
    /**
     * Inverse of SetCPUArchitecture: returns the same code 1, 2 or 3 that set the current value,
     * or 0 while it is still unknown.
     */
    public static int GetCPUArchitecture()
    {
        if(mStaticCPUArchitecture == CPUArchitecture.ARCH_X86)
        {
            return 1;
        }
        if(mStaticCPUArchitecture == CPUArchitecture.ARCH_ARMV7)
        {
            return 2;
        }
        if(mStaticCPUArchitecture == CPUArchitecture.ARCH_ARMV64)
        {
            return 3;
        }
        return 0;
    }

    /**
     * Any exception from the File check counts as absent, so callers only ever see true or false.
     */
    private static boolean IsFileExists(String path)
    {
        try
        {
            File soLib = new File(path);

            if (!soLib.exists())
            {
                if (Utile.isDebug())
                {
                    Utile.LogError("Check File Failed: " + path);
                }
                return false;
            }

            if (Utile.isDebug())
            {
                Utile.LogDebug("File IS OK " + path);
            }
            return true;
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "7:" + e.toString());
            }
        }
        return false;
    }
    /**
     * Tries the MD5-aware copy first. Only when that returns false does it fall back to
     * DirectoryUtil.CopyFile, and the fallback counts as success if it throws nothing. A fallback
     * failure is reported through SDKReportClient.SendError and gives false.
     */
    public static boolean CopySdcardFile(String fromFile, String toFile)
    {
        m_iCopySoToApplibErrorCode = 3;

        boolean ret = false;
        ret = CopySdcardFileWithMD5(fromFile, toFile);
        if (!ret)
        {
            try
            {
                long t = System.currentTimeMillis();

                DirectoryUtil.CopyFile(new File(fromFile), new File(toFile));
                ret = true;

                long elapsed = System.currentTimeMillis() - t;
                if (Utile.isDebug())
                {
                    Utile.LogDebug("CopySdcardFile, elapsed time: " + elapsed + " milliseconds, " + fromFile + " TO " + toFile);
                }
            }
            catch (Throwable e)
            {
                String szError = "CopySdcardFile, Throwable:" + e.toString();
                if (Utile.isDebug())
                {
                    Utile.LogError(TAG, szError);
                }
                SDKReportClient.SendError(szError);
            }
        }

        return ret;
    }

    /**
     * Copies fromFile to toFile unless toFile exists and its stored digest matches the MD5 of the
     * source. It then reports success only if both files end up the same length. The digest is
     * kept through Utile.writeToFile under a key derived from the target path, so each target has
     * its own record.
     */
    public static boolean CopySdcardFileWithMD5(String fromFile, String toFile)
    {
        m_iCopySoToApplibErrorCode = 3;

        boolean ret = false;
        boolean bRet = false;
        boolean needCopy = true;
        byte[] buffer = null;
        MessageDigest digest = null;

        long t;
        long elapsed = 0;
        long md5Elapsed = 0;
        // This first phase only decides needCopy. Any failure here leaves needCopy true, so an
        // error costs a full copy and nothing more.
        try
        {
            long t2 = System.currentTimeMillis();
            String fromFileMD5 = null;
            File inputFile = new File(toFile);
            if (inputFile.exists())
            {
                String lastCopyFileMD5 = null;

                // The key is Utile.MD5 of the target path followed by '_lastCopyFileMD5', the same
                // key written after a successful copy below.
                lastCopyFileMD5 = Utile.readFromFile(null, Utile.MD5(toFile) + "_lastCopyFileMD5");
                md5Elapsed = System.currentTimeMillis() - t2;
                if (Utile.isDebug()) Utile.LogDebug("CopySdcardFileWithMD5, md5 elapsed time: " + md5Elapsed + " milliseconds, lastCopyFileMD5: " + lastCopyFileMD5 + ", " + toFile);

                // The stored value must be 32 characters, the length of a hex MD5, before the
                // source is hashed; anything else forces a copy.
                if (lastCopyFileMD5 != null && lastCopyFileMD5.length() == 32)
                {
                    t = System.currentTimeMillis();
                    // 1024 × 1000 = 1,024,000 bytes. The copy loop below reuses this buffer, so it
                    // is allocated once per call.
                    buffer = new byte[1024 * 1000];

                    try
                    {
                        fromFileMD5 = Utile.FileMD5(fromFile, buffer);
                        if (fromFileMD5 != null && !fromFileMD5.isEmpty())
                        {
                            // Both sides are lowercased, so a digest stored in upper case still
                            // matches the same digest computed in lower case.
                            fromFileMD5 = fromFileMD5.toLowerCase();
                            lastCopyFileMD5 = lastCopyFileMD5.toLowerCase();
                            if (fromFileMD5.contentEquals(lastCopyFileMD5))
                            {
                                needCopy = false;
                            }

                            elapsed = System.currentTimeMillis() - t;
                            Log.d(TAG, "CopySdcardFileWithMD5, md5 elapsed time: " + elapsed + " milliseconds, fromFileMD5: " + fromFileMD5 + ", " + fromFile);
                        }
                    }
                    catch (Throwable e)
                    {

                    }
                }
            }
        }
        catch (Throwable e)
        {
        }

        // Reset so that the next phase times only the digest updates done during copying.
        md5Elapsed = 0;
        try
        {
            t = System.currentTimeMillis();
            if (needCopy)
            {
                // An exception from here on goes to the outer catch, which reports it and returns
                // false, so CopySdcardFile then tries its fallback.
                InputStream input = new FileInputStream(fromFile);
                OutputStream output = new FileOutputStream(toFile);

                if (buffer == null)
                {
                    buffer = new byte[1024 * 1000];
                }

                // Each chunk is written and then fed to the digest, so the MD5 covers exactly the
                // bytes written without reading the file a second time.
                for (int len = 0; (len = input.read(buffer)) != -1;)
                {
                    output.write(buffer, 0, len);

                    if (digest == null)
                    {
                        digest = MessageDigest.getInstance("MD5");
                    }
                    if (digest != null)
                    {
                        try
                        {
                            long t3 = System.currentTimeMillis();
                            digest.update(buffer, 0, len);
                            md5Elapsed += System.currentTimeMillis() - t3;
                        }
                        catch (Throwable e)
                        {
                        }
                    }
                }
                try
                {
                    output.flush();
                }
                catch (Throwable e)
                {
                }

                try
                {
                    output.close();
                }
                catch (Throwable e)
                {
                }
                try
                {
                    input.close();
                }
                catch (Throwable e)
                {
                }

                // The new digest is stored only after a full copy, so the next call can skip
                // copying when the source has not changed.
                if (digest != null)
                {
                    try
                    {
                        byte[] md5bytes = digest.digest();
                        String string = Utile.toHexString(md5bytes);
                        string = string.toLowerCase();

                        Utile.writeToFile(null, Utile.MD5(toFile) + "_lastCopyFileMD5", string);
                        Log.d(TAG, "CopySdcardFileWithMD5, md5 elapsed time: " + md5Elapsed + " milliseconds, md5: " + string + ", " + toFile);
                    }
                    catch (Throwable e)
                    {
                    }
                }
            }

            // This check runs whether or not a copy happened, and equal length is the only test of
            // the result. When needCopy is false, it confirms the kept target against the source.
            File f_inFile = new File(fromFile);
            long file_length = f_inFile.length();
            f_inFile = new File(toFile);
            if (file_length == f_inFile.length())
            {
                bRet = true;
            }

            ret = bRet;
            elapsed = System.currentTimeMillis() - t;
            Log.d(TAG, "CopySdcardFileWithMD5, elapsed time: " + elapsed + " milliseconds, result: " + bRet + ", FROM " + fromFile + " TO " + toFile);
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "6:" + e.toString());
            }
            SDKReportClient.SendError("CopySdcardFileWithMD5 EX:" + e.toString());
        }

        return ret;
    }

    /**
     * Returns the ABI folder name wrapped in slashes, e.g. '/arm64-v8a/' for code 3. When the
     * architecture is unknown it logs and returns an empty string.
     */
    private static String GetPrefixFolderNameByPlatform()
    {
        String prefix = "";
        if (mStaticCPUArchitecture == CPUArchitecture.ARCH_X86)
        {
            prefix = "/x86/";
        }
        else if (mStaticCPUArchitecture == CPUArchitecture.ARCH_ARMV7)
        {
            prefix = "/armeabi-v7a/";
        }
        else if (mStaticCPUArchitecture == CPUArchitecture.ARCH_ARMV64)
        {
            prefix = "/arm64-v8a/";
        }
        else
        {
            Log.e(TAG, "unkown cpu architecture");
        }

        return prefix;
	}

    /**
     * Copies the UnityData and comlibs asset trees under the persistent data path once, using a
     * marker file as the done flag. The marker's name is the persistent path with '_Copy_IL2CPP_'
     * appended. Returns true only when a copy ran in this call and both trees succeeded. With the
     * marker present and bAlwaysUpdate false, it returns false without copying.
     */
    public static boolean CopyUnityIL2CPPAssets(final Activity activity,
                                                boolean bAlwaysUpdate)
    {
        boolean ret = false;

        try
        {
            String filename = DeviceEnvironment.GetPersistentAssetsDataPath()
                    + "_Copy_IL2CPP_";

            // A forced update deletes the marker first, so if a forced copy is interrupted, the
            // next call redoes it even without force.
            if (bAlwaysUpdate)
            {
                try
                {
                    File f = new File(filename);
                    if (f.exists())
                    {
                        f.delete();
                    }
                }
                catch (Exception e)
                {
                    Log.e("MufSDK", "Delete exception:" + e.toString());
                }
            }

            if (!new File(filename).exists() || bAlwaysUpdate)
            {
                if (CopyAllAssets(activity, "UnityData") == false)
                {
                    return false;
                }

                if (CopyAllAssets(activity, "comlibs") == false)
                {
                    return false;
                }

                // The marker is written only after both trees have copied, so any failure leaves
                // it absent and the next call retries. Its one-byte content is not read anywhere
                // in this class.
                File CheckFile = new File(filename);
                CheckFile.createNewFile();

                FileOutputStream fos = new FileOutputStream(CheckFile, true);
                fos.write(1);
                fos.close();
                ret = true;
            }
        }
        catch (Throwable e)
        {
            Log.e(TAG, "I/O Exception", e);
        }

        return ret;

    }

    /**
     * Walks an asset path recursively. AssetManager.list returns an empty array for a plain file,
     * which is then copied with CopySingleFile. A folder is created under the persistent path and
     * each child is handled in turn. The first failing entry stops the walk with false, and files
     * already copied stay in place.
     */
    private static boolean CopyAllAssets(final Activity activity, String fromAssetPath)
    {
        AssetManager assetManager = activity.getAssets();

        try
        {
            String[] files = assetManager.list(fromAssetPath);

            if (files.length == 0)
            {
                if (!CopySingleFile(activity, fromAssetPath))
                {
                    return false;
                }
            }
            else
            {
                String path = DeviceEnvironment
                        .GetPersistentAssetsDataPath() + "/" + fromAssetPath;
                File f = new File(path);
                // mkdir creates only one level. The parents already exist because the recursion
                // creates each folder before it descends into it.
                if (!f.exists()) {
                    f.mkdir();
                }
                for (String file : files)
                {
                    if (!CopyAllAssets(activity, fromAssetPath + "/" + file))
                    {
                        return false;
                    }
                }
            }

        }
        catch (IOException e)
        {
            Log.e(TAG, "I/O Exception", e);
            return false;
        }

        return true;
    }

    /**
     * Copies one asset to the same relative path under the persistent data path, replacing any
     * existing file. It succeeds only when the bytes read equal the size available() reported at
     * open. On a mismatch the new file is deleted and the method returns false.
     */
    private static boolean CopySingleFile(final Activity activity, String fromAssetPath)
    {
        AssetManager assetManager = activity.getAssets();
        boolean res = false;
        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = assetManager.open(fromAssetPath);
            int length = in.available();
            String path = DeviceEnvironment.GetPersistentAssetsDataPath()
                    + "/" + fromAssetPath;

            try
            {
                File f = new File(path);
                if (f.exists())
                {
                    f.delete();
                }
            }
            catch (Exception e)
            {
                Log.e("MufSDK", "Delete exception:" + e.toString());
            }

            out = new FileOutputStream(path);

            // 1024 × 500 = 512,000 bytes.
            byte[] buffer = new byte[1024 * 500];
            int read;
            int total = 0;
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
                total += read;
            }

            // The streams are closed and nulled here, so the cleanup after the catch only closes
            // streams left open by an exception.
            in.close();
            in = null;

            out.flush();
            out.close();
            out = null;

            if (total != length)
            {
                Log.e("MufSDK", "!!Size not match!!" + total + " : " + length + " File: " + fromAssetPath);
                try
                {
                    File f = new File(path);
                    if (f.exists())
                    {
                        f.delete();
                    }
                }
                catch (Exception e)
                {
                    Log.e("MufSDK", "Delete exception:" + e.toString());
                }
            }
            else
            {
                res = true;
                if (Utile.isDebug())
                {
                    Log.e("MufSDK", "Copy size: " + total + " : " + length + " File: "
                            + fromAssetPath);
                }
            }
        }
        catch (Exception e)
        {
            Log.e("MufSDK", e.getMessage());
        }

        if (in != null)
        {
            try
            {
                in.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        if (out != null)
        {
            try
            {
                out.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * Asset path of a library inside the APK, e.g. soName 'foo' with code 3 gives
     * 'comlibs/arm64-v8a/foo.bytes'.
     */
    private static String GetAPKSOPath(String soName)
    {
        String prefix = GetPrefixFolderNameByPlatform();
        return "comlibs" + prefix + soName + ".bytes";
    }

    /**
     * Writable counterpart of GetAPKSOPath: the same relative path under the persistent data path,
     * e.g. <persistent>/comlibs/x86/foo.bytes for code 1.
     */
    private static String GetDynamicDownloadFolderPath(String soName)
    {
        String prefix = "/comlibs" + GetPrefixFolderNameByPlatform();

        String soFullPath = DeviceEnvironment
                .GetPersistentAssetsDataPath()
                + prefix + soName + ".bytes";

        return soFullPath;
    }

    /**
     * A missing file is reported through SDKReportClient.SendError even when the caller then finds
     * the library in the APK.
     */
    private static boolean HasSOInDynamicDownloadFolder(String soName)
    {
        try
        {
            String soFullPath = GetDynamicDownloadFolderPath(soName);

            if (Utile.isDebug()) Utile.LogDebug(TAG, "check:" + soFullPath);
            boolean res = IsFileExists(soFullPath);
            if (!res)
            {
                SDKReportClient.SendError("Can't find so:" + soFullPath);
            }
            return res;
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "5:" + e.toString());
            }
            SDKReportClient.SendError("HasSOInDynamicDownloadFolder EX:" + e.toString());
        }

        return false;
    }

    /**
     * Copies <persistent>/comlibs/<abi>/<name>.bytes to <libs dir>/<name>.so through
     * CopySdcardFile, so both the MD5 skip and the DirectoryUtil fallback apply.
     */
    private static boolean CopyDynamicDownloadFolderSO2Applib(String soName)
    {
        try
        {
            m_iCopySoToApplibErrorCode = 2;

            if (Utile.isDebug()) Utile.LogDebug("Copy " + soName + " Start");

            String soFullPath = GetDynamicDownloadFolderPath(soName);
            String targetSOFullPath = GetApplibPath(soName);

            if (Utile.isDebug()) Utile.LogDebug(soFullPath + " TO1 " + targetSOFullPath);

            return DynamicSOLoader.CopySdcardFile(soFullPath, targetSOFullPath);
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "4:" + e.toString());
            }
            SDKReportClient.SendError("CopyDynamicDownloadFolderSO2Applib EX:" + e.toString());
        }
        return false;
    }

    /**
     * Passes the asset-relative path to FileUtile.IsFileExist, not the File-based IsFileExists
     * used for the writable folder.
     */
    private static boolean HasSOInAPK(String soName)
    {
        String soPath = GetAPKSOPath(soName);
        if (Utile.isDebug()) Utile.LogDebug(TAG, "check apk:" + soPath);

        return FileUtile.IsFileExist(soPath);
    }

    /**
     * Reads the whole asset into one array through FileUtile.ReadFile and writes it to
     * targetSOFullPath, overwriting any existing file. No MD5 record is kept, so every call
     * rewrites the file. Errors are logged only in debug and give false.
     */
    private static boolean CopyAPKSO2ApplibWithPath(String soName, String targetSOFullPath)
    {
        try
        {
            String apkPath = GetAPKSOPath(soName);
            byte[] soArray = FileUtile.ReadFile(apkPath);
            FileOutputStream out = new FileOutputStream(targetSOFullPath);
            out.write(soArray);
            out.flush();
            out.close();
            return true;
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "3:" + e.toString());
            }
        }
        return false;
    }

    /**
     * Puts the APK copy at the writable .bytes path, where HasSOInDynamicDownloadFolder finds it
     * and where later copies look first. FileOutputStream does not create folders, so the
     * comlibs/<abi> folder must already exist.
     */
    private static boolean CopyAPKSO2ReadWrite(String soName)
    {
        try
        {
            String targetSOFullPath = GetDynamicDownloadFolderPath(soName);
            return CopyAPKSO2ApplibWithPath(soName, targetSOFullPath);
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "3:" + e.toString());
            }
            SDKReportClient.SendError("CopyAPKSO2Applib EX:" + e.toString());
        }
        return false;
    }

    private static boolean CopyAPKSO2Applib(String soName)
    {
        try
        {
            String targetSOFullPath = GetApplibPath(soName);
            return CopyAPKSO2ApplibWithPath(soName, targetSOFullPath);
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "3:" + e.toString());
            }
            SDKReportClient.SendError("CopyAPKSO2Applib EX:" + e.toString());
        }
        return false;
    }

    /**
     * System.load needs an absolute path, which GetApplibPath provides. A load error such as
     * UnsatisfiedLinkError is caught here and turned into false.
     */
    private static boolean LoadSOInApplib(String soName)
    {
        try
        {
            String soPath = GetApplibPath(soName);

            if(!IsFileExists(soPath))
            {
                if (Utile.isDebug())
                {
                    Utile.LogError(TAG, "Can't find so at path " + soPath);
                }
                return false;
            }
            else
            {
                System.load(soPath);
                return true;
            }
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "2:" + e.toString());
            }
        }
        return false;
    }

    /**
     * Removes the copied .so. A missing file is ignored, and errors are logged only in debug.
     */
    private static void DeleteApplib(String soName)
    {
        try
        {
            String soPath = GetApplibPath(soName);
            File f = new File(soPath);
            if (f.exists())
            {
                f.delete();
            }
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "22:" + e.toString());
            }
        }
    }

	/**
	 * Returns the absolute path of the app-private 'libs' directory from Context.getDir, which
	 * creates it when missing. If that directory can't be found or made, it tries 'lib', and if
	 * that fails too it still returns the 'libs' path. mCurrentActivity is read before the try, so
	 * an Activity must have been stored first.
	 */
	public static String GetApplibDirectory()
    {
        String ret = mCurrentActivity.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath();
        try
        {
            File cFile = new File(ret);
            if (cFile.exists())
            {
                return ret;
            }
            if (cFile.mkdir())
            {
                return ret;
            }
            String libPath = mCurrentActivity.getDir("lib", Context.MODE_PRIVATE).getAbsolutePath();
            cFile = new File(libPath);

            if (cFile.exists())
            {
                return libPath;
            }
            if (cFile.mkdir())
            {
                return libPath;
            }
        }
        catch (Exception e)
        {
        }
        return ret;
    }

    /**
     * e.g. soName 'foo' gives <libs dir>/foo.so. The name must not carry an extension, because
     * '.so' is appended.
     */
    public static String GetApplibPath(String soName)
    {
        return GetApplibDirectory() + "/" + soName + ".so";
    }

    /**
     * Set by each public entry point that takes an Activity, and kept afterwards for
     * GetApplibDirectory.
     */
    private static Activity mCurrentActivity = null;

    /**
     * Places the library in the libs directory without loading it, and prefers the writable copy
     * over the APK asset. Returns the copy's result, or false when neither source exists or an
     * exception occurs. m_iCopySoToApplibErrorCode tells which case happened.
     */
    public static boolean CopySOToApplib(String soName, Activity activity)
    {
        m_iCopySoToApplibErrorCode = 0;

        try
        {
            mCurrentActivity = activity;

            if (HasSOInDynamicDownloadFolder(soName))
            {

                m_iCopySoToApplibErrorCode = 1;

                if (Utile.isDebug())
                {
                    Utile.LogDebug(TAG, "dynamic load .so from RW folder");
                }
                return CopyDynamicDownloadFolderSO2Applib(soName);
            }
            else if (HasSOInAPK(soName))
            {
                m_iCopySoToApplibErrorCode = 10;

                if (Utile.isDebug())
                {
                    Utile.LogDebug(TAG, "dynamic load .so from APK folder");
                }

                return CopyAPKSO2Applib(soName);
            }
            else
            {
                m_iCopySoToApplibErrorCode = 100;
            }
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "1:" + e.toString());
            }

            SDKReportClient.SendError("CopySOToApplib EX:" + e.toString());
        }
        // Reached both when no source exists and after an exception. It logs whether or not debug
        // is on.
        Utile.LogError(TAG, "Can't find SO " + soName);
        return false;
    }

    /**
     * Copies the library from the APK asset to the writable folder only. It doesn't touch the libs
     * directory or the error code.
     */
    public static boolean CopySOToReadWrite(String soName, Activity activity)
    {
        try
        {
            mCurrentActivity = activity;

            if (!HasSOInAPK(soName))
            {
                Log.e("MufSDK", "Don't has SO " + soName);
                return false;
            }
            return CopyAPKSO2ReadWrite(soName);
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "1:" + e.toString());
            }

            SDKReportClient.SendError("CopySOToApplib EX:" + e.toString());
        }
        Utile.LogError(TAG, "Can't find SO " + soName);
        return false;
    }

    /**
     * Copies the library into the libs directory by the same source choice as CopySOToApplib,
     * loads it with System.load, then deletes the copied file. The copy result is not checked;
     * LoadSOInApplib returns false quietly if no file is there.
     */
    public static void LoadSO(String soName, Activity activity)
    {
        try
        {
            mCurrentActivity = activity;

            if (HasSOInDynamicDownloadFolder(soName))
            {
                if (Utile.isDebug())
                {
                    Utile.LogDebug(TAG, "dynamic load .so from RW folder");
                }

                CopyDynamicDownloadFolderSO2Applib(soName);
            }
            else if (HasSOInAPK(soName))
            {
                if (Utile.isDebug())
                {
                    Utile.LogDebug(TAG, "dynamic load .so from APK folder");
                }

                CopyAPKSO2Applib(soName);
            }
            else
            {
                if (Utile.isDebug())
                {
                    Utile.LogError(TAG, "Can't find SO " + soName);
                }
                return;
            }

            LoadSOInApplib(soName);
            // Deleting the file after loading doesn't unload the library from the process. With no
            // target left, the next call copies again in full.
            DeleteApplib(soName);
        }
        catch (Throwable e)
        {
            Log.e(TAG, "1:" + e.toString());
        }
    }

}
