/*
 * Bridges Java calls to a native library, which is loaded when the singleton is first created.
 * Every native call is wrapped in a catch-all, so a missing or failing library is logged (mostly
 * only when debug is on) instead of thrown. initApp is the entry point: it installs a crash-report
 * callback and a main-thread loop guard, records the current activity and gives native code a
 * writable path. Given a non-empty map, it then passes the map as JSON and starts a timer that
 * ticks the native update five times a second on the UI thread. User info and pause state are
 * forwarded as they arrive.
 */
package com.weltara.sdk.mufsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.weltara.sdk.crashlytics.CrashlyticsManager;
import com.weltara.sdk.datareport.DataReportManager;
import com.weltara.sdk.deviceutils.DeviceEnvironment;
import com.weltara.sdk.tools.ActivityUtil;
import com.weltara.sdk.tools.JsonUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MufSDKManager {

    private static final String TAG = "MufSDKManager";

    /**
     * Created lazily by getInstance; its constructor loads the native library, so the first
     * getInstance call is where loading happens.
     */
    private static MufSDKManager mInstance = null;

    /**
     * Set once by initApp after the periodic update task is scheduled; non-null means ticks are
     * running, which stops a second initApp from starting another timer.
     */
    private Timer mNativeUpdateTimer = null;

    // 设置为true, 方便调试
    private boolean mDebug = false;

    // Loads the native 'MufSDK' library.
    private MufSDKManager() {
        // A load failure is logged regardless of mDebug, which is still false at construction;
        // every later native call would then throw an UnsatisfiedLinkError that its own catch
        // swallows.
        try {
            System.loadLibrary( "MufSDK" );
        }
        catch(Throwable t) {
            Log.e( TAG, "loadLibrary, " + "MufSDK, Throwable: " + t.toString() );
        }
    }

    public static MufSDKManager getInstance() {
        if(mInstance == null) {
            mInstance = new MufSDKManager();
        }
        return mInstance;
    }

    /**
     * The level is passed through unchanged; no range check is made on this side.
     */
    public void setLogLevel(int logLevel) {
        try {
            nativeSetLogLevel(logLevel);
        }
        catch (Throwable t) {
            if(mDebug)
                Log.e(TAG, "setLogLevel, " + "Throwable: " + t.toString());
        }
    }

    public void setDebug(boolean isDebug) {
        // Stored before the native call so that a failure of that call is already logged under the
        // new setting.
        mDebug = isDebug;

        try {
            nativeSetDebug(isDebug);
        }
        catch (Throwable t) {
            if(mDebug)
                Log.e(TAG, "setDebug, " + "Throwable: " + t.toString() );
        }
    }

    /**
     * 初始化App
     * @param map 格式为key-value键值, 例如:
     *            map.put("xxx", "xxxxxxxxxxx");
     *            map.put("xxxx", "xxxxxxxxxxxxxxxxxxxxxxxxxx");
     */
    public void initApp(final Activity activity, HashMap<String, String> map) {
        // Runs first so crash reporting and the looper guard are in place before the rest of
        // initialisation. It runs even when the map is empty, and each call posts a new guard
        // runnable.
        SetMainThreadLooper();

        ActivityUtil.getInstance().setCurrentActivity(activity);

        // Done before the empty-map return below, so native code gets the path even when no config
        // is given.
        initReadWritePath(activity);
        try {
            // A null or empty map ends initialisation here: no native init and no update timer.
            if (map == null || map.isEmpty()) {
                return;
            }
            // The whole map goes across as one JSON string; its keys and values are not checked
            // here.
            nativeInitApp(JsonUtil.MapToJson(map));

            if(mNativeUpdateTimer == null) {
                Timer nativeUpdateTimer = new Timer();
                TimerTask updateTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Timer tasks run on the timer's own background thread, so each tick is
                        // posted to the UI thread of the activity passed to the call that created
                        // the timer.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The delta 1/5 = 0.2 seconds matches the 200 ms period below; it
                                // is a fixed value, not measured elapsed time.
                                getInstance().update(1.0f / 5.0f);
                            }
                        });
                    }
                };
                // First tick after 1000 ms, then every 200 ms, five per second; schedule uses
                // fixed-delay timing, so a late tick pushes later ones back.
                nativeUpdateTimer.schedule(updateTask, 1000, 200);
                mNativeUpdateTimer = nativeUpdateTimer;
            }
        }
        catch (Throwable t) {
            if(mDebug)
                Log.e(TAG, "initApp, " + "Throwable: " + t.toString());
        }
    }

    /**
     * 设置用户信息
     * @param map 格式说明请参考initApp()
     */
    public void setUserInfomation(HashMap<String, String> map) {
        try {
            if(map == null || map.isEmpty()) {
                return;
            }
            // As in initApp, a null or empty map sends nothing to native code.
            nativeSetUserInformation(JsonUtil.MapToJson(map));
        }
        catch (Throwable t) {
            if(mDebug)
                Log.e(TAG, "setUserInfomation, " + "Throwable: " + t.toString());
        }
    }

    /**
     * @param goBackground true表示切换到后台
     */
    public void onApplicationPause(boolean goBackground) {
        try {
            nativeOnApplicationPause(goBackground);
        }
        catch (Throwable t) {
            if(mDebug)
                Log.e(TAG, "onApplicationPause, " + "Throwable: " + t.toString());
        }
    }

    private void initReadWritePath(Activity activity) {
        String rwPath = null;
        try {
            // The lookup has its own try so a failure leaves rwPath null and falls into the check
            // below instead of reaching native code.
            rwPath = DeviceEnvironment.GetPersistentAssetsDataPath(activity);
        }
        catch(Throwable t) {
            if(mDebug)
                Log.e(TAG, "initReadWritePath, " + "Throwable: " + t.toString());
        }

        if(rwPath == null || rwPath.isEmpty()) {
            // Logged regardless of mDebug; native code then receives no path at all.
            Log.e( TAG, "initReadWritePath, " + "rwPath is null or empty" );
            return;
        }

        try {
            nativeSetReadWritePath(rwPath);
        }
        catch (Throwable t) {
            if(mDebug)
                Log.e(TAG, "initReadWritePath, nativeSetReadWritePath, " + "Throwable: " + t.toString());
        }
    }

    /**
     * Called only from the timer task, on the UI thread.
     */
    private void update(float delta) {
        try {
            nativeUpdate(delta);
        }
        catch (Throwable t) {
            if(mDebug)
                Log.e(TAG, "update, " + "Throwable: " + t.toString());
        }
    }

    private void SetMainThreadLooper() {
        // Crash reports produced by the crash manager are forwarded as events, with their event id
        // and map, to the data report manager.
        CrashlyticsManager.ReportCallback reportCallback = new CrashlyticsManager.ReportCallback() {
            @Override
            public void onCallback(String eventID, HashMap<String, String> map) {
                DataReportManager.getInstance().send(eventID, map);
            }
        };
        CrashlyticsManager.getInstance().setCrashReportCallback(reportCallback);

        // Keeps the main looper running after uncaught exceptions and reports them
        final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        // The posted runnable runs on the main thread and calls Looper.loop() itself, so later
        // main-thread messages are processed inside this nested loop. An exception from any
        // message lands in the catch instead of ending the thread, and the while loop then
        // re-enters the loop.
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Looper.loop();
                    } catch (Throwable t) {
                        if (mDebug) {
                            Log.e(TAG, "SetMainThreadLooper, " + "Throwable: " + t.toString());
                        }

                        try {
                            // The thread argument is null; a failure while reporting is caught
                            // separately so the loop is still restarted.
                            CrashlyticsManager.getInstance().sendUncaughtException(null, t);
                        }
                        catch (Throwable t2) {
                            if (mDebug) {
                                Log.e(TAG, "SetMainThreadLooper, sendUncaughtException, " + "Throwable: " + t2.toString());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Implemented in the native library; if it failed to load, each of these throws, and every
     * caller catches that.
     */
    private static native void nativeSetLogLevel(int logLevel);
    private static native void nativeSetDebug(boolean isDebug);
    private static native void nativeSetReadWritePath(String rwPath);
    private static native void nativeInitApp(String config);
    private static native void nativeSetUserInformation(String info);
    private static native void nativeOnApplicationPause(boolean goBackground);
    private static native void nativeUpdate(float delta);
}
