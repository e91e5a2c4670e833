/*
 * Bridges Play in-app update checks and update flows to a Unity game object by sending string
 * messages through UnityPlayer.UnitySendMessage. Each successful check stores its AppUpdateInfo
 * under a generated name, and Unity passes that name back to IsUpdateTypeAllowed,
 * RegisterListener, StartUpdateFlowForResult and Clear. Two static maps use the same name as key:
 * one holds the update info and the other holds the install-state listener for it. Both maps are
 * created on first insert and set to null when emptied. The expected order is Init,
 * CheckAppUpdateInfo, RegisterListener and then StartUpdateFlowForResult, so the registered
 * listener can be handed to the flow; Clear ends the life of a name.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.InstallState;
import com.weltara.sdk.Utile;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every member is static, so all callers share one set of names, maps and settings for the whole
 * process.
 */
public final class InAppUpdateManager
{
    private static final String TAG = "InAppUpdateManager";
    /**
     * Gates every log call in this class, and SetDebug also forwards it to the proxy; while it is
     * false nothing is logged here.
     */
    private static boolean mDebug = false;

    /**
     * Starts empty, so no message reaches Unity until Init supplies a name; every send checks for
     * a null or empty value first.
     */
    private static String mGameObjectName = "";

    /**
     * Maps a generated name to the update info from one successful check; null whenever it holds
     * no entries, and every reader treats null as "not found".
     */
    private static HashMap<String, AppUpdateInfo> mAppUpdateInfoDic;
    /**
     * Keyed by the same names as the info map, holding at most one install-state listener per
     * name.
     */
    private static HashMap<String, InAppUpdateProxy.AppUpdateInstallStateUpdatedListener> mAppUpdateInstallStateUpdatedListenerDic;
    /**
     * Incremented before each name is built, so the first success gets "1" and the next "2"; it is
     * never reset, so names are not reused while the process runs.
     */
    private static long mAppUpdateInfoCount = 0;

    public static boolean IsAvailable()
    {
        return InAppUpdateProxy.isAvailable();
    }

    /**
     * Keeps this class and the proxy on the same debug setting with one call.
     */
    public static void SetDebug(boolean value)
    {
        mDebug = value;

        InAppUpdateProxy.setDebug(value);
    }

    /**
     * A null gameObjectName keeps the previous target rather than clearing it; parametersJson is
     * only logged and has no other effect.
     */
    public static void Init(String gameObjectName, String parametersJson)
    {
        if (gameObjectName != null)
        {
            mGameObjectName = gameObjectName;
        }

        if (mDebug)
        {
            Utile.LogDebug(TAG, "Init, gameObjectName: " + mGameObjectName + ", parametersJson: " + parametersJson);
        }
    }

    /**
     * Returns at once; the outcome arrives through the listener callbacks, which only forward
     * results to Unity and keep nothing except the stored info on success.
     */
    public static void CheckAppUpdateInfo(Activity activity)
    {
        InAppUpdateProxy.checkAppUpdateInfo(activity, new InAppUpdateProxy.AppUpdateInfoTaskListener()
        {
            @Override
            public void onComplete(AppUpdateInfo appUpdateInfo)
            {
                if (mGameObjectName != null && 
                    !mGameObjectName.isEmpty())
                {
                    UnityPlayer.UnitySendMessage(mGameObjectName, "OnAppUpdateCheckComplete", "");
                }
            }

            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo)
            {
                // Incrementing first makes each success get a fresh name; for example, after two
                // earlier successes this one is stored as "3".
                mAppUpdateInfoCount++;
                String appUpdateInfoName = String.valueOf(mAppUpdateInfoCount);
                // Stored before the message is sent, so Unity's handler can use the name right
                // away, for example with IsUpdateTypeAllowed.
                addAppUpdateInfo(appUpdateInfoName, appUpdateInfo);

                // The JSON carries the name along with the fields built in
                // convertAppUpdateInfoMap, so Unity gets both the handle and the details in one
                // message.
                String appUpdateInfoJson = convertAppUpdateInfoJson(appUpdateInfoName, appUpdateInfo);

                if (mGameObjectName != null && 
                    !mGameObjectName.isEmpty())
                {
                    UnityPlayer.UnitySendMessage(mGameObjectName, "OnAppUpdateCheckSuccess", appUpdateInfoJson);
                }
            }

            @Override
            public void onFailure(String errorMessage)
            {
                // A null message is replaced with an empty string, so Unity always receives a
                // string here.
                if (errorMessage == null)
                {
                    errorMessage = "";
                }

                if (mGameObjectName != null && 
                    !mGameObjectName.isEmpty())
                {
                    UnityPlayer.UnitySendMessage(mGameObjectName, "OnAppUpdateCheckFailure", errorMessage);
                }
            }
        });
    }

    /**
     * Returns false both when the type is not allowed and when the name is null, empty, unknown or
     * already cleared, so callers cannot tell these cases apart from the result alone.
     */
    public static boolean IsUpdateTypeAllowed(String appUpdateInfoName, int appUpdateType)
    {
        AppUpdateInfo appUpdateInfo = getAppUpdateInfo(appUpdateInfoName);
        if (appUpdateInfo == null)
        {
            if (mDebug)
            {
                Utile.LogError(TAG, "IsUpdateTypeAllowed, " + 
                    "appUpdateInfoName: " + appUpdateInfoName + ", " + 
                    "appUpdateType: " + InAppUpdateProxy.getAppUpdateTypeString(appUpdateType) + ", " + 
                    "appUpdateInfo is null");
            }

            return false;
        }

        return appUpdateInfo.isUpdateTypeAllowed(appUpdateType);
    }

    /**
     * Registers at most one listener per name; a repeated call only logs a warning. The listener
     * is stored under the name before it is given to the proxy, and StartUpdateFlowForResult later
     * passes that stored instance along.
     */
    public static void RegisterListener(String appUpdateInfoName)
    {
        InAppUpdateProxy.AppUpdateInstallStateUpdatedListener appUpdateInstallStateUpdatedListener = getAppUpdateInstallStateUpdatedListener(appUpdateInfoName);
        if (appUpdateInstallStateUpdatedListener != null)
        {
            if (mDebug)
            {
                Utile.LogWarn(TAG, "RegisterListener, " + 
                    "appUpdateInfoName: " + appUpdateInfoName + ", " + 
                    "appUpdateInstallStateUpdatedListener is existed");
            }

            return;
        }

        // Although the name is passed to the constructor, the callbacks look the name up from the
        // map by identity. Once Clear or UnregisterListener has removed this listener, its
        // callbacks therefore return early.
        appUpdateInstallStateUpdatedListener = new InAppUpdateProxy.AppUpdateInstallStateUpdatedListener(appUpdateInfoName)
        {
            @Override
            public void onStateUpdate(InstallState installState)
            {
                if (installState == null)
                {
                    if (mDebug)
                    {
                        Utile.LogError(TAG, "RegisterListener, onStateUpdate, installState is null");
                    }

                    return;
                }

                // The reverse lookup fails once this listener has been removed from the map, and
                // the update is then dropped without telling Unity.
                String appUpdateInfoName = getAppUpdateInstallStateUpdatedListenerName(this);
                if (appUpdateInfoName == null || 
                    appUpdateInfoName.isEmpty() == true)
                {
                    if (mDebug)
                    {
                        Utile.LogError(TAG, "RegisterListener, onStateUpdate, appUpdateInstallStateUpdatedListener is null");
                    }

                    return;
                }

                // The update info must still be stored as well; after Clear has run for this name
                // the state update is dropped.
                AppUpdateInfo appUpdateInfo = getAppUpdateInfo(appUpdateInfoName);
                if (appUpdateInfo == null)
                {
                    if (mDebug)
                    {
                        Utile.LogError(TAG, "RegisterListener, onStateUpdate, " + 
                            "appUpdateInfoName: " + appUpdateInfoName + ", " + 
                            "appUpdateInfo is null");
                    }

                    return;
                }

                // These fields are read here only for the debug log; the JSON below reads them
                // again on its own.
                if (mDebug)
                {
                    String packageName = installState.packageName();
                    int installStatus = installState.installStatus();
                    int installErrorCode = installState.installErrorCode();

                    Utile.LogDebug(TAG, "RegisterListener, onStateUpdate, " + 
                        "appUpdateInfoName: " + appUpdateInfoName + ", " + 
                        "packageName: " + packageName + ", " + 
                        "installStatus: " + InAppUpdateProxy.getInstallStatusString(installStatus) + ", " + 
                        "installErrorCode: " + InAppUpdateProxy.getInstallErrorCodeString(installErrorCode));
                }

                // Despite the variable name, this JSON is built from the install state and holds
                // name, packageName, installStatus and installErrorCode.
                String appUpdateInfoJson = convertInstallStateJson(appUpdateInfoName, installState);

                if (mGameObjectName != null && 
                    !mGameObjectName.isEmpty())
                {
                    UnityPlayer.UnitySendMessage(mGameObjectName, "OnAppUpdateStateUpdate", appUpdateInfoJson);
                }
            }

            @Override
            public void onFailure(String errorMessage)
            {
                if (mDebug)
                {
                    Utile.LogError(TAG, "RegisterListener, onFailure: " + errorMessage);
                }

                // The same identity lookup as in onStateUpdate; without a name there is nothing to
                // clear or report.
                String appUpdateInfoName = getAppUpdateInstallStateUpdatedListenerName(this);
                if (appUpdateInfoName == null || 
                    appUpdateInfoName.isEmpty() == true)
                {
                    if (mDebug)
                    {
                        Utile.LogError(TAG, "RegisterListener, onFailure, appUpdateInstallStateUpdatedListener is null");
                    }

                    return;
                }

                // This may be null if the info is already gone; the JSON then holds only the
                // "name" key.
                AppUpdateInfo appUpdateInfo = getAppUpdateInfo(appUpdateInfoName);
                // Built before Clear because Clear removes the stored info; building it afterwards
                // would leave only the name.
                String appUpdateInfoJson = convertAppUpdateInfoJson(appUpdateInfoName, appUpdateInfo);

                // Unregisters this very listener and drops its info, so the name no longer
                // resolves; Unity must run a new check to get a fresh name.
                Clear(appUpdateInfoName);

                if (mGameObjectName != null && 
                    !mGameObjectName.isEmpty())
                {
                    UnityPlayer.UnitySendMessage(mGameObjectName, "OnAppUpdateStateFailure", appUpdateInfoJson);
                }
            }
        };

        // Stored before registering, so the reverse lookup in the callbacks already finds the name
        // if the proxy reports right away.
        addAppUpdateInstallStateUpdatedListener(appUpdateInfoName, appUpdateInstallStateUpdatedListener);
        InAppUpdateProxy.registerListener(appUpdateInstallStateUpdatedListener);
    }

    /**
     * The listener is removed from the map first, and that removed instance is the one
     * unregistered from the proxy; the stored update info is left untouched.
     */
    public static void UnregisterListener(String appUpdateInfoName)
    {
        InAppUpdateProxy.AppUpdateInstallStateUpdatedListener appUpdateInstallStateUpdatedListener = removeAppUpdateInstallStateUpdatedListener(appUpdateInfoName);
        if (appUpdateInstallStateUpdatedListener == null)
        {
            if (mDebug)
            {
                Utile.LogWarn(TAG, "UnregisterListener, appUpdateInstallStateUpdatedListener is null");
            }

            return;
        }

        InAppUpdateProxy.unregisterListener(appUpdateInstallStateUpdatedListener);
    }

    /**
     * If no info is stored under the name, returns false without calling the proxy and without
     * clearing any listener registered under it.
     */
    public static boolean StartUpdateFlowForResult(String appUpdateInfoName, int appUpdateType, Activity activity)
    {
        AppUpdateInfo appUpdateInfo = getAppUpdateInfo(appUpdateInfoName);
        if (appUpdateInfo == null)
        {
            if (mDebug)
            {
                Utile.LogError(TAG, "StartUpdateFlowForResult, " + 
                    "appUpdateInfoName: " + appUpdateInfoName + ", " + 
                    "appUpdateType: " + InAppUpdateProxy.getAppUpdateTypeString(appUpdateType) + ", " + 
                    "appUpdateInfo is null");
            }

            return false;
        }

        // The last argument is the listener registered under this name, or null if
        // RegisterListener was not called for it.
        boolean result = InAppUpdateProxy.startUpdateFlowForResult(appUpdateInfo, appUpdateType, activity, new InAppUpdateProxy.ActivityResultCallback()
        {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data)
            {
                // Only results carrying request code 7000 are handled; any other result returns
                // without clearing anything or messaging Unity.
                if (requestCode != 7000)
                {
                    return;
                }

                // Every outcome except RESULT_OK clears the name, whether cancelled, failed or
                // unrecognised.
                boolean isClear = true;

                if (resultCode == Activity.RESULT_OK)
                {
                    if (mDebug)
                    {
                        Utile.LogDebug(TAG, "StartUpdateFlowForResult, onResult, " + 
                            "appUpdateInfoName: " + appUpdateInfoName + ", " + 
                            "appUpdateType: " + InAppUpdateProxy.getAppUpdateTypeString(appUpdateType) + ", " + 
                            "resultCode: RESULT_OK");
                    }

                    // Keeping the info and listener lets install-state updates keep reaching Unity
                    // while the update proceeds.
                    isClear = false; // Updating...
                }
                else if (resultCode == Activity.RESULT_CANCELED)
                {
                    if (mDebug)
                    {
                        Utile.LogWarn(TAG, "StartUpdateFlowForResult, onResult, " + 
                            "appUpdateInfoName: " + appUpdateInfoName + ", " + 
                            "appUpdateType: " + InAppUpdateProxy.getAppUpdateTypeString(appUpdateType) + ", " + 
                            "resultCode: RESULT_CANCELED");
                    }
                }
                else if (resultCode == 1) // RESULT_IN_APP_UPDATE_FAILED
                {
                    if (mDebug)
                    {
                        Utile.LogWarn(TAG, "StartUpdateFlowForResult, onResult, " + 
                            "appUpdateInfoName: " + appUpdateInfoName + ", " + 
                            "appUpdateType: " + InAppUpdateProxy.getAppUpdateTypeString(appUpdateType) + ", " + 
                            "resultCode: RESULT_IN_APP_UPDATE_FAILED");
                    }
                }
                else
                {
                    if (mDebug)
                    {
                        Utile.LogError(TAG, "StartUpdateFlowForResult, onResult, " + 
                            "appUpdateInfoName: " + appUpdateInfoName + ", " + 
                            "appUpdateType: " + InAppUpdateProxy.getAppUpdateTypeString(appUpdateType) + ", " + 
                            "resultCode: " + resultCode);
                    }
                }

                // Clearing happens before Unity is told, so for a cancel or failure the name no
                // longer resolves by the time Unity's handler runs.
                if (isClear)
                {
                    Clear(appUpdateInfoName);
                }

                if (mGameObjectName != null && 
                    !mGameObjectName.isEmpty())
                {
                    // The raw code is sent as a decimal string; for example RESULT_OK (-1) arrives
                    // as "-1" and RESULT_CANCELED (0) as "0".
                    UnityPlayer.UnitySendMessage(mGameObjectName, "OnAppUpdateFlowForResult", String.valueOf(resultCode));
                }
            }
        }, getAppUpdateInstallStateUpdatedListener(appUpdateInfoName));
        // When the proxy reports that the flow did not start, the name's listener and info are
        // dropped at once and the caller receives false.
        if (result == false)
        {
            Clear(appUpdateInfoName);
        }

        return result;
    }

    /**
     * Takes no name and clears no stored state; the callbacks only forward the outcome to Unity.
     */
    public static void CompleteUpdate()
    {
        InAppUpdateProxy.completeUpdate(new InAppUpdateProxy.CompleteUpdateListener()
        {
             @Override
             public void onComplete()
             {
                 if (mGameObjectName != null && 
                     !mGameObjectName.isEmpty())
                 {
                     UnityPlayer.UnitySendMessage(mGameObjectName, "OnAppUpdateComplete", "");
                 }
             }

             @Override
             public void onSuccess()
             {
                 if (mGameObjectName != null && 
                     !mGameObjectName.isEmpty())
                 {
                     UnityPlayer.UnitySendMessage(mGameObjectName, "OnAppUpdateSuccess", "");
                 }
             }

             @Override
             public void onFailure(String errorMessage)
             {
                 // Unlike a failed check, which sends an empty string, a null message here becomes
                 // "Unknown Error".
                 if (errorMessage == null)
                 {
                     errorMessage = "Unknown Error";
                 }

                 if (mGameObjectName != null && 
                     !mGameObjectName.isEmpty())
                 {
                     UnityPlayer.UnitySendMessage(mGameObjectName, "OnAppUpdateFailure", errorMessage);
                 }
             }
        });
    }

    /**
     * The listener is unregistered first and the info dropped second. A null, empty or unknown
     * name changes nothing, since both helpers return early; only a warning is logged in debug
     * mode.
     */
    public static void Clear(String appUpdateInfoName)
    {
        UnregisterListener(appUpdateInfoName);
        removeAppUpdateInfo(appUpdateInfoName);
    }

    /**
     * Composes the map builder with convertJson, so a failure in either step still yields a
     * string.
     */
    private static String convertAppUpdateInfoJson(String appUpdateInfoName, AppUpdateInfo appUpdateInfo)
    {
        return convertJson(convertAppUpdateInfoMap(appUpdateInfoName, appUpdateInfo));
    }

    /**
     * Keys are added only when their source value exists. A null info gives a map with just
     * "name", and an exception part way through keeps the keys already put.
     */
    private static Map<String, String> convertAppUpdateInfoMap(String appUpdateInfoName, AppUpdateInfo appUpdateInfo)
    {
        Map<String, String> result = new HashMap<String, String>();

        try
        {
            if (appUpdateInfoName != null && 
                !appUpdateInfoName.isEmpty())
            {
                result.put("name", appUpdateInfoName);
            }

            if (appUpdateInfo != null)
            {
                String packageName = appUpdateInfo.packageName();
                result.put("packageName", packageName);

                int availableVersionCode = appUpdateInfo.availableVersionCode();
                result.put("availableVersionCode", String.valueOf(availableVersionCode));

                int updateAvailability = appUpdateInfo.updateAvailability();
                result.put("updateAvailability", String.valueOf(updateAvailability));

                int installStatus = appUpdateInfo.installStatus();
                result.put("installStatus", String.valueOf(installStatus));

                // Flexible
                int appUpdateTypeFlexible = 0;
                // Both allowed-type flags are worked out from the same stored info, so Unity gets
                // them without a separate IsUpdateTypeAllowed call.
                boolean isUpdateTypeFlexibleAllowed = appUpdateInfo.isUpdateTypeAllowed(appUpdateTypeFlexible);
                result.put("isUpdateTypeFlexibleAllowed", String.valueOf(isUpdateTypeFlexibleAllowed));

                // Immediate
                int appUpdateTypeImmediate = 1;
                boolean isUpdateTypeImmediateAllowed = appUpdateInfo.isUpdateTypeAllowed(appUpdateTypeImmediate);
                result.put("isUpdateTypeImmediateAllowed", String.valueOf(isUpdateTypeImmediateAllowed));
            }
        }
        catch (Throwable throwable)
        {
            if (mDebug)
            {
                Utile.LogError(TAG, "convertAppUpdateInfoMap, Throwable: " + throwable.toString());
            }
        }

        return result;
    }

    private static String convertInstallStateJson(String appUpdateInfoName, InstallState installState)
    {
        return convertJson(convertInstallStateMap(appUpdateInfoName, installState));
    }

    /**
     * Mirrors convertAppUpdateInfoMap for an install state: "name" only when non-empty, the state
     * fields only when the state is non-null, and partial results kept on an exception.
     */
    private static Map<String, String> convertInstallStateMap(String appUpdateInfoName, InstallState installState)
    {
        Map<String, String> result = new HashMap<String, String>();

        try
        {
            if (appUpdateInfoName != null && 
                !appUpdateInfoName.isEmpty())
            {
                result.put("name", appUpdateInfoName);
            }

            if (installState != null)
            {
                String packageName = installState.packageName();
                result.put("packageName", packageName);

                int installStatus = installState.installStatus();
                result.put("installStatus", String.valueOf(installStatus));

                int installErrorCode = installState.installErrorCode();
                result.put("installErrorCode", String.valueOf(installErrorCode));
            }
        }
        catch (Throwable throwable)
        {
            if (mDebug)
            {
                Utile.LogError(TAG, "convertInstallStateMap, Throwable: " + throwable.toString());
            }
        }

        return result;
    }

    /**
     * Every map value is a string, so numbers appear quoted in the output; an availableVersionCode
     * of 42 becomes "42". Any failure yields an empty string, which Unity receives as is.
     */
    private static String convertJson(Map<String, String> values)
    {
        String result = "";

        try
        {
            result = new JSONObject(values).toString();
        }
        catch (Throwable throwable)
        {
            if (mDebug)
            {
                Utile.LogError(TAG, "convertJson, Throwable: " + throwable.toString());
            }
        }

        return result;
    }

    /**
     * Returns null for a null or empty name, when the map does not exist, or when the name is
     * absent.
     */
    private static AppUpdateInfo getAppUpdateInfo(String appUpdateInfoName)
    {
        AppUpdateInfo result = null;

        if (appUpdateInfoName == null || 
            appUpdateInfoName.isEmpty() == true)
        {
            return result;
        }

        if (mAppUpdateInfoDic == null)
        {
            return result;
        }

        try
        {
            result = mAppUpdateInfoDic.get(appUpdateInfoName);
        }
        catch (Throwable throwable)
        {
            if (mDebug)
            {
                Utile.LogError(TAG, "getAppUpdateInfo, Throwable: " + throwable.toString());
            }
        }

        return result;
    }

    /**
     * Ignores a null or empty name and null info, and creates the map on first use; storing under
     * an existing name replaces the old info.
     */
    private static void addAppUpdateInfo(String appUpdateInfoName, AppUpdateInfo appUpdateInfo)
    {
        if (appUpdateInfoName == null || 
            appUpdateInfoName.isEmpty() == true)
        {
            return;
        }

        if (appUpdateInfo == null)
        {
            return;
        }

        if (mAppUpdateInfoDic == null)
        {
            mAppUpdateInfoDic = new HashMap<String, AppUpdateInfo>();
        }

        try
        {
            mAppUpdateInfoDic.put(appUpdateInfoName, appUpdateInfo);
        }
        catch (Throwable throwable)
        {
            if (mDebug)
            {
                Utile.LogError(TAG, "addAppUpdateInfo, Throwable: " + throwable.toString());
            }
        }
    }

    /**
     * Returns the removed info, or null when nothing was stored; unlike UnregisterListener it logs
     * nothing for a missing name.
     */
    private static AppUpdateInfo removeAppUpdateInfo(String appUpdateInfoName)
    {
        AppUpdateInfo result = null;

        if (appUpdateInfoName == null || 
            appUpdateInfoName.isEmpty() == true)
        {
            return result;
        }

        if (mAppUpdateInfoDic == null)
        {
            return result;
        }

        try
        {
            result = mAppUpdateInfoDic.remove(appUpdateInfoName);

            // Dropping the emptied map means the next add creates a new one, and the getters keep
            // treating null as empty.
            if (mAppUpdateInfoDic.size() <= 0)
            {
                mAppUpdateInfoDic = null;
            }
        }
        catch (Throwable throwable)
        {
            if (mDebug)
            {
                Utile.LogError(TAG, "removeAppUpdateInfo, Throwable: " + throwable.toString());
            }
        }

        return result;
    }

    /**
     * Scans all entries and returns the key of the first value equal to the given listener, or
     * null. The callbacks need this because they hold only a reference to themselves, not the
     * current map key.
     */
    private static String getAppUpdateInstallStateUpdatedListenerName(InAppUpdateProxy.AppUpdateInstallStateUpdatedListener appUpdateInstallStateUpdatedListener)
    {
        String result = null;

        if (appUpdateInstallStateUpdatedListener == null)
        {
            return result;
        }

        if (mAppUpdateInstallStateUpdatedListenerDic == null)
        {
            return result;
        }

        try
        {
            for (Map.Entry<String, InAppUpdateProxy.AppUpdateInstallStateUpdatedListener> entry : mAppUpdateInstallStateUpdatedListenerDic.entrySet())
            {
                String key = entry.getKey();
                InAppUpdateProxy.AppUpdateInstallStateUpdatedListener value = entry.getValue();

                if (value.equals(appUpdateInstallStateUpdatedListener))
                {
                    return key;
                }
            }
        }
        catch (Throwable throwable)
        {
            if (mDebug)
            {
                Utile.LogError(TAG, "getAppUpdateInstallStateUpdatedListenerName, Throwable: " + throwable.toString());
            }
        }

        return result;
    }

    /**
     * Returns null for a null or empty name, when the map does not exist, or when no listener is
     * stored; RegisterListener uses the null result to decide whether to create one.
     */
    private static InAppUpdateProxy.AppUpdateInstallStateUpdatedListener getAppUpdateInstallStateUpdatedListener(String appUpdateInfoName)
    {
        InAppUpdateProxy.AppUpdateInstallStateUpdatedListener result = null;

        if (appUpdateInfoName == null || 
            appUpdateInfoName.isEmpty() == true)
        {
            return result;
        }

        if (mAppUpdateInstallStateUpdatedListenerDic == null)
        {
            return result;
        }

        try
        {
            result = mAppUpdateInstallStateUpdatedListenerDic.get(appUpdateInfoName);
        }
        catch (Throwable throwable)
        {
            if (mDebug)
            {
                Utile.LogError(TAG, "getAppUpdateInstallStateUpdatedListener, Throwable: " + throwable.toString());
            }
        }

        return result;
    }

    /**
     * Overwrites any listener already stored under the name; RegisterListener checks for an
     * existing one first, so in that path it only inserts.
     */
    private static void addAppUpdateInstallStateUpdatedListener(String appUpdateInfoName, InAppUpdateProxy.AppUpdateInstallStateUpdatedListener appUpdateInstallStateUpdatedListener)
    {
        if (appUpdateInfoName == null || 
            appUpdateInfoName.isEmpty() == true)
        {
            return;
        }

        if (appUpdateInstallStateUpdatedListener == null)
        {
            return;
        }

        if (mAppUpdateInstallStateUpdatedListenerDic == null)
        {
            mAppUpdateInstallStateUpdatedListenerDic = new HashMap<String, InAppUpdateProxy.AppUpdateInstallStateUpdatedListener>();
        }

        try
        {
            mAppUpdateInstallStateUpdatedListenerDic.put(appUpdateInfoName, appUpdateInstallStateUpdatedListener);
        }
        catch (Throwable throwable)
        {
            if (mDebug)
            {
                Utile.LogError(TAG, "addAppUpdateInstallStateUpdatedListener, Throwable: " + throwable.toString());
            }
        }
    }

    /**
     * The returned instance is what UnregisterListener hands to the proxy, so the map entry and
     * the proxy registration are removed together.
     */
    private static InAppUpdateProxy.AppUpdateInstallStateUpdatedListener removeAppUpdateInstallStateUpdatedListener(String appUpdateInfoName)
    {
        InAppUpdateProxy.AppUpdateInstallStateUpdatedListener result = null;

        if (appUpdateInfoName == null || 
            appUpdateInfoName.isEmpty() == true)
        {
            return result;
        }

        if (mAppUpdateInstallStateUpdatedListenerDic == null)
        {
            return result;
        }

        try
        {
            result = mAppUpdateInstallStateUpdatedListenerDic.remove(appUpdateInfoName);

            // Same empty-map rule as removeAppUpdateInfo, so both maps are null whenever they hold
            // no entries.
            if (mAppUpdateInstallStateUpdatedListenerDic.size() <= 0)
            {
                mAppUpdateInstallStateUpdatedListenerDic = null;
            }
        }
        catch (Throwable throwable)
        {
            if (mDebug)
            {
                Utile.LogError(TAG, "removeAppUpdateInstallStateUpdatedListener, Throwable: " + throwable.toString());
            }
        }

        return result;
    }
}
