package com.privotix.unityplugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import com.weltara.sdk.Utile;
import com.unity3d.player.UnityPlayer;

@SuppressWarnings({"JavadocReference"})
public final class WallpaperManager {

    /**
     * @brief tag
     */
    private static final String TAG = "WallpaperManager";

    /**
     * @brief flag enable debug
     */
    private static boolean mDebug = false;
    /**
     * @brief game object name for callback to unity engine
     */
    private static String mGameObjectName = "";
    
/* public - static - implementation */
    
    /**
     * @brief set flag enable debug
     * @param debug debug if true
     */
    public static void SetDebug(boolean debug) {
        mDebug = debug;
        // The debug flag is pushed into the Wallpaper singleton as well, so both layers log or
        // stay quiet together.
        Wallpaper.getInstance().setDebug(mDebug);
    }
    
    /**
     * @brief set game object name to init for callback functions
     * @param gameObjectName the game object name
     * @param message message that activity receive from unity script, pass empty string to param
     */
    public static void SetCallback(String gameObjectName, String message) {
        // A null name is ignored so the previous target stays in place; an empty string is stored
        // and turns every later callback off, since senders skip an empty name.
        if (gameObjectName != null) {
            mGameObjectName = gameObjectName;
        }
        
        if (mDebug) {
            Utile.LogDebug(TAG, "SetCallback, gameObjectName: " + mGameObjectName + ", parametersJson: " + message);
        }
    }

    /**
     * @brief start to create live wallpaper
     */
    public static void CreateLiveWallpaper(String parametersJson) {
        if (mDebug) {
            Utile.LogDebug(TAG, "CreateLiveWallpaper, parametersJson: " + parametersJson);
        }

          // Progress and completion arrive through these callbacks; this method returns before
          // creation finishes and reports nothing itself.
          Wallpaper.getInstance().createLiveWallpaper(UnityPlayer.currentActivity, parametersJson,
                  new Wallpaper.ProgressCallback() {
                      @Override
                      public void onNotify(float progress) {
                          if (mDebug) {
                              Utile.LogDebug(TAG, "CreateLiveWallpaper, ProgressCallback: " + progress);
                          }

                          // callback to unity engine
                          if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
                              String progressText = String.valueOf(progress);
                              UnityPlayer.UnitySendMessage(mGameObjectName, "OnCreateLiveWallpaperProgress", progressText);
                          }
                      }
                  },
                  new Wallpaper.CompletedCallback() {
                      @Override
                      public void onNotify(boolean success, String message) {
                          if (mDebug) {
                              Utile.LogDebug(TAG, "CreateLiveWallpaper, CompletedCallback, succeeded: " + success + ", errorMsg: " + message);
                          }

                          // callback to unity engine
                          if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
                              // Only the message text reaches Unity; the success flag is logged
                              // but not sent, so a receiver has to judge the outcome from the
                              // message alone.
                              UnityPlayer.UnitySendMessage(mGameObjectName, "OnCreateLiveWallpaperCompleted", message);
                          }
                      }
                  }
          );
    }

    /**
     * @brief cancel create wallpaper
     */
    public static void Cancel() {
        if (mDebug) {
            Utile.LogDebug(TAG, "Cancel");
        }

        Wallpaper.getInstance().cancel();
    }

    /**
     * @brief get wallpaper folder path
     *
     * @param activity
     *
     * @return wallpaper folder path
     */
    public static String GetWallpaperFolderPath(Activity activity) {
        return Wallpaper.getInstance().getWallpaperFolderPath(activity);
    }

    /**
     * @brief get wallpaper video file path
     *
     * @param activity
     *
     * @return wallpaper video file path
     */
    public static String GetWallpaperVideoFilePath(Activity activity) {
        // Returns the absolute path of the file, whether or not the file exists yet.
        return Wallpaper.getInstance().getWallpaperVideoFile(activity).getAbsolutePath();
    }

    /**
     * @brief get wallpaper cache folder path
     *
     * @param activity
     * @param cacheFolderName
     *
     * @return wallpaper cache folder path
     */
    public static String GetWallpaperCacheFolderPath(Activity activity, String cacheFolderName) {
        return Wallpaper.getInstance().getWallpaperCacheFolderPath(activity, cacheFolderName);
    }

    /**
     * @brief get wallpaper video cache file path
     *
     * @param activity
     * @param cacheFolderName
     *
     * @return wallpaper video file path
     */
    public static String GetWallpaperVideoCacheFilePath(Activity activity, String cacheFolderName) {
        return Wallpaper.getInstance().getWallpaperVideoCacheFile(activity, cacheFolderName).getAbsolutePath();
    }

    /**
     * @brief clear wallpaper
     */
    public static boolean ClearWallpaper(Activity activity) {
        if (mDebug) {
            Utile.LogDebug(TAG, "ClearWallpaper, activity: " + activity);
        }

        boolean result = false;

        // Any Throwable, including a security or system failure, is turned into a false result
        // instead of reaching the Unity caller.
        try {
            android.app.WallpaperManager.getInstance(activity).clear();
            result = true;
        }
        catch (Throwable error) {
            result = false;

            if (mDebug) {
                Utile.LogError(TAG, "ClearWallpaper, Throwable: " + error.toString());
            }
        }

        return result;
    }

    /**
     * @brief set live wallpaper
     */
    public static boolean SetLiveWallpaper(Activity activity) {
        if (mDebug) {
            Utile.LogDebug(TAG, "SetLiveWallpaper, activity: " + activity);
        }

        boolean result = false;

        try {
            Intent intent;
            
            // Before API 16 there is no direct live wallpaper change action, so the generic
            // chooser opens and the user picks the service by hand.
            if (Build.VERSION.SDK_INT < 16 ) {
                intent = new Intent(android.app.WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            }
            else {
                // From API 16 the chooser is skipped and the system preview opens straight on this
                // app's video wallpaper service.
                ComponentName componentName =
                        new ComponentName(activity.getPackageName(), MyVideoWallpaperService.class.getName());
                intent = new Intent(android.app.WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(android.app.WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
            }
            activity.startActivity(intent);
            // True means only that the system screen was started, not that the user applied the
            // wallpaper.
            result = true;
        }
        catch (Throwable error) {
            result = false;

            if (mDebug) {
                Utile.LogError(TAG, "SetLiveWallpaper, Throwable: " + error.toString());
            }
        }

        return result;
    }
}
