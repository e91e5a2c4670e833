/*
 * Static helpers for an Android plugin. They cover debug-gated logging that also appends to a
 * cache file, CPU, ABI and memory queries, file and path utilities, a persisted close time, intent
 * tag handling, hashing, logcat and ANR trace capture, and Google Play services status lookup.
 * Nearly every method catches any Throwable, logs it only when the debug flag is on, and returns a
 * neutral value such as "", 0, -1, false or null instead of throwing. Static state is shared by
 * all callers: the debug flag, a lock for file log writes, a cached CPU string, one reused
 * MemoryInfo, one wake lock and one main-thread handler. Methods given a null Context fall back to
 * an application context obtained by reflection, and the cache files share one "ML-Logcats"
 * folder.
 */
package com.weltara.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds only static members, so every field below is process-wide state shared by all callers and
 * threads.
 */
public class Utile {
    // =========================== Log
    public static void SetDebug(boolean isDebug) {
        // The confirmation goes straight to Logcat with Log.d because debug is not yet true at
        // this point, so LogDebug would drop it.
        if (isDebug) {
            Log.d(TAG, "SetDebug: true");
        }
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * Off by default: every Log* overload and toastMakeText does nothing until SetDebug(true) is
     * called.
     */
    private static boolean debug = false;
    private static final String TAG = "UnityPlugin";
    /**
     * Serializes the open, append and close sequence on the shared MLLog.log so two queued
     * messages never interleave in the file.
     */
    private static ReentrantLock mThreadLock = new ReentrantLock();

    /**
     * Appends "tag : msg" plus CRLF to ML-Logcats/MLLog.log under the cache directory. This
     * happens only when DeviceInformation.mStaticContext is set and SDKReportClient.mIsDebugMode
     * is true, on top of the caller's own debug check. The file is reopened in append mode for
     * each message.
     */
    private static void WriteToFile(final String tag, final String msg) {
        try {
            if (DeviceInformation.mStaticContext == null) {
                return;
            }

            if (!SDKReportClient.mIsDebugMode) {
                return;
            }

            // runOnUiThread runs the work at once on the UI thread and queues it from any other
            // thread, so a background caller returns before the line is written.
            DeviceInformation.mStaticContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mThreadLock.lock();
                    try {
                        // GetCacheDir already creates the folder, so the exists check here only
                        // repeats that guard.
                        File dirFile = new File(Utile.GetCacheDir(DeviceInformation.mStaticContext, "ML-Logcats"));
                        if (!dirFile.exists()) {
                            dirFile.mkdir();
                        }
                        File file = new File(dirFile, "MLLog.log");
                        FileOutputStream outputStream = new FileOutputStream(file, true);
                        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(outputStream));
                        bw.write(tag + " : " + msg + "\r\n");
                        bw.close();
                        outputStream.close();
                    }
                    catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mThreadLock.unlock();
                }
            });
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Debug-level messages go to Logcat at verbose priority through Log.v. All six Log* overloads
     * share the same gate, so nothing reaches Logcat or the file while the debug flag is off.
     */
    public static void LogDebug(String tag, String msg) {
        if (!isDebug()) {
            return;
        }
        WriteToFile(tag, msg);
        Log.v(tag, msg);
    }

    public static void LogWarn(String tag, String msg) {
        if (!isDebug()) {
            return;
        }
        WriteToFile(tag, msg);
        Log.w(tag, msg);
    }

    public static void LogError(String tag, String msg) {
        if (!isDebug()) {
            return;
        }
        WriteToFile(tag, msg);
        Log.e(tag, msg);
    }

    /**
     * The single-argument overloads use the fixed TAG both for the file line and for Logcat.
     */
    public static void LogDebug(String msg) {
        if (!isDebug()) {
            return;
        }
        WriteToFile(TAG, msg);
        Log.v(TAG, msg);
    }

    public static void LogWarn(String msg) {
        if (!isDebug()) {
            return;
        }
        WriteToFile(TAG, msg);
        Log.w(TAG, msg);
    }

    public static void LogError(String msg) {
        if (!isDebug()) {
            return;
        }
        WriteToFile(TAG, msg);
        Log.e(TAG, msg);
    }

    // =========================== System
    private static String mCPU = null;
    /**
     * Returns the first /proc/cpuinfo line whose lowercase form contains "hardware", followed by
     * "&" and Build.HARDWARE. For example, a line "Hardware : X" with Build.HARDWARE "y" gives
     * "Hardware : X&y", label included. The value is cached in mCPU, and a null or empty cache
     * triggers a fresh read, so a failed read is tried again on the next call.
     */
    public static String GetCPU() {
        if (mCPU == null || mCPU.isEmpty()) {
            FileReader fileReader = null;
            BufferedReader cpuReader = null;

            try {
                fileReader = new FileReader("/proc/cpuinfo");
                cpuReader = new BufferedReader(fileReader, 4096);

                String line;
                while ((line = cpuReader.readLine()) != null) {
                    String lower = line.toLowerCase();
                    // Matching on the lowercased line catches the key in any letter case, and the
                    // loop stops at the first match.
                    if (lower.indexOf("hardware") != -1) {
                        mCPU = line;
                        break;
                    }
                }
                if (mCPU == null) {
                    mCPU = "";
                }

                // This runs even when no line matched, so a successful read always leaves at least
                // "&" plus the hardware name, never an empty string.
                mCPU += "&" + Build.HARDWARE;
            }
            catch(Throwable throwable) {
                if (isDebug()) {
                    LogError(TAG, "GetCPU, Exception: " + throwable.toString());
                }
            }
            finally {
                if (cpuReader != null) {
                    try {
                        cpuReader.close();
                    }
                    catch (Throwable throwable) {}
                }

                if (fileReader != null) {
                    try {
                        fileReader.close();
                    }
                    catch (Throwable throwable) {}
                }
            }
        }
        // This is reached when an exception struck before any assignment, and it guarantees
        // callers a non-null string.
        if (mCPU == null) {
            mCPU = "";
        }
        return mCPU;
    }


    /**
     * Takes the first entry of Build.SUPPORTED_ABIS, which is ordered by preference, on API 21 and
     * later, and Build.CPU_ABI below that. Each helper returns null outside its API range, so only
     * one of them yields a value, and a null result becomes "".
     */
    public static String getABI() {
        String abi = "";
        try {
            String[] abis = getSupportedABIs();
            if (abis != null && abis.length > 0) {
                abi = abis[0];
            }
            else {
                abi = getCPUABI();
            }
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogError(TAG, "getABI, Throwable: " + throwable.toString());
            }
        }
        if (abi == null) {
            abi = "";
        }
        return abi;
    }

    /**
     * SUPPORTED_ABIS exists only from Lollipop, hence the version check and the NewApi
     * suppression; returning null tells getABI to try the older field.
     */
    @SuppressLint("NewApi")
    private static String[] getSupportedABIs() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return Build.SUPPORTED_ABIS;
        }
        return null;
    }

    /**
     * CPU_ABI is deprecated from Lollipop on, so it is read only below that level and null is
     * returned otherwise.
     */
    @SuppressWarnings("deprecation")
    private static String getCPUABI() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return Build.CPU_ABI;
        }
        return null;
    }

    /**
     * Returns Build.VERSION.SDK_INT, for example 21 on Lollipop, and 0 only if reading it throws.
     */
    public static int GetAndroidVersionCode() {
        int code = 0;
        try {
            code = Build.VERSION.SDK_INT;
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogError(TAG, ", getAndroidVersionCode, Throwable: " + throwable.toString());
            }
        }
        return code;
    }

    /**
     * Returns the absolute path of <cache dir>/<path>, creating missing folders with mkdirs. It
     * uses the external app cache when external storage is mounted or isn't removable, and the
     * internal cache otherwise. If the base can't be resolved, for example when
     * getExternalCacheDir returns null and getPath throws, cachePath is still "" and "" is
     * returned. A failed mkdirs still returns the path.
     */
    public static String GetCacheDir(Context context, String path) {
        if (context == null) {
            if (isDebug()) {
                // Log.e is called directly here, not LogError, because WriteToFile calls
                // GetCacheDir; going through LogError would queue further file writes from inside
                // the file logger.
                Log.e(TAG, "GetCacheDir, context is null");
            }
            context = getApplicationContext();
        }

        String cachePath = "";
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                cachePath = context.getApplicationContext().getExternalCacheDir().getPath();
            }
            else {
                cachePath = context.getApplicationContext().getCacheDir().getPath();
            }

            File dir = new File(cachePath, path);
            try {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
            catch (Throwable throwable) {
                if (isDebug()) {
                    Log.e(TAG, "GetCacheDir, mkdir Throwable: " + throwable.toString());
                }
            }
            return dir.getAbsolutePath();
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                Log.e(TAG, "GetCacheDir, Throwable: " + throwable.toString());
            }
        }
        return cachePath;
    }

    /**
     * Works like GetCacheDir but for the files directory: getExternalFilesDir("") when external
     * storage is mounted or not removable, getFilesDir otherwise. It returns the absolute path of
     * <base>/<path>, or "" if the base can't be resolved.
     */
    public static String GetFilesDir(Context context, String path) {
        if (context == null) {
            if (isDebug()) {
                // Unlike GetCacheDir, this logs through LogWarn and LogError, which also append to
                // the cache log file when file logging is active.
                LogWarn(TAG, "GetFilesDir, context is null");
            }
            context = getApplicationContext();
        }

        String filesPath = "";
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                filesPath = context.getApplicationContext().getExternalFilesDir("").getPath();
            }
            else {
                filesPath = context.getApplicationContext().getFilesDir().getPath();
            }

            File dir = new File(filesPath, path);
            try {
                if (!dir.exists()) {
                    // mkdir creates only the last path segment, so a nested path such as "a/b" is
                    // created only when "a" already exists; the path is returned either way.
                    dir.mkdir();
                }
            }
            catch (Throwable throwable) {
                if (isDebug()) {
                    LogError(TAG, "GetFilesDir, mkdir Throwable: " + throwable.toString());
                }
            }
            return dir.getAbsolutePath();
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogError(TAG, "GetFilesDir, Throwable: " + throwable.toString());
            }
        }
        return filesPath;
    }

    public static Uri UriFromFile(Activity activity, String filePath) {
        Uri localUri = null;
        try {
            File file = new File(filePath);
            if (Build.VERSION.SDK_INT >= 24) {
                localUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            }
            else {
                localUri = Uri.fromFile(file);
            }
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogError(TAG, "UriFromFile, Throwable: " + throwable.toString());
            }
        }
        return localUri;
    }

    /**
     * Copies source to dest in 16 KiB chunks and truncates any existing dest. It returns true only
     * after every chunk is written and flushed. On failure it returns false, and dest may hold a
     * partial copy. Both streams are closed after the try, however it ended.
     */
    public static boolean CopyFile(File source, File dest) {
        boolean ret = false;

        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(source);
            outputStream = new FileOutputStream(dest);

            byte[] buffTmp = new byte[16 * 1024];
            int len = -1;
            while ((len = inputStream.read(buffTmp)) != -1) {
                outputStream.write(buffTmp, 0, len);
            }
            outputStream.flush();
            ret = true;
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogError(TAG, "CopyFile, Throwable: " + throwable.toString());
            }
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            }
            catch (Throwable throwable) {
                if (isDebug()) {
                    LogError(TAG, "CopyFile, close Throwable: " + throwable.toString());
                }
            }
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            }
            catch (Throwable throwable) {
                if (isDebug()) {
                    LogError(TAG, "CopyFile, close Throwable: " + throwable.toString());
                }
            }
        }
        return ret;
    }

    /**
     * Deletes depth-first: plain files first, subfolders by recursion, then the directory itself,
     * since File.delete fails on a non-empty directory. Null, missing and non-directory arguments
     * are ignored. A failed delete shows only as a false return and leaves the entry in place.
     */
    public static void DeleteDir(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        for (File file: files) {
            if (file.isFile()) {
                try {
                    file.delete();
                }
                catch (Throwable throwable) {
                    if (isDebug()) {
                        LogWarn(TAG, "DeleteDir, Throwable: " + throwable.toString());
                    }
                }
            }
            else if (file.isDirectory()) {
                DeleteDir(file);
            }
        }
        try {
            dir.delete();
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogWarn(TAG, "DeleteDir, Throwable: " + throwable.toString());
            }
        }
    }

    /**
     * Removes a file, or an empty folder, if it exists; a null argument throws inside the try and
     * is only logged.
     */
    public static void DeleteFile(File file) {
        try {
            if (file.exists()) {
                file.delete();
            }
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogWarn(TAG, "DeleteFile, Throwable: " + throwable.toString());
            }
        }
    }

    /**
     * These are multipliers, not divisors. A byte count times MB gives MiB, for example 2147483648
     * * MB = 2048. A KiB count times KB also gives MiB, which is how DumpProcessMemoryInfo
     * converts the PSS figures.
     */
    public static final float KB = (float)1/1024;
    public static final float MB = (float)1/1024/1024;
    public static final float GB = (float)1/1024/1024/1024;
    /**
     * One MemoryInfo shared by all GetMemoryInfo callers: each call refills and returns the same
     * object, so a reference kept from an earlier call changes with later calls.
     */
    private static ActivityManager.MemoryInfo mMemoryInfo = null;
    /**
     * Resolves the ActivityManager, falling back to the reflective application context when
     * context is null, then delegates. If the lookup fails, am stays null and the overload below
     * returns its fallback values.
     */
    public static ActivityManager.MemoryInfo GetMemoryInfo(Context context) {
        if (context == null) {
            if (isDebug()) {
                LogWarn(TAG, "GetMemoryInfo, context is null");
            }
            context = getApplicationContext();
        }

        ActivityManager am = null;
        try {
            am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogError(TAG, "GetMemoryInfo(Context), Throwable: " + throwable.toString());
            }
        }

        return GetMemoryInfo(am);
    }

    /**
     * Fills the shared MemoryInfo from the ActivityManager. When that throws, including when am is
     * null, it reports a fixed 1 GiB: 1073741824 bytes for availMem, threshold and, on API 16 and
     * later, totalMem, with lowMemory false. totalMem exists only from Jelly Bean, hence the
     * version check and the NewApi suppression.
     */
    @SuppressLint("NewApi")
    public static ActivityManager.MemoryInfo GetMemoryInfo(ActivityManager am) {
        if (mMemoryInfo == null) {
            mMemoryInfo = new ActivityManager.MemoryInfo();
        }

        try {
            am.getMemoryInfo(mMemoryInfo);
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogError(TAG, "GetMemoryInfo(ActivityManager), Throwable: " + throwable.toString());
            }

            // 1024 * 1024 * 1024 = 1073741824 is exact as a float and fits in an int, so
            // Math.round gives it back unchanged.
            float memory = 1024 * 1024 * 1024;
            mMemoryInfo.availMem = Math.round(memory);
            mMemoryInfo.threshold = mMemoryInfo.availMem;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mMemoryInfo.totalMem = mMemoryInfo.availMem;
            }
            mMemoryInfo.lowMemory = false;
        }
        return mMemoryInfo;
    }

    /**
     * Adds device and Java heap figures to memInfo as strings, in whole MiB, and returns the same
     * map; a null map returns null at once. Before API 16, total equals available. The device part
     * and the heap part have separate catch blocks, so a failure in one still lets the other and
     * elapsedTime be written.
     */
    @SuppressLint("NewApi")
    public static HashMap<String, String> StatsMemory(Context context, HashMap<String, String> memInfo) {
        if (memInfo == null) {
            return null;
        }
        long startTime = System.currentTimeMillis();

        if (context == null) {
            if (isDebug()) {
                LogWarn(TAG, "StatsMemory, context is null");
            }
            context = getApplicationContext();
        }

        try {
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            try {
                ActivityManager.MemoryInfo mi = GetMemoryInfo(am);

                float available = mi.availMem * MB;
                float total = available;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    total = mi.totalMem * MB;
                }
                memInfo.put("totalMem(MB)", String.valueOf(Math.round(total)));
                memInfo.put("availMem(MB)", String.valueOf(Math.round(available)));
                memInfo.put("threshold(MB)", String.valueOf(Math.round(mi.threshold * MB)));
                memInfo.put("lowMemory", String.valueOf(mi.lowMemory));
            }
            catch (Throwable throwable) {
                if (isDebug()) {
                    LogError(TAG, "StatsMemory, MemoryInfo Throwable: " + throwable.toString());
                }
            }

            try {
                Runtime runtime = Runtime.getRuntime();
                if (runtime != null) {
                    long maxMem = runtime.maxMemory();
                    long total = runtime.totalMemory();
                    long free = runtime.freeMemory();
                    float ti = total * MB;
                    float fi = free * MB;
                    // Heap use is totalMemory minus freeMemory, measured against what the VM has
                    // claimed, not maxMemory. For example, total 64 MiB and free 16 MiB give
                    // runtimeUsedMemory 48 and runtimeFree "25%".
                    long usedMem = total - free;
                    memInfo.put("runtimeUsedMemory(MB)", String.valueOf(Math.round(usedMem * MB)));
                    memInfo.put("runtimeFree", String.valueOf(Math.round(100 * fi / ti)) + "%");
                    memInfo.put("runtimeFreeMemory(MB)", String.valueOf(Math.round(fi)));
                    memInfo.put("runtimeTotalMemory(MB)", String.valueOf(Math.round(ti)));
                    memInfo.put("runtimeMaxMemory(MB)", String.valueOf(Math.round(maxMem * MB)));

                    try {
                        // Memory class values are already in MiB. With a null am only these two
                        // keys are lost, because this inner catch swallows the error.
                        memInfo.put("memoyClass(MB)", String.valueOf(am.getMemoryClass()));
                        memInfo.put("largeMemoryClass(MB)", String.valueOf(am.getLargeMemoryClass()));
                    }
                    catch (Throwable throwable) {}
                }
            }
            catch (Throwable throwable) {
                if (isDebug()) {
                    LogError(TAG, "StatsMemory, Runtime Throwable: " + throwable.toString());
                }
            }
            // elapsedTime is the wall-clock time of the whole collection, counted from startTime
            // at the top.
            long endTime = System.currentTimeMillis();
            long elapsedTime = endTime - startTime;
            memInfo.put("elapsedTime(ms)", String.valueOf(elapsedTime));
        }
        catch (Throwable throwable) {}
        return memInfo;
    }

    /**
     * Appends a "device, ..." line and a timing line to builder; a null builder returns null. Free
     * is available/total as a percentage and used is total minus available: total 4096 MiB with
     * 1024 MiB available prints 3072 MB used and 25% free. Before API 16, total equals available,
     * so the line shows 100% free. With a null am, the 1 GiB fallback is what gets printed.
     */
    @SuppressLint("NewApi")
    public static StringBuilder DumpDeviceMemoryInfo(ActivityManager am, StringBuilder builder) {
        if (builder == null) {
            return null;
        }

        try {
            long startTime = System.currentTimeMillis();

            ActivityManager.MemoryInfo mi = GetMemoryInfo(am);
            float available = mi.availMem * MB;
            float total = available;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                total = mi.totalMem * MB;
            }
            float free = (float)(100 * available / total);
            float used = total - available;
            builder.append("\n");
            builder.append("device, usedMemory: ");
            builder.append(Math.round(used));
            builder.append(" MB");
            builder.append(", free: ");
            builder.append(Math.round(free));
            builder.append("%");
            builder.append(" (");
            builder.append(Math.round(available));
            builder.append(" MB");
            builder.append(" / ");
            builder.append(Math.round(total));
            builder.append(" MB");
            builder.append(")");
            builder.append(", threshold: ");
            builder.append(Math.round(mi.threshold * MB));
            builder.append(" MB");
            builder.append(", lowMemory: ");
            builder.append(mi.lowMemory);

            long endTime = System.currentTimeMillis();
            long elapsedTime = endTime - startTime;
            builder.append("\n");
            builder.append("device memory info elapsedTime: ");
            builder.append(elapsedTime);
            builder.append(" ms");
        }
        catch (Throwable throwable) {}
        return builder;
    }

    /**
     * Appends the Java heap line: used is totalMemory minus freeMemory, free is a share of
     * totalMemory, then come maxMemory and the memory classes. am is used only for the memory
     * classes. A null am throws after the ", memoyClass: " label is appended, and the inner catch
     * still lets the timing line follow.
     */
    public static StringBuilder DumpRuntimeMemoryInfo(ActivityManager am, StringBuilder builder) {
        if (builder == null) {
            return null;
        }

        try {
            long startTime = System.currentTimeMillis();
            Runtime runtime = Runtime.getRuntime();
            if (runtime != null) {
                long maxMem = runtime.maxMemory();
                long total = runtime.totalMemory();
                long free = runtime.freeMemory();
                float maxf = maxMem * MB;
                float totalf = total * MB;
                float freef = free * MB;
                long usedMem = total - free;
                builder.append("\n");
                builder.append("runtime, usedMemory: ");
                builder.append(Math.round(usedMem * MB));
                builder.append(" MB");
                builder.append(", free: ");
                builder.append(Math.round(100 * freef / totalf));
                builder.append("%");
                builder.append(" (");
                builder.append(Math.round(freef));
                builder.append(" MB");
                builder.append(" / ");
                builder.append(Math.round(totalf));
                builder.append(" MB");
                builder.append(")");
                builder.append(", maxMemory: ");
                builder.append(Math.round(maxf));
                builder.append(" MB");

                try {
                    builder.append(", memoyClass: ");
                    builder.append(am.getMemoryClass());
                    builder.append(" MB");
                    builder.append(", largeMemoryClass: ");
                    builder.append(am.getLargeMemoryClass());
                    builder.append(" MB");
                }
                catch (Throwable throwable) {}

                long endTime = System.currentTimeMillis();
                long elapsedTime = endTime - startTime;
                builder.append("\n");
                builder.append("runtime memory info elapsedTime: ");
                builder.append(elapsedTime);
                builder.append(" ms");
            }
        }
        catch (Throwable throwable) {}
        return builder;
    }

    /**
     * Appends one line for each running process whose name contains this app's package name, which
     * also matches extra processes named "<package>:<suffix>". The list is walked from last to
     * first. The timing line shows the getProcessMemoryInfo call alone, then the whole iteration
     * up to that point.
     */
    public static StringBuilder DumpProcessMemoryInfo(Context context, ActivityManager am, StringBuilder builder) {
        if (builder == null) {
            return null;
        }

        try {
            List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
            // A null list means the processes couldn't be listed, and the builder comes back
            // unchanged.
            if (apps == null) {
                return builder;
            }

            int size = apps.size();
            for (int i = size - 1; i >= 0; i--) {
                long startTime = System.currentTimeMillis();
                ActivityManager.RunningAppProcessInfo app = apps.get(i);
                if (app.processName.contains(context.getPackageName())) {
                    builder.append("\n");
                    builder.append("process: ");
                    builder.append(app.processName);
                    builder.append(", pid: ");
                    builder.append(app.pid);
                    builder.append(", uid: ");
                    builder.append(app.uid);

                    try {
                        long processTime = System.currentTimeMillis();
                        int[] myMempid = new int[] {app.pid};
                        Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(myMempid);
                        if (memoryInfo != null) {
                            long endTime1 = System.currentTimeMillis();
                            builder.append(", totalPss: ");
                            // getProcessMemoryInfo gets a single pid, so element 0 is that
                            // process. Debug.MemoryInfo reports KiB, so a total PSS of 153600
                            // prints as 150 MB.
                            builder.append(Math.round(memoryInfo[0].getTotalPss() * KB));
                            builder.append(" MB");
                            builder.append(", totalPrivateDirty: ");
                            builder.append(Math.round(memoryInfo[0].getTotalPrivateDirty() * KB));
                            builder.append(" MB");
                            builder.append(", totalSharedDirty: ");
                            builder.append(Math.round(memoryInfo[0].getTotalSharedDirty() * KB));
                            builder.append(" MB");

                            long endTime2 = System.currentTimeMillis();
                            long elapsedTime = endTime2 - startTime;
                            builder.append("\n");
                            builder.append("process memory info elapsedTime: ");
                            builder.append(endTime1 - processTime);
                            builder.append(" ms");
                            builder.append(" / ");
                            builder.append(elapsedTime);
                            builder.append(" ms");
                        }
                    }
                    catch (Throwable throwable) {}
                }
            }
        }
        catch (Throwable throwable) {}
        return builder;
    }

    /**
     * Reads the first 8 bytes of FabricEnabled.dat in the external storage root as a big-endian
     * long and returns true only when it equals 1. An unmounted card makes GetSDPath return "", so
     * the path becomes "/FabricEnabled.dat" and the open normally fails. A one-byte file holding
     * 0x01 leaves the other bytes zero and decodes as 0x0100000000000000, not 1.
     */
    public static boolean IsFabricEnabled(Activity activity) {
        boolean ret = false;
        FileInputStream inputStream = null;

        try {
            File file = new File(GetSDPath() + File.separator + "FabricEnabled.dat");
            inputStream = new FileInputStream(file);
            byte[] longBytes = new byte[8];
            inputStream.read(longBytes, 0, longBytes.length);
            long size = byteArrayToLong(longBytes);
            if (size == 1) {
                ret = true;
            }
        }
        catch (Throwable throwable) {}

        if (inputStream != null) {
            try {
                inputStream.close();
            }
            catch (Throwable throwable) {}
        }

        return ret;
    }

    /**
     * Returns the system data directory from Environment.getDataDirectory, or "" if the call
     * throws.
     */
    public static String GetDataPath() {
        String dataPath = "";
        try {
            File sd = Environment.getDataDirectory();
            dataPath = sd.getPath();
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogError(TAG, "GetDataPath, Throwable: " + throwable.toString());
            }
        }

        return dataPath;
    }

    /**
     * Same directory as GetDataPath, but converted with getAbsolutePath.
     */
    public static String GetDataAbsolutePath() {
        String dataPath = "";
        try {
            File sd = Environment.getDataDirectory();
            dataPath = sd.getAbsolutePath();
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogError(TAG, "GetDataAbsolutePath, Throwable: " + throwable.toString());
            }
        }
        return dataPath;
    }

    /**
     * Returns the primary external storage root only when its state is MEDIA_MOUNTED. Otherwise sd
     * stays null, toString throws, and the catch leaves "", so callers must treat "" as meaning no
     * card.
     */
    public static String GetSDPath() {
        String sdPath = "";
        try {
            File sd = null;
            boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (sdCardExist) {
                sd = Environment.getExternalStorageDirectory();
            }
            sdPath = sd.toString();
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogError(TAG, "GetSDPath, Throwable: " + throwable.toString());
            }
        }
        return sdPath;
    }

    /**
     * Absolute-path form of GetSDPath, with the same "" result when storage isn't mounted.
     */
    public static String GetSDAbsolutePath() {
        String sdPath = "";
        try {
            File sd = null;
            boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (sdCardExist) {
                sd = Environment.getExternalStorageDirectory();
            }
            sdPath = sd.getAbsolutePath();
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogError(TAG, "GetSDAbsolutePath, Throwable: " + throwable.toString());
            }
        }
        return sdPath;
    }

    /**
     * Created on the first WakeLock call and reused afterwards, so WakeUnLock always releases the
     * same instance.
     */
    private static PowerManager.WakeLock mWakeLock = null;
    /**
     * Keeps the screen on at full brightness, and ON_AFTER_RELEASE keeps it lit briefly after
     * release. acquire has no timeout, so the lock lasts until WakeUnLock. Wake locks are
     * reference-counted by default, so the isHeld check keeps repeat calls from stacking acquires
     * that would each need a release. Without the WAKE_LOCK permission, acquire throws and the
     * error is only logged.
     */
    public static void WakeLock(Context context) {
        try {
            if (mWakeLock == null) {
                PowerManager pm = (PowerManager)context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE), TAG);
            }
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogError(TAG, "WakeLock, Throwable: " + throwable.toString());
            }
        }
    }

    /**
     * Releases only a lock that is held, so calling this without a prior WakeLock, or twice, does
     * nothing.
     */
    public static void WakeUnLock() {
        try {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogError(TAG, "WakeUnLock, Throwable: " + throwable.toString());
            }
        }
    }

    /**
     * Extra keys placed on activity intents. Tag values read back are 0 when the extra is missing,
     * -1 after ResetBuddleTag, and otherwise whatever int was stored.
     */
    public static final String ACTIVITY_TAG = "__ACTIVITY_TAG_";
    public static final String DEEP_LINK_TAG = "__DEEP_LINK_TAG_";
    /**
     * Returns the int stored under ACTIVITY_TAG. It returns 0 when the intent has no extras, lacks
     * the key, or holds a non-int under it, since Bundle.getInt falls back to 0. A null intent
     * throws inside the try and also gives 0.
     */
    public static int GetBuddleTag(Intent intent) {
        int buddleTag = 0;
        try {
            Bundle buddle = intent.getExtras();
            if (buddle != null && buddle.containsKey(ACTIVITY_TAG)) {
                // Reading leaves the tag on the intent, which the activities read more than
                // once; ResetBuddleTag marks it as used.
                buddleTag = buddle.getInt(ACTIVITY_TAG);
            }
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogError(TAG, "GetBuddleTag(Intent), Throwable: " + throwable.toString());
            }
        }
        return buddleTag;
    }

    /**
     * Reads the tag from the activity's launch intent; a null activity gives 0.
     */
    public static int GetBuddleTag(Activity activity) {
        try {
            return GetBuddleTag(activity.getIntent());
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogError(TAG, "GetBuddleTag(Activity), Throwable: " + throwable.toString());
            }
        }
        return 0;
    }

    /**
     * Overwrites ACTIVITY_TAG with -1. An intent without extras has no tag to clear and is left
     * unchanged.
     */
    public static void ResetBuddleTag(Activity activity) {
        try {
            Intent intent = activity.getIntent();
            if (intent == null) {
                return;
            }

            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            // -1 marks the tag as used. getExtras returns a copy, so the tag is set on the intent
            // itself.
            int invalideTag = -1;
            intent.putExtra(ACTIVITY_TAG, invalideTag);
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogError(TAG, "ResetBuddleTag(Activity), Throwable: " + throwable.toString());
            }
        }
    }

    /**
     * Stores the current time in milliseconds as the close time in the private file
     * tmpCloseTime.dat, which canRestart reads back.
     */
    public static void onExit(Activity activity) {
        try {
            setCloseTime(activity, System.currentTimeMillis(), "tmpCloseTime.dat");
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogError(TAG, "onExit, setCloseTime, Throwable: " + throwable.toString());
            }
        }
    }

    /**
     * Returns true only when more than 1000 ms have passed since the stored close time. Closed at
     * 5000, a check at 6000 gives false because needTime 6000 is not exceeded, and a check at 6001
     * gives true. With nothing stored, getCloseTime returns 0, so a first start is allowed.
     */
    public static boolean canRestart(Activity activity) {
        long closeTime = getCloseTime(activity, "tmpCloseTime.dat");
        long currentTime = System.currentTimeMillis();
        long needTime = closeTime + 1000;
        return currentTime > needTime;
    }

    /**
     * Reads an 8-byte big-endian long from a file in the app's private files directory and returns
     * 0 when the file is missing or can't be read. A single read call is made, so any bytes it
     * doesn't fill stay zero.
     */
    public static long getCloseTime(Context context, String fileName) {
        long deltime = 0;
        FileInputStream inputStream = null;
        try {
            inputStream = context.getApplicationContext().openFileInput(fileName);
            byte[] longBytes = new byte[8];
            inputStream.read(longBytes, 0, longBytes.length);
            deltime = byteArrayToLong(longBytes);
            if (isDebug()) {
                LogDebug(TAG, "getCloseTime: " + deltime);
            }
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogError(TAG, "getCloseTime: " + deltime + ", Throwable: " + throwable.toString());
            }
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            }
            catch (Throwable throwable) {
                if (isDebug()) {
                    LogError(TAG, "getCloseTime, close Throwable: " + throwable.toString());
                }
            }
        }
        return deltime;
    }

    /**
     * Writes delTime as 8 big-endian bytes. MODE_PRIVATE without append replaces earlier contents,
     * so only the latest time is kept.
     */
    public static void setCloseTime(Context context, long delTime, String fileName) {
        FileOutputStream outputStream = null;
        try {
            byte[] longBytes = longToByteArray(delTime);
            outputStream = context.getApplicationContext().openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write(longBytes, 0, longBytes.length);
            outputStream.flush();
            if (isDebug()) {
                LogDebug(TAG, "setCloseTime: " + delTime);
            }
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogError(TAG, "setCloseTime: " + delTime + ", Throwable: " + throwable.toString());
            }
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            }
            catch (Throwable throwable) {
                if (isDebug()) {
                    LogError(TAG, "setCloseTime, close Throwable: " + throwable.toString());
                }
            }
        }
    }

    /**
     * Decodes 8 bytes big-endian, with b[0] as the most significant byte. Each byte is widened and
     * masked with 0xFF so negative bytes don't sign-extend; for example {0,0,0,0,0,0,1,0x2C} gives
     * 300. The array needs at least 8 elements.
     */
    public static long byteArrayToLong(byte[] b) {
        return  b[7] & 0xFF |
                ((long)b[6] & 0xFF) << 8 |
                ((long)b[5] & 0xFF) << 16 |
                ((long)b[4] & 0xFF) << 24 |
                ((long)b[3] & 0xFF) << 32 |
                ((long)b[2] & 0xFF) << 40 |
                ((long)b[1] & 0xFF) << 48 |
                ((long)b[0] & 0xFF) << 56;
    }

    /**
     * Inverse of byteArrayToLong, most significant byte first: 300 becomes {0,0,0,0,0,0,1,0x2C},
     * and -1 becomes eight 0xFF bytes.
     */
    public static byte[] longToByteArray(long a) {
        return new byte[] {
                (byte) ((a >> 56) & 0xFF),
                (byte) ((a >> 48) & 0xFF),
                (byte) ((a >> 40) & 0xFF),
                (byte) ((a >> 32) & 0xFF),
                (byte) ((a >> 24) & 0xFF),
                (byte) ((a >> 16) & 0xFF),
                (byte) ((a >> 8) & 0xFF),
                (byte) (a & 0xFF)
        };
    }

    /**
     * Produces uppercase hex with two digits per byte. The 0x0f masks cancel sign extension, so
     * byte -1 (0xFF) gives "FF" and 10 gives "0A". An empty array gives "".
     */
    public static String toHexString(byte[] b){
        char hexDigit[]={'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i ++) {
            sb.append(hexDigit[(b[i] >> 4) & 0x0f]);
            sb.append(hexDigit[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Returns the MD5 of the string's bytes in the platform default charset as 32 uppercase hex
     * digits. It returns null when s is null or hashing fails.
     */
    public static String MD5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            return toHexString(digest.digest());
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    /**
     * Streams the file through MD5 and returns 32 uppercase hex digits, or null if the file can't
     * be opened or read. A caller-supplied data array serves as the read buffer and is
     * overwritten, so one buffer can be reused across calls; with null, a 16 KiB buffer is
     * allocated.
     */
    public static String FileMD5(String filePath, byte[] data) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(filePath);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            if (data == null) {
                data = new byte[16 * 1024];
            }
            int nChar;
            while ((nChar = fileInputStream.read(data)) != -1) {
                digest.update(data, 0, nChar);
            }
            // The stream is closed here on success and below when hashing failed.
            fileInputStream.close();
            return toHexString(digest.digest());
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            }
            catch (Throwable throwable) {}
        }
        return null;
    }

    // =========================== Context
    public static final int REQ_START_STANDALONE_PLAYER = 21;
    public static final int REQ_RESOLVE_SERVICE_MISSING = 22;

    /**
     * None of the request and photo codes in this block repeat, so each value identifies its
     * request on its own.
     */
    public static final int REQUEST_GOOGLE_PLAY_SERVICES = 30;
    public static final int REQUEST_GMS_ERROR_DIALOG = 31;
    public static final int REQUEST_ACCOUNT_PICKER = 32;
    public static final int REQUEST_AUTHORIZATION = 33;
    public static final int REQUEST_STREAMER = 34;
    public static final int REQUEST_SOCIAL_SHARE_TEXT = 35;
    public static final int REQUEST_SOCIAL_SHARE_IMAGE = 36;
    public static final int REQUEST_SOCIAL_SHARE_IMAGES = 37;
    public static final int REQUEST_GOOGLEPLAY_ACCOUNT_PICKER = 38;
    public static final int REQUEST_SOCIAL_SHARE_VIDEO = 39;

    public static final int PHOTONONE = 0;
    public static final int PHOTOHRAPH = 11;
    public static final int PHOTOZOOM = 12;
    public static final int PHOTORESULT = 13;

    /**
     * Gets the current Application without any Context by reflection on the hidden ActivityThread:
     * currentActivityThread(), then getApplication() on the result. It returns null if either call
     * fails or no application is attached yet.
     */
    public static Application getApplication() {
        Application application = null;
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            // invoke(null, null) passes a null receiver for the static method and a null argument
            // array for a call with no arguments.
            Object at = activityThread.getMethod("currentActivityThread").invoke(null, null);
            application = (Application)activityThread.getMethod("getApplication").invoke(at, null);
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogError(TAG, "getApplication, Throwable: " + throwable.toString());
            }
        }
        return application;
    }

    /**
     * This is the fallback the null-context methods use. It returns null when getApplication does;
     * the resulting NullPointerException is caught here, and callers that then use the null
     * context fail inside their own catch blocks.
     */
    public static Context getApplicationContext() {
        Context context = null;
        try {
            Application application = getApplication();
            context = application.getApplicationContext();
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogError(TAG, "getApplicationContext, Throwable: " + throwable.toString());
            }
        }
        return context;
    }

    /**
     * Reads a whole file from the app's private files directory as a string in the default
     * charset, returning "" when the file is missing. The buffer is sized from available() and
     * filled by a single read call.
     */
    public static String readFromFile(Context context, String fileName) {
        if (context == null) {
            if (isDebug()) {
                LogWarn(TAG, "readFromFile, context is null");
            }
            context = getApplicationContext();
        }

        String content = "";
        FileInputStream inputStream = null;
        try {
            inputStream = context.getApplicationContext().openFileInput(fileName);
            byte[] buff = new byte[inputStream.available()];
            inputStream.read(buff);
            content = new String(buff);
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogWarn(TAG, "readFromFile, read Throwable: " + throwable.toString());
            }
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            }
            catch (Throwable throwable) {
                if (isDebug()) {
                    LogError(TAG, "readFromFile, close Throwable: " + throwable.toString());
                }
            }
        }
        return content;
    }

    /**
     * Writes content to a private file, replacing any previous contents. It returns true only once
     * the bytes are written and flushed; a null content throws inside the try and returns false.
     */
    public static boolean writeToFile(Context context, String fileName, String content) {
        if (context == null) {
            if (isDebug()) {
                LogWarn(TAG, "writeToFile, context is null");
            }
            context = getApplicationContext();
        }

        boolean ret = false;
        FileOutputStream outputStream = null;
        try {
            outputStream = context.getApplicationContext().openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write(content.getBytes());
            outputStream.flush();
            ret = true;
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogError(TAG, "writeToFile, write Throwable: " + throwable.toString());
            }
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            }
            catch (Throwable throwable) {
                if (isDebug()) {
                    LogError(TAG, "writeToFile, close Throwable: " + throwable.toString());
                }
            }
        }
        return ret;
    }

    /**
     * Bound to the main looper and created on first use, so toasts can be requested from any
     * thread.
     */
    private static Handler mDebugHandler = null;
    /**
     * Shows a long toast only when the debug flag is on and both context and a non-empty msg are
     * given. The toast is posted to the main thread, so the captured context is used after this
     * method returns.
     */
    public static void toastMakeText(Context context, final String msg) {
        if (!debug) {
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
            final Context c = context;
            mDebugHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
                }
            });
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogError("toastMakeText, Throwable: " + throwable.toString());
            }
        }
    }

    /**
     * Looks at whether the application context's Resources is null. In that case, with
     * isKillProcess the own process is killed and the call never returns; otherwise it returns
     * true. Non-null resources, or any exception such as a null context, give false.
     */
    public static boolean checkAppReplacingState(Context context, boolean isKillProcess) {
        try {
            Resources res = context.getApplicationContext().getResources();
            if (res == null) {
                if (isKillProcess) {
                    if (isDebug()) {
                        LogWarn("checkAppReplacingState, kill process...");
                        toastMakeText(context, "checkAppReplacingState, kill process...");
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                else {
                    if (isDebug()) {
                        LogWarn("checkAppReplacingState: true");
                        toastMakeText(context, "checkAppReplacingState: true");
                    }
                    return true;
                }
            }
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogError("checkAppReplacingState, Throwable: " + throwable.toString());
                toastMakeText(context, "checkAppReplacingState, Throwable: " + throwable.toString());
            }
        }
        if (isDebug()) {
            LogDebug("checkAppReplacingState: false");
        }
        return false;
    }

    // =========================== Tools Function
    public static String getStackTrace(Throwable throwable) {
        PrintWriter pw = null;
        Writer writer = null;
        String trace = "";
        try {
            writer = new StringWriter();
            pw = new PrintWriter(writer);
            throwable.printStackTrace(pw);
            trace = writer.toString();
        }
        catch (Throwable t) {
            if (isDebug()) {
                LogError("getStackTrace, Throwable: " + t.toString());
            }
        }

        if (pw != null) {
            try {
                pw.close();
            }
            catch (Throwable t) {
                if (isDebug()) {
                    LogError("getStackTrace, close PrintWriter Throwable: " + t.toString());
                }
            }
        }

        if (writer != null) {
            try {
                writer.close();
            }
            catch (Throwable t) {
                if (isDebug()) {
                    LogError("getStackTrace, close Writer Throwable: " + t.toString());
                }
            }
        }

        return trace;
    }

    /**
     * Runs "cat /data/anr/traces.txt" as a child process and collects only its standard output. If
     * the process can't be started, the exception text is returned in place of a trace, and
     * callers can't tell that apart from trace text. The result is also logged at warn level when
     * debugging.
     */
    public static String getANRTrace() {
        Process process = null;
        String trace = "";
        try {
            process = Runtime.getRuntime().exec("cat /data/anr/traces.txt");
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder builder = new StringBuilder();
            String line = "";
            try {
                while ((line = in.readLine()) != null) {
                    // Blank lines are dropped, so the returned text never holds an empty line.
                    if (line == null || line.isEmpty()) {
                        continue;
                    }
                    builder.append(line);
                    builder.append("\n");
                }
            }
            catch (Throwable throwable) {
                if (isDebug()) {
                    LogError("getANRTrace, readLine Throwable: " + throwable.toString());
                }
            }
            trace = builder.toString();
        }
        catch (Throwable t) {
            trace = t.toString();
            if (isDebug()) {
                LogError("getANRTrace, Throwable: " + t.toString());
            }
        }

        if (process != null) {
            try {
                process.destroy();
            }
            catch (Throwable t) {
                if (isDebug()) {
                    LogError("getANRTrace, destroy process Throwable: " + t.toString());
                }
            }
        }
        if (isDebug()) {
            LogWarn("getANRTrace, trace: " + trace);
        }
        return trace;
    }

    /**
     * Dumps the current logcat buffer with "logcat -d", which prints and exits, so the read loop
     * ends at end of output. Empty lines and lines containing one of three fixed markers are
     * dropped. With saveToFile, kept lines also go to ML-Logcats/<logcatFileName> in the cache
     * directory, and a null or empty name becomes "ML-Logcat-<millis>.txt". If the command can't
     * start, the exception text is returned.
     */
    public static String getLogcat(boolean saveToFile, String logcatFileName) {
        Process process = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader in = null;
        FileOutputStream saveToFileStream = null;
        String logcat = "";
        try {
            process = Runtime.getRuntime().exec("logcat -d");
            inputStreamReader = new InputStreamReader(process.getInputStream());
            in = new BufferedReader(inputStreamReader);
            StringBuilder builder = new StringBuilder();
            String line = "";

            if (saveToFile) {
                if (logcatFileName == null || logcatFileName.isEmpty()) {
                    logcatFileName = "ML-Logcat-" + System.currentTimeMillis() + ".txt";
                }

                try {
                    // No Context is available here, so GetCacheDir(null, ...) resolves the
                    // directory through the reflective application context.
                    File dir = new File(GetCacheDir(null, "ML-Logcats"));
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    File file = new File(dir, logcatFileName);
                    saveToFileStream = new FileOutputStream(file);
                }
                catch (Throwable throwable) {
                    if (isDebug()) {
                        LogError("getLogcat, saveToFile Throwable: " + throwable.toString());
                    }
                }
            }

            // If the file couldn't be opened, the dump still runs and is only returned, not saved.
            boolean isWrite2File = saveToFile && saveToFileStream != null;
            try {
                while ((line = in.readLine()) != null) {
                    if (line == null || line.isEmpty()) {
                        continue;
                    }

                    if (line.contains("Unable to find libmoba") || line.contains("UnityEngineDebug.cpp") || line.contains(".cpp Line:")) {
                        continue;
                    }

                    builder.append(line);
                    builder.append("\n");

                    // write real time to file
                    if (isWrite2File) {
                        // Each line is flushed at once, so the file keeps everything read so far
                        // even if reading stops with an error later.
                        try {
                            String tmp = line + "\n";
                            saveToFileStream.write(tmp.getBytes());
                            saveToFileStream.flush();
                        }
                        catch (Throwable throwable) {
                            if (isDebug()) {
                                LogError("getLogcat, saveToFile write Throwable: " + throwable.toString());
                            }
                        }
                    }
                }
            }
            catch (Throwable throwable) {
                if (isDebug()) {
                    LogError("getLogcat, readLine Throwable: " + throwable.toString());
                }
            }
            logcat = builder.toString();
        }
        catch (Throwable t) {
            logcat = t.toString();
            if (isDebug()) {
                LogError("getLogcat, Throwable: " + t.toString());
            }
        }

        // Resources are released in reverse order of opening: the file, the reader, the stream
        // reader, then the process is destroyed.
        if (saveToFileStream != null) {
            try {
                saveToFileStream.close();
            }
            catch (Throwable t) {
                if (isDebug()) {
                    LogError("getLogcat, close FileOutputStream Throwable: " + t.toString());
                }
            }
        }

        if (in != null) {
            try {
                in.close();
            }
            catch (Throwable t) {
                if (isDebug()) {
                    LogError("getLogcat, close BufferedReader Throwable: " + t.toString());
                }
            }
        }

        if (inputStreamReader != null) {
            try {
                inputStreamReader.close();
            }
            catch (Throwable t) {
                if (isDebug()) {
                    LogError("getLogcat, close InputStreamReader Throwable: " + t.toString());
                }
            }
        }

        if (process != null) {
            try {
                process.destroy();
            }
            catch (Throwable t) {
                if (isDebug()) {
                    LogError("getLogcat, destroy process Throwable: " + t.toString());
                }
            }
        }
        return logcat;
    }

    /**
     * Writes content to ML-Logcats/<fileName> in the cache directory, the folder readFromCacheFile
     * reads, replacing any existing file. Failures, including a null content, are only logged.
     */
    public static void saveToCacheFile(Context context, String content, String fileName) {
        FileOutputStream outputStream = null;
        try {
            File dir = new File(GetCacheDir(context, "ML-Logcats"));
            try {
                if (!dir.exists()) {
                    dir.mkdir();
                }
            }
            catch (Throwable throwable) {
                if (isDebug()) {
                    LogWarn(TAG, "saveToCacheFile, mkdir Throwable: " + throwable.toString());
                }
            }

            File file = new File(dir, fileName);
            outputStream = new FileOutputStream(file);
            outputStream.write(content.getBytes());
            outputStream.flush();
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogWarn(TAG, "saveToCacheFile, write Throwable: " + throwable.toString());
            }
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            }
            catch (Throwable throwable) {
                if (isDebug()) {
                    LogWarn(TAG, "saveToCacheFile, close Throwable: " + throwable.toString());
                }
            }
        }
    }

    /**
     * Reads ML-Logcats/<fileName> line by line and ends each line with "\n", so CRLF endings
     * become LF and a trailing newline is always added. A missing file returns "" without error.
     * With needDeleteFile, a report can be read only once.
     */
    public static String readFromCacheFile(Context context, String fileName, boolean needDeleteFile) {
        String report = "";
        FileInputStream inputStream = null;
        try {
            File dir = new File(GetCacheDir(context, "ML-Logcats"));
            File file = new File(dir, fileName);
            if (!file.exists()) {
                if (isDebug()) {
                    LogDebug(TAG, "readFromCacheFile, no exception file at path: " + file.getAbsolutePath());
                }
                return "";
            }

            StringBuilder builder = new StringBuilder();
            inputStream = new FileInputStream(file);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
            report = builder.toString();

            try {
                bufferedReader.close();
            }
            catch (Throwable throwable) {
                if (isDebug()) {
                    LogWarn(TAG, "readFromCacheFile, close BufferedReader Throwable: " + throwable.toString());
                }
            }

            // the file is only deleted once it has been read completely
            if (needDeleteFile) {
                try {
                    if (!file.delete()) {
                        if (isDebug()) {
                            LogWarn(TAG, "readFromCacheFile, can't delete");
                        }
                    }
                }
                catch (Throwable throwable) {
                    if (isDebug()) {
                        LogWarn(TAG, "readFromCacheFile, delete Throwable: " + throwable.toString());
                    }
                }
            }
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogWarn(TAG, "readFromCacheFile, read Throwable: " + throwable.toString());
            }
        }

        // This close also covers the case where reading failed before the BufferedReader was
        // closed; closing a FileInputStream that is already closed has no effect.
        if (inputStream != null) {
            try {
                inputStream.close();
            }
            catch (Throwable throwable) {
                if (isDebug()) {
                    LogWarn(TAG, "readFromCacheFile, close FileInputStream Throwable: " + throwable.toString());
                }
            }
        }
        return report;
    }

    /**
     * Returns true only when a process named exactly packageName has IMPORTANCE_FOREGROUND. A
     * process named with a ":suffix" does not match, unlike the contains test in
     * DumpProcessMemoryInfo. A null list from the system, or any error, gives false.
     */
    public static boolean isAppInForeground(Context context, String packageName) {
        try { 
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                if (isDebug()) {
                    LogError("UnityPlugin", "isAppInForeground, getSystemService is null");
                }
                return false;
            }
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes == null) {
                if (isDebug()) {
                    LogError("UnityPlugin", "isAppInForeground, getRunningAppProcesses is null");
                }
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(packageName)
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogError("UnityPlugin", "isAppInForeground, Throwable: " + throwable.toString());
            }
        }
        return false;
    }

    /**
     * Returns the fully qualified class name of the Application subclass, not a user-visible
     * label. The context must be an Activity; any other Context fails the cast and gives "".
     */
    public static String getApplicationName(Context context) {
        String appName = "";
        try {
            appName = ((Activity) context).getApplication().getClass().getName();
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogError("UnityPlugin", "getApplicationName, Throwable: " + throwable.toString());
            }
        }
        return appName;
    }

    /**
     * Hashes the first signing certificate of this package with the MessageDigest algorithm named
     * by type, for example "SHA-256", and returns lowercase hex with two digits per byte. It
     * returns "" when there is no signature or the algorithm name is unknown, since getInstance
     * throws for it.
     */
    public static String getSignature(Context context, String type) {
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures != null && signatures.length > 0) {
                Signature signature = signatures[0];
                if (signature != null) {
                    MessageDigest digest = MessageDigest.getInstance(type);
                    if (digest != null) {
                        digest.update(signature.toByteArray());
                        byte[] cipher = digest.digest();
                        StringBuilder hexString = new StringBuilder();
                        for (byte b : cipher) {
                            // Integer.toHexString of a masked byte gives one or two digits.
                            // Padding to two makes 0x0A print "0a", after which the substring
                            // keeps both digits.
                            String hex = Integer.toHexString(0xFF & b);
                            if (hex.length() == 1) {
                                hex = '0' + hex;
                            }
                            hexString.append(hex.substring(0, 2));
                        }
                        return hexString.toString();
                    }
                }
            }
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogError("UnityPlugin", "getSignature, Throwable: " + throwable.toString());
            }
        }
        return "";
    }

    // Queries GoogleApiAvailability by reflection; returns -1 when it can't be reached.
    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            // The class is looked up by name, so this code compiles and runs without the Play
            // services library; when the library is absent, forName throws and the catch applies.
            Class<?> googleApi = Class.forName("com.google.android.gms.common.GoogleApiAvailability");
            if (googleApi != null) {
                Method getInstanceMethod = googleApi.getMethod("getInstance");
                if (getInstanceMethod != null) {
                    Object googleApiAvailability = getInstanceMethod.invoke(null);
                    if (googleApiAvailability != null) {
                        Method isGooglePlayServicesAvailableMethod = googleApi.getMethod("isGooglePlayServicesAvailable", Context.class);
                        if (isGooglePlayServicesAvailableMethod != null) {
                            Object status = isGooglePlayServicesAvailableMethod.invoke(googleApiAvailability, context);
                            // The returned status is parsed back from its text, so callers get the
                            // plain int code that getGoogleApiAvailability turns into a name.
                            return Integer.valueOf(status.toString());
                        }
                    }
                }
            }
        }
        catch (Throwable throwable) {
            if (isDebug()) {
                LogError("UnityPlugin", "getGoogleApiAvailability, Throwable: " + throwable.toString());
            }
        }
        return -1;
    }

    /**
     * Maps a status code to its name. Code 12 and anything outside 0 to 19, including -1 from
     * isGooglePlayServicesAvailable, come back as the decimal number, for example "-1".
     */
    public static String getGoogleApiAvailability(int status) {
        if (status == 0) {
            return "SUCCESS";
        }
        else if (status == 1) {
            return "SERVICE_MISSING";
        }
        else if (status == 2) {
            return "SERVICE_VERSION_UPDATE_REQUIRED";
        }
        else if (status == 3) {
            return "SERVICE_DISABLED";
        }
        else if (status == 4) {
            return "SIGN_IN_REQUIRED";
        }
        else if (status == 5) {
            return "INVALID_ACCOUNT";
        }
        else if (status == 6) {
            return "RESOLUTION_REQUIRED";
        }
        else if (status == 7) {
            return "NETWORK_ERROR";
        }
        else if (status == 8) {
            return "INTERNAL_ERROR";
        }
        else if (status == 9) {
            return "SERVICE_INVALID";
        }
        else if (status == 10) {
            return "DEVELOPER_ERROR";
        }
        else if (status == 11) {
            return "LICENSE_CHECK_FAILED";
        }
        else if (status == 13) {
            return "CANCELED";
        }
        else if (status == 14) {
            return "TIMEOUT";
        }
        else if (status == 15) {
            return "INTERRUPTED";
        }
        else if (status == 16) {
            return "API_UNAVAILABLE";
        }
        else if (status == 17) {
            return "SIGN_IN_FAILED";
        }
        else if (status == 18) {
            return "SERVICE_UPDATING";
        }
        else if (status == 19) {
            return "SERVICE_MISSING_PERMISSION";
        }
        return String.valueOf(status);
    }
}
