/*
 * Static bridge that a Unity game calls to drive one shared ShareFacebook instance. InitFacebook
 * creates and configures it, SetFacebookCallback names the Unity object that receives login
 * results, and the other calls forward to it. Calls that need the instance return early, or return
 * "", while it is null. onActivityResult passes activity results through to the instance. Every
 * method catches Throwable and logs it only when Utile.isDebug() is true.
 */
package com.weltara.unityplugin;

import android.app.Activity;
import android.content.Intent;

import com.weltara.sdk.Utile;
import com.weltara.sdk.facebook.ShareFacebook;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class FacebookManager {
    private static final String TAG = "FaceBookManager";

    /**
     * Null until InitFacebook runs; later InitFacebook calls keep this first instance along with
     * its activity, app ID and permission.
     */
    private static ShareFacebook staticFacebook;
    /**
     * Read when a login callback fires, not when login starts, so the name set most recently by
     * then receives the message; null or empty drops the result.
     */
    private static String mGameObjectName;

    public static void InitFacebook(Activity activity, String appID, String permission) {
        try {
            if (Utile.isDebug()) Utile.LogDebug(TAG, "InitFacebook, appID: " + appID + ", permission: " + permission);
            // A second call is only logged and does not reconfigure with the new appID or
            // permission.
            if (staticFacebook == null) {
                staticFacebook = new ShareFacebook(activity);
                staticFacebook.configDeveloperInfo(appID, permission);
            } else {
                if (Utile.isDebug()) Utile.LogError(TAG, "InitFacebook, error: Twice");
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) Utile.LogError(TAG, "InitFacebook, error: " + e.toString());
        }
    }

    public static void SetFacebookCallback(String gameObjectName) {
        try {
            if (Utile.isDebug()) Utile.LogDebug(TAG, "SetFacebookCallback, gameObjectName: " + gameObjectName);
            // May be called before or after InitFacebook, since only the login callbacks read it.
            mGameObjectName = gameObjectName;
        } catch (Throwable e) {
            if (Utile.isDebug()) Utile.LogError(TAG, "SetFacebookCallback, error: " + e.toString());
        }
    }

    public static String GetFaceBookValue(String key) {
        try {
            if (Utile.isDebug()) Utile.LogDebug(TAG, "GetFaceBookValue, key: " + key);
            // The empty string is also returned after an exception below, so callers cannot tell
            // an uninitialized or failed lookup from an empty stored value.
            if (staticFacebook == null) {
                if (Utile.isDebug()) Utile.LogError(TAG, "GetFaceBookValue, error: staticFacebook is null");
                return "";
            }
            return staticFacebook.getValue(key);
        } catch (Throwable e) {
            if (Utile.isDebug()) Utile.LogError(TAG, "GetFaceBookValue, error: " + e.toString());
        }
        return "";
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (Utile.isDebug()) Utile.LogDebug(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);
            // Results arriving before initialization are dropped without a log entry.
            if (staticFacebook != null) {
                staticFacebook.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) Utile.LogError(TAG, "onActivityResult, error: " + e.toString());
        }
    }

    public static void FacebookLogin() {
        try {
            if (Utile.isDebug()) Utile.LogDebug(TAG, "FacebookLogin");
            if (staticFacebook == null) {
                if (Utile.isDebug()) Utile.LogError(TAG, "FacebookLogin, error: staticFacebook is null");
                return;
            }
            // Success sends "__FB_LoginSuccess" with an empty message; failure sends
            // "__FB_LoginFailed" with the SDK's error text as the message.
            staticFacebook.login(new ShareFacebook.LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
                        UnityPlayer.UnitySendMessage(mGameObjectName, "__FB_LoginSuccess", "");
                    }
                }

                @Override
                public void onLoginFailed(String errorMsg) {
                    if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
                        UnityPlayer.UnitySendMessage(mGameObjectName, "__FB_LoginFailed", errorMsg);
                    }
                }
            });
        } catch (Throwable e) {
            if (Utile.isDebug()) Utile.LogError(TAG, "FacebookLogin, error: " + e.toString());
            // The instance's sendLoginFailed is also called with the exception text, so a login
            // that throws here still reports a failure.
            if (staticFacebook != null) {
                staticFacebook.sendLoginFailed(e.toString());
            }
        }
    }

    public static void FacebookLogout() {
        try {
            if (Utile.isDebug()) Utile.LogDebug(TAG, "FacebookLogout");
            if (staticFacebook == null) {
                if (Utile.isDebug()) Utile.LogError(TAG, "FacebookLogout, error: staticFacebook is null");
                return;
            }
            staticFacebook.logout();
        } catch (Throwable e) {
            if (Utile.isDebug()) Utile.LogError(TAG, "FacebookLogout, error: " + e.toString());
        }
    }

    public static void SetFacebookPicture(String size) {
        try {
            if (Utile.isDebug()) Utile.LogDebug(TAG, "SetFacebookPicture");
            if (staticFacebook == null) {
                if (Utile.isDebug()) Utile.LogError(TAG, "FacebookLogout, error: staticFacebook is null");
                return;
            }
            // A null or empty size leaves the picture setting unchanged.
            if (size != null && !size.isEmpty()) {
                staticFacebook.setPicture(size);
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) Utile.LogError(TAG, "SetFacebookPicture, error: " + e.toString());
        }
    }

    public static void Share(HashMap<String, String> shareParams) {
        try {
            // With debug on, a null map throws on toString here and the catch below ends the call,
            // so nothing is shared.
            if (Utile.isDebug()) Utile.LogDebug(TAG, "Share, shareParams: " + shareParams.toString());
            if (staticFacebook == null) {
                if (Utile.isDebug()) Utile.LogError(TAG, "Share, error: staticFacebook is null");
                return;
            }
            staticFacebook.share(shareParams);
        } catch (Throwable e) {
            if (Utile.isDebug()) Utile.LogError(TAG, "Share, error: " + e.toString());
        }
    }
}
