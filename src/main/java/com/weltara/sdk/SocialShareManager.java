/*
 * Static entry points that let a Unity game drive SocialShare and get share results back. Calls
 * must come in order: Init stores the context, Setup creates the shared SocialShare from it, and
 * only then do the Share methods act; before Setup each one returns after an optional debug log.
 * SetCallback names the Unity GameObject that onActivityResult messages with an "OnShareResult"
 * JSON string, and without it results are not forwarded. SetDebug switches logging here and in
 * SocialShare together.
 */
package com.weltara.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SocialShareManager {
    private static final String TAG  = "SocialShareManager";
    private static boolean mDebug = false;
    private static String mGameObjectName = null;
    private static Context mContext;
    private static SocialShare mSocialShare = null;

    public static void SetDebug(boolean debug) {
        mDebug = debug;
        SocialShare.SetDebug(debug);
    }

    public static void SetCallback(String gameObjectName) {
        mGameObjectName = gameObjectName;
    }

    public static void Init(Context context) {
        mContext = context;
    }

    public static void Setup() {
        if (mContext == null) {
            if (mDebug) {
                Log.e(TAG,"Setup, context is null");
            }
            return;
        }
        // Once created, the instance is kept, so calling Init again with another context does not
        // change the context used for shares.
        if (mSocialShare == null) {
            mSocialShare = SocialShare.getInstance(mContext);
        }
    }

    public static void ShareText(String selectorTitle, String title, String content) {
        if (mSocialShare == null) {
            if (mDebug) {
                Log.e(TAG,"shareText, mSocialShare is null");
            }
            return;
        }
        mSocialShare.shareText(selectorTitle, title, content);
    }

    public static void ShareSingleImage(String selectorTitle, String title, String content, String imagePath) {
        if (mSocialShare == null) {
            if (mDebug) {
                Log.e(TAG,"ShareSingleImage, mSocialShare is null");
            }
            return;
        }
        mSocialShare.shareSingleImage(selectorTitle, title, content, imagePath);
    }

    /**
     * multipleParams carries the image paths under "ImagePaths" as one semicolon-separated string.
     */
    public static void ShareMultipleImage(String selectorTitle, String title, String content, Map<String, Object> multipleParams) {
        if (mSocialShare == null) {
            if (mDebug) {
                Log.e(TAG,"shareMultipleImage, mSocialShare is null");
            }
            return;
        }
        List<String> imagePathList = null;
        if (multipleParams != null) {
            try {
                // A value that is not a String throws ClassCastException here, which is caught, so
                // imagePathList stays null.
                String imagePaths = (String)multipleParams.get("ImagePaths");
                if (imagePaths != null && !imagePaths.isEmpty()) {
                    // Empty pieces are dropped, e.g. "a.png;;b.png" gives ["a.png", "b.png"].
                    String []items = imagePaths.split(";");
                    if (items != null) {
                        imagePathList = new ArrayList<String>();
                        for (int i = 0; i < items.length; i++) {
                            String imagePath = items[i];
                            if (imagePath != null && !imagePath.isEmpty()) {
                                imagePathList.add(imagePath);
                            }
                        }
                    }
                }
            }
            catch (Throwable t) {
                if (mDebug) {
                    Log.e(TAG,"shareMultipleImage, error: " + t.toString());
                }
            }
        }
        // Called even when parsing failed or gave no paths; a null or empty list makes SocialShare
        // send text only.
        mSocialShare.shareMultipleImage(selectorTitle, title, content, imagePathList);
    }

    public static void ShareVideo(String selectorTitle, String title, String content, String videoPath) {
        if (mSocialShare == null) {
            if (mDebug) {
                Log.e(TAG,"ShareVideo, mSocialShare is null");
            }
            return;
        }
        mSocialShare.shareVideo(selectorTitle, title, content, videoPath);
    }

    /**
     * Every result passed in is forwarded, whatever its requestCode, so results of activities
     * other than the share chooser also reach Unity when the host hands them over.
     */
    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (mDebug) {
            Log.d(TAG, "onActivityResult, requestCode: " + requestCode  + ", resultCode: " + resultCode  + ", data: " + data);
        }
        if (mSocialShare != null) {
            mSocialShare.onActivityResult(requestCode, resultCode, data);
        }
        // Without a callback object name, the result stops after SocialShare has seen it.
        if (mGameObjectName == null || mGameObjectName.isEmpty()) {
            return;
        }
        Map<String, Object> message = new HashMap<String, Object>();
        // Example message: requestCode 35 (0x23, the text share), the activity's resultCode, and
        // data as the intent's string form or "".
        message.put("requestCode", requestCode);
        message.put("resultCode", resultCode);
        if (data != null) {
            message.put("data", data.toString());
        }
        else {
            message.put("data", "");
        }
        // If the JSON cannot be built, an empty string is still sent to Unity.
        String jsonStr = "";
        try {
            jsonStr = new JSONObject(message).toString();
        }
        catch (Throwable ex) {
            if (mDebug) {
                Log.e(TAG, "onActivityResult, error: " + ex.toString());
            }
        }
        if (mDebug) {
            Log.w(TAG,"onActivityResult, msg: " + jsonStr);
        }
        // Unity receives the result through a method named OnShareResult on the GameObject named
        // by SetCallback.
        UnityPlayer.UnitySendMessage(mGameObjectName,"OnShareResult", jsonStr);
    }
}
