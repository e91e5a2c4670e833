/*
 * Keeps one registry of crash-reporting providers, keyed by lowercase type name, and passes calls
 * on to each of them. getInstance creates the single manager lazily. initApp records the current
 * activity and starts native initialization, and each init call loads one provider class by
 * reflection, configures it and registers it. setUserinfo and sendUncaughtException then reach
 * every registered provider, and a crash is also turned into a "CrashInfo" event for the report
 * callback. The debug flag gates logging and is copied into a provider only when that provider is
 * registered.
 */
package com.weltara.sdk.crashlytics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.weltara.sdk.crashlytics.base.CrashlyticsBase;
import com.weltara.sdk.crashlytics.base.CrashlyticsType;
import com.weltara.sdk.crashlytics.base.MufCrashlyticsUtil;
import com.weltara.sdk.tools.ActivityUtil;
import com.weltara.sdk.tools.JsonUtil;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CrashlyticsManager {
    /**
     * Receives every crash event built by sendUncaughtExceptionToServer; it is held in a static
     * field, so it outlives the instance that set it.
     */
    public interface ReportCallback {
        /**
         * 上报回调
         * @param event 事件名
         * @param eventDescMap 事件参数
         */
        void onCallback(String event, HashMap<String, String> eventDescMap);
    }
    private final String TAG = "CrashlyticsManager";

    private boolean mDebug = false;

    private Context mContext = null;
    /**
     * Registered providers keyed by CrashlyticsType name, e.g. "bugly"; isAvailable and the
     * duplicate check in init rely on these keys being lowercase.
     */
    private Map<String, CrashlyticsBase> mCrashlytics = null;
    private Map<String, String> mConfigs = null;
    /**
     * Reused for every crash report: each report overwrites the same four keys, and the callback
     * receives this same map object each time.
     */
    private HashMap<String, String> eventDescMap = null;

    private static CrashlyticsManager mInstance = null;
    private static ReportCallback mReportCallback = null;

    /**
     * Runs once via getInstance; mContext is the activity current at that moment and may be null,
     * in which case init looks it up again.
     */
    private CrashlyticsManager() {
        // load the native library; a failure is only logged
        try {
            System.loadLibrary("MufSDK");
        } catch (Throwable t) {
            Log.e(TAG, "loadLibrary, MufSDK, Throwable: " + t.toString());
        }

        if (mCrashlytics == null) {
            mCrashlytics = new HashMap<>();
        }
        if (mContext == null) {
            mContext = ActivityUtil.getInstance().getCurrentActivity();
        }
    }

    public void setCrashReportCallback(ReportCallback callback) {
        mReportCallback = callback;
    }

    /**
     * Creates the manager on the first call; every later call returns that same object.
     */
    public static CrashlyticsManager getInstance() {
        if (mInstance == null) {
            mInstance = new CrashlyticsManager();
        }
        return mInstance;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;

        // Only providers registered after this call see the new value, since init passes mDebug to
        // each provider once.
        MufCrashlyticsUtil.setDebug(debug);
    }

    // init
    public void initApp(Activity activity, String appId, String appKey) {
        // Null ids become empty strings, so the native call never receives null.
        if (appId == null) {
            appId = "";
        }
        if (appKey == null) {
            appKey = "";
        }

        // set current activity
        ActivityUtil.getInstance().setCurrentActivity(activity);

        // Loading the library and the native call share one try, so a missing library or an
        // unresolved native method is caught and logged only in debug mode.
        try {
            System.loadLibrary("MufCrashlytics");
            nativeInitApp(appId, appKey);
        } catch (Throwable t) {
            if (mDebug == true) {
                Log.e(TAG, "initApp, Throwable: " + t.toString());
            }
        }
    }

    @SuppressLint("DefaultLocale")
    public void init(String crashlyticsType, String parametersJsonStr) {
        if (crashlyticsType == null || crashlyticsType.isEmpty()) {
            if (mDebug == true) {
                Log.e(TAG, "init, crashlyticsType is null or empty");
            }
            return;
        }
        if (parametersJsonStr == null || parametersJsonStr.isEmpty()) {
            if (mDebug == true) {
                Log.e(TAG, "init, parametersJsonStr is null or empty");
            }
            return;
        }

        try {
            JSONObject json = new JSONObject(parametersJsonStr);
            HashMap<String, Object> map = JsonUtil.jsonToHashMap(json);

            // The enum constants are lowercase, so "Bugly" becomes bugly; an unknown name makes
            // valueOf throw, which the catch below logs.
            init(Enum.valueOf(CrashlyticsType.class, crashlyticsType.toLowerCase()), map);
        } catch (Throwable t) {
            if (mDebug == true) {
                Log.e(TAG, "init, Throwable: " + t.toString());
            }
        }
    }

    public void init(CrashlyticsType crashlyticsType, HashMap<String, Object> parameters) {
        if (crashlyticsType == null) {
            if (mDebug == true) {
                Log.e(TAG, "init, crashlyticsType is null");
            }
            return;
        }
        if (parameters == null || parameters.isEmpty()) {
            if (mDebug == true) {
                Log.e(TAG, "init, parameters is null or empty");
            }
            return;
        }

        // Looks up the activity again in case the constructor ran before any activity was set.
        if (mContext == null) {
            mContext = ActivityUtil.getInstance().getCurrentActivity();
        }

        // make target
        String crashlyticsName = crashlyticsType.getName();
        // A type is registered at most once; a second init for it is ignored, even with different
        // parameters.
        if (mCrashlytics.containsKey(crashlyticsName)) {
            if (mDebug == true) {
                Log.w(TAG, "init, type: " + crashlyticsName + " is inited");
            }
            return;
        }

        String from = crashlyticsType.getClazzName();
        Object crashlyticsInstance = null;
        try {
            // a new instance
            Class<?> clazz = Class.forName("com.weltara.sdk.crashlytics." + crashlyticsName + "." + from);
            // getDeclaredMethod throws if there is no getInstance, so the newInstance fallback is
            // reached only when getInstance exists and returns null; invoke ignores its target for
            // a static method.
            Method getInstance = clazz.getDeclaredMethod("getInstance");
            if (getInstance != null) {
                crashlyticsInstance = getInstance.invoke(clazz);
            }
            if (crashlyticsInstance == null) {
                crashlyticsInstance = clazz.newInstance();
            }

            // set debug
            try {
                // setDebug is optional: a failure here is logged and initialization goes on.
                Method setDebug = clazz.getMethod("setDebug", boolean.class);
                if (setDebug != null) {
                    setDebug.invoke(crashlyticsInstance, mDebug);
                }
            } catch (Throwable t) {
                if (mDebug == true) {
                    Log.e(TAG, "init, setDebug, Throwable: " + t.toString());
                }
            }

            // init
            Method init = clazz.getDeclaredMethod("init", Context.class, HashMap.class);
            // init must exist with exactly (Context, HashMap). The provider is stored only after
            // it returns, so a provider whose init throws is never registered and can be
            // initialized again later.
            init.invoke(crashlyticsInstance, mContext, parameters);

            // all done
            mCrashlytics.put(crashlyticsName, (CrashlyticsBase)crashlyticsInstance);
        } catch (Throwable t) {
            if (mDebug == true) {
                Log.e(TAG, "init, can not init: " + crashlyticsName + ", from: " + from + ", Throwable: " + t.toString());
            }
        }
    }

    public void setUserinfo(String userinfoJsonStr) {
        if (userinfoJsonStr == null || userinfoJsonStr.isEmpty()) {
            if (mDebug == true) {
                Log.e(TAG, "setUserinfo, parameters is null or empty");
            }
            return;
        }

        if (mCrashlytics != null) {
            try {
                JSONObject json = new JSONObject(userinfoJsonStr);
                HashMap<String, Object> map = JsonUtil.jsonToHashMap(json);

                // Every provider gets the same parsed map; one provider throwing does not stop the
                // others.
                for (CrashlyticsBase crashlyticsDetail : mCrashlytics.values()) {
                    if (crashlyticsDetail != null) {
                        try {
                            crashlyticsDetail.setUserinfo(map);
                        } catch (Throwable t) {
                            // ignore
                        }
                    }
                }
            } catch (Throwable t) {
                if (mDebug == true) {
                    Log.e(TAG, "setUserinfo, Throwable: " + t.toString());
                }
            }
        }
    }

    @SuppressLint("DefaultLocale")
    public boolean isAvailable(String type) {
        boolean available = false;
        if (type == null || type.isEmpty()) {
            return available;
        }

        type = type.toLowerCase();
        // Lowercasing lets "Firebase" match the stored key "firebase".
        available = mCrashlytics.containsKey(type);
        return available;
    }

    // send crash log directly
    public void sendUncaughtException(Thread thread, Throwable ex) {
        // A null thread falls back to the caller's thread, so the report below can still read its
        // name and id.
        if (thread == null) {
            thread = Thread.currentThread();
        }

        if (mCrashlytics != null && mCrashlytics.size() > 0) {
            for (CrashlyticsBase crashlyticsDetail : mCrashlytics.values()) {
                try {
                    // A provider throwing an Exception is logged and the loop moves on to the next
                    // one.
                    crashlyticsDetail.SendUncaughtException(thread, ex);
                } catch (Exception e) {
                    if (mDebug == true) {
                        Log.e(TAG, "sendUncaughtException, Exception: " + e.toString());
                    }
                }
            }
        }

        // Runs even when no provider is registered, so the callback still sees the crash.
        sendUncaughtExceptionToServer(thread, ex);
    }

    private void sendUncaughtExceptionToServer(Thread thread, Throwable ex) {
        String stackTrace = MufCrashlyticsUtil.getStackTrace(ex);

        if (eventDescMap == null) {
            eventDescMap = new HashMap<>();
        }
        eventDescMap.put("thread", thread.toString());
        eventDescMap.put("tid", String.valueOf(thread.getId()));
        eventDescMap.put("stackTrace", stackTrace);
        // rank names the three keys in a fixed order as one comma-separated string; the HashMap
        // itself keeps no key order.
        eventDescMap.put("rank", "thread,tid,stackTrace");

        // Without a callback the map is still built, but nothing is sent.
        if (mReportCallback != null) {
            mReportCallback.onCallback("CrashInfo", eventDescMap);
        }
    }

    // test
    public static void MainThreadThrowable() {
        // Test helper: the Runnable throws on the UI thread, where nothing here catches it, so it
        // reaches that thread's uncaught-exception handling.
        ActivityUtil.getInstance().runTaskOnUIThread(new Runnable() {
            @Override
            public void run() {
                long currentTimestampMill = System.currentTimeMillis();
                Date currentTimestamp = new Date(currentTimestampMill);
                throw new RuntimeException("Test MainThread Crash, " + currentTimestamp.toGMTString());
            }
        });
    }

    /**
     * Holds the most recently started test thread; each threadThrowable call replaces it.
     */
    static Thread testThread;

    public static void threadThrowable() {
        // The thread ends with its own uncaught RuntimeException right after start.
        testThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long currentTimestampMill = System.currentTimeMillis();
                Date currentTimestamp = new Date(currentTimestampMill);
                throw new RuntimeException("Test Thread Crash, " + currentTimestamp.toGMTString());
            }
        });
        testThread.start();
    }

    /**
     * Implemented natively; initApp is its only caller here.
     */
    private static native void nativeInitApp(String appId, String appKey);
}
