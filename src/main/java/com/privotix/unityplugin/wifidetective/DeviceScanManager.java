/*
 * Static entry point for device scanning and network checks, with all of its state held in static
 * fields that every caller shares. Init stores a context and SetCallback stores the game object
 * and callback names. StartScanDevice or startScan then creates a fresh handler thread, passes it
 * the context, those names and a result callback, and posts message 0 to start the scan. stopScan
 * posts -1 and ends the thread. The signal, network-type and trace-route calls pass straight
 * through to other helpers.
 */
package com.privotix.unityplugin.wifidetective;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DeviceScanManager {

    /**
     * Set only by Init; StartScanDevice returns at once while it is null.
     */
    private static Context mContext;
    /**
     * Read when startScan calls init on the handler, so SetCallback must run before a scan starts
     * for these names to be passed in.
     */
    private static String mGameObjectName;
    private static String mScanCallbackName;
    private static boolean mDebug = false;
    private static final String TAG = "DeviceScanManager";
    /**
     * Collects each distinct result from the StartScanDevice callback; nothing here clears it, so
     * entries persist across scans.
     */
    private static List<IP_MAC> mDeviceList = new ArrayList<IP_MAC>();
    private static DeviceScanResult mScanResult;
    /**
     * Both references are replaced together on every startScan call.
     */
    private static DeviceScanHandler mDeviceScanHandler;
    private static CustomHandlerThread mHandlerThread;

    public static void SetDebug(boolean on) {
        mDebug = on;
    }

    public static boolean isDebug() {
        return mDebug;
    }

    /**
     * Every log helper returns at once while debug is off, so nothing is printed unless
     * SetDebug(true) was called.
     */
    public static void LogDebug(String tag, String content) {
        if (!mDebug)
            return;
        Log.v(tag, content);
    }

    public static void LogWarn(String tag, String content) {
        if (!mDebug)
            return;
        Log.w(tag, content);
    }

    public static void LogError(String tag, String content) {
        if (!mDebug)
            return;
        Log.e(tag, content);
    }

    /**
     * Same as the two-argument form, but always uses TAG.
     */
    public static void LogDebug(String content) {
        if (!mDebug)
            return;
        Log.v(TAG, content);
    }

    public static void LogWarn(String content) {
        if (!mDebug)
            return;
        Log.w(TAG, content);
    }

    public static void LogError(String content) {
        if (!mDebug)
            return;
        Log.e(TAG, content);
    }

    public static void SetCallback(String gameObjectName, String callbackName) {
        mGameObjectName = gameObjectName;
        mScanCallbackName = callbackName;

        if (mDebug) {
            Log.v(TAG, "SetCallback");
        }
    }

    // 保存上下文并进行初始化
    public static void Init(Context c) {
        mContext = c;
        Setup();
    }

    // 开始初始信息
    public static void Setup() {
        // Setup only checks for a missing context and logs it; it does no other work.
        if (mContext == null) {
            if (mDebug) {
                Log.v(TAG, "Setup, context is null");
            }
            return;
        }
    }

    public static void StartScanDevice() {
        if (mContext == null) {
            return;
        }
        if (mDebug) {
            Log.v(TAG, "StartScanDevice");
        }
        startScan(mContext, new DeviceScanResult() {

            @Override
            public void deviceScanResult(IP_MAC ip) {
                // contains compares with IP_MAC equality, so a result equal to one already stored
                // is dropped and the list size stays unchanged.
                if (!mDeviceList.contains(ip)) {
                    mDeviceList.add(ip);
                    if (mDebug) {
                        Log.v(TAG, "DeviceScanResult:" + ip.mIp
                                + mDeviceList.size());
                    }
                }
            }
        });
    }

    public static void startScan(final Context context,
                                 final DeviceScanResult scanResult) {
        // Unlike StartScanDevice, this does not check the context for null before using it.
        try {
            if (mDebug) {
                Log.v(TAG, "StartScan001");
            }
            mScanResult = scanResult;
            // A thread of an earlier scan that was not stopped quits once idle.
            if (mHandlerThread != null) {
                mHandlerThread.quitSafely();
            }
            // A new thread and handler are made on every call, so each scan runs on its own
            // thread.
            mHandlerThread = new CustomHandlerThread(
                    "DeviceScanThread", DeviceScanHandler.class
            );
            mHandlerThread.start();// 开始线程
            mHandlerThread.isReady();
            mDeviceScanHandler = (DeviceScanHandler) mHandlerThread
                    .getLooperHandler();// 得到产生handler的对象
            mDeviceScanHandler.init(context, mGameObjectName, mScanCallbackName, mScanResult); // 执行相关的初始化操作
            // 0: 开始扫描
            mDeviceScanHandler.sendMessage(mDeviceScanHandler
                    .obtainMessage(0));
            if (mDebug) {
                Log.v(TAG, "StartScan005");
            }
        } catch (Throwable e) {
            if (mDebug) {
                Log.v(TAG, "DeviceScanManager startScan:" + e.getMessage());
            }
        }
    }

    public static void stopScan() {
        try {
            // Guarded by the thread, not the handler; the thread quits once the stop message is
            // handled.
            if (mHandlerThread != null) {
                // -1: 停止扫描
                mDeviceScanHandler.sendMessage(mDeviceScanHandler
                        .obtainMessage(-1));
                mHandlerThread.quitSafely();
                // Clearing the reference makes a second stopScan do nothing. mDeviceScanHandler
                // stays set until the next start.
                mHandlerThread = null;
            }
        } catch (Throwable e) {
            if (mDebug) {
                Log.w(TAG, "DeviceScanManager stopScan:" + e.getMessage());
            }
        }
    }

    /**
     * 检测当期网络信号强度
     */
    public static void checkSignalStrength(Context context, String tIp,
                                           String tTimes, String tSize) {
        // Passes its arguments to NetworkUtil unchanged.
        NetworkUtil.checkSignalStrength(context, tIp, tTimes, tSize);
    }

    /**
     * 取消手机信号强度监听
     */
    public static void unRegisterPhoneStateListener(Context context) {
        NetworkUtil.unRegisterPhoneStateListener(context);
    }

    public static void mobileNetworkType(Context context, String tIp,
                                         String tTimes) {
        NetworkUtil.mobileNetworkType(context, tIp, tTimes);
    }

    public static void startTraceRoute(String ip, String gameObjectName,
                                       String traceCallbackName) {
        if (isDebug()) {
            LogDebug("startTraceRoute START:");
        }
        // Runs through a shared LDNetTraceRoute instance and does not depend on the scan thread.
        LDNetTraceRoute.getInstance().startTraceRoute(ip, gameObjectName,
                traceCallbackName);
    }
}
