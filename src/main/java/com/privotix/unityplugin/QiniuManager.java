/*
 * Static entry points drive one ShareQiniu object: Init creates and configures it from the
 * parameter map, and RegisterCallback, Upload and SetCancelled forward to it. Each forwarding
 * method returns early when Init hasn't run, and every Throwable is caught and logged only in
 * debug builds, so callers get no error signal.
 */
package com.privotix.unityplugin;

import android.app.Activity;

import com.weltara.sdk.Utile;

import java.util.HashMap;

public class QiniuManager {

    static final String TAG = "QiniuManager";
    /**
     * Set once by the first Init and never cleared; later Init calls, with any new parameters, are
     * ignored.
     */
    private static ShareQiniu instance = null;

    public static void Init(Activity activity, HashMap<String, String> parameter) {
        try {
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "Init");
            }

            if (instance == null) {
                // Assigned before configuration, so if configDeveloperInfo throws, the
                // half-configured instance stays and a second Init won't retry it.
                instance = new ShareQiniu(activity);
                instance.configDeveloperInfo(parameter);
            } else if (Utile.isDebug()) {
                Utile.LogError(TAG, "Init, Twice");
            }
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "Init, Exception: " + t.toString());
            }
        }
    }

    /**
     * managerName and parameter pass unchanged to ShareQiniu, which decides how callbacks are
     * delivered.
     */
    public static void RegisterCallback(String managerName, HashMap<String, String> parameter) {
        try {
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "RegisterCallback, gameObjectName: " + managerName);
            }
            // Calls made before Init are dropped, with only a debug log to show it.
            if (instance == null) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "RegisterCallback, Need Init ShareQiniu First");
                }
                return;
            }
            instance.registerCallback(managerName, parameter);
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "RegisterCallback, Exception: " + t.toString());
            }
        }
    }

    public static void Upload(HashMap<String, String> parameter) {
        try {
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "Upload");
            }

            if (instance == null) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "Upload, Need Init ShareQiniu First");
                }
                return;
            }
            instance.upload(parameter);
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "Upload, Exception: " + t.toString());
            }
        }
    }

    public static void SetCancelled(boolean isCancel) {
        try {
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "SetCancelled: " + isCancel);
            }

            if (instance == null) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "SetCancelled, Need Init ShareQiniu First");
                }
                return;
            }
            instance.setCancelled(isCancel);
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "SetCancelled, Exception: " + t.toString());
            }
        }
    }
}
