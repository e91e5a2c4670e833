/*
 * Forwards SDK setup, a debug flag and named events with string-to-string maps to native functions
 * in the MufSDK library. The library is loaded once, when the lazily created singleton is first
 * built. Every native call is wrapped so that any Throwable is swallowed and logged only in debug
 * mode, including a link error left by a failed load. initApp also stores the given activity in
 * ActivityUtil before calling native code.
 */
package com.weltara.sdk.datareport;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.weltara.sdk.tools.ActivityUtil;
import com.weltara.sdk.tools.JsonUtil;

import java.util.HashMap;

public class DataReportManager {
    private final String TAG = "DataReport";
    private boolean mDebug = false;

    private static DataReportManager mInstance;

    private DataReportManager(){
        try {
            // A load failure is only logged, so construction still succeeds and later native calls
            // fail inside their own catch blocks.
            System.loadLibrary("MufSDK");
        } catch (Throwable throwable){
            Log.e(TAG, "loadLibrary, MufSDK, Throwable: " + throwable.toString());
        }
    }

    public static DataReportManager getInstance() {
        if (mInstance == null) {
            mInstance = new DataReportManager();
        }
        return mInstance;
    }

    public void setDebug(boolean is_debug) {
        // The flag is set before the native call so that a failure of setDebug(true) itself gets
        // logged.
        mDebug = is_debug;

        try {
            nativeSetDebug(is_debug);
        } catch (Throwable throwable){
            if (mDebug){
                Log.e(TAG, "setDebug, Throwable: " + throwable.toString());
            }
        }
    }

    public void initApp(final Activity act, final String key, final String secret) {
        String SecretKey  = (secret != null ? secret : "");
        String SecretData = (key != null ?  key : "");

        ActivityUtil.getInstance().setCurrentActivity(act);

        try {
            // The key argument goes first and the secret second; null arguments arrive as empty
            // strings.
            nativeInitApp(SecretData, SecretKey);
        } catch (Throwable throwable){
            if (mDebug){
                Log.e(TAG, "initApp, Throwable: " + throwable.toString());
            }
        }
    }

    public void send(final String eventName, final HashMap<String, String> map) {
            if (TextUtils.isEmpty(eventName)) {
                // This is logged whatever the debug setting, and nothing reaches native code.
                Log.e(TAG, "send, eventName is null or empty");
                return;
            }

            String json = JsonUtil.MapToJson(map);
            // A null conversion result is sent as an empty string.
            String AllJson = (json != null ? json : "");

            try {
                nativeSend(eventName, AllJson);
            } catch (Throwable throwable){
                if (mDebug){
                    Log.e(TAG, "send, Throwable: " + throwable.toString());
                }
            }
    }

    private static native void nativeInitApp(String SecretKey, String SecretData);

    private static native void nativeSetDebug(boolean isDebug);

    private static native void nativeSend(String eventName, String json);
}
