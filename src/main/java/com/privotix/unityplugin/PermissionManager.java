/*
 * Static bridge between Unity script calls and the Permission library. Requests are forwarded to
 * Permission.getInstance(), and the outcomes come back through callbacks that send a message to
 * the Unity GameObject PermissionManagerPlugin, naming the method RequestSuccess, RequestFailed or
 * ShowRationale. Each result string is forwarded as given, with null turned into empty. The
 * write-settings result is first built into a string of the form permission|code.
 * IsPermissionGranted is the only call that answers directly instead of through Unity.
 */
package com.privotix.unityplugin;

import android.Manifest;
import android.app.Activity;

import com.weltara.sdk.Utile;
import com.weltara.sdk.permission.Permission;
import com.weltara.sdk.permission.PermissionUtil;
import com.unity3d.player.UnityPlayer;

public class PermissionManager
{
	private static final String TAG = "PermissionManager";
	private static final String PERMISSION_GAMEOBJECT_NAME = "PermissionManagerPlugin";
	private static final String PERMISSION_REQUEST_SUCCESS = "RequestSuccess";
	private static final String PERMISSION_REQUEST_FAILED = "RequestFailed";
	private static final String PERMISSION_REQUEST_SHOW_RATIONALE = "ShowRationale";
	
	public static void SetSDKINTBelow23Required(boolean value)
	{
		Permission.getInstance().setSDKINTBelow23Required(value);
	}
	
	public static void SetShowRationale(boolean value)
	{
		Permission.getInstance().setShowRationale(value);
	}
	
	public static void RequestUserPermissions(Activity activity, String permissions)
	{
		// The anonymous callback only relays each of the three outcomes to the private handlers
		// below, which perform the Unity send.
		Permission.getInstance().requestUserPermissions(activity, permissions, new Permission.RequestCallback() {
                @Override
                public void onSuccess(String permissionResults) {
                    OnRequestSuccess(permissionResults);
                }

                @Override
                public void onFailed(String permissionResults) {
                    OnRequestFailed(permissionResults);
                }

                @Override
                public void onShowRequestPermissionRationale(String permissionResults) {
                    OnRequestShowPermissionRationale(permissionResults);
                }
            });
	}
	
	/**
	 * Passes no callback here; unlike RequestUserPermissions, this method itself wires no result
	 * back to Unity.
	 */
	public static void RequestPermissionsAfterShowRationale(Activity activity, String permissions)
	{
		Permission.getInstance().requestPermissionsAfterShowRationale(activity, permissions);
	}
	
	public static boolean IsPermissionGranted(Activity activity, String permission)
	{
		return PermissionUtil.isPermissionGranted(activity, permission);
	}
	
	public static void RequestWriteSettingPermission(Activity activity)
	{
		Permission.getInstance().requestWriteSettings(activity, new Permission.SettingsCallback() {
                @Override
                public void onWriteResult(boolean result) {
                    OnRequestWriteSettingsResult(result);
                }
            });
	}
	
	private static void OnRequestSuccess(String permissionResults)
	{
		// UnitySendMessage is given an empty string rather than null, as in the other two
		// handlers.
		if(permissionResults == null)
		{
			permissionResults = "";
		}
		
		if(Utile.isDebug())
		{
			Utile.LogDebug(TAG, "OnRequestSuccess, permissionResults:" + permissionResults);
		}
		
		if(!PERMISSION_GAMEOBJECT_NAME.isEmpty() && !PERMISSION_REQUEST_SUCCESS.isEmpty())
		{
			UnityPlayer.UnitySendMessage(PERMISSION_GAMEOBJECT_NAME, PERMISSION_REQUEST_SUCCESS, permissionResults);
		}
	}
	
	private static void OnRequestFailed(String permissionResults)
	{
		if(permissionResults == null)
		{
			permissionResults = "";
		}
		
		if(Utile.isDebug())
		{
			Utile.LogWarn(TAG, "OnRequestFailed, permissionResults:" + permissionResults);
		}
		
		if(!PERMISSION_GAMEOBJECT_NAME.isEmpty() && !PERMISSION_REQUEST_FAILED.isEmpty())
		{
			UnityPlayer.UnitySendMessage(PERMISSION_GAMEOBJECT_NAME, PERMISSION_REQUEST_FAILED, permissionResults);
		}
	}
	
	private static void OnRequestShowPermissionRationale(String permissionResults)
	{
		if(permissionResults == null)
		{
			permissionResults = "";
		}
		
		if(Utile.isDebug())
		{
			Utile.LogWarn(TAG, "OnRequestShowPermissionRationale, permissionResults:" + permissionResults);
		}
		
		if(!PERMISSION_GAMEOBJECT_NAME.isEmpty() && !PERMISSION_REQUEST_SHOW_RATIONALE.isEmpty())
		{
			UnityPlayer.UnitySendMessage(PERMISSION_GAMEOBJECT_NAME, PERMISSION_REQUEST_SHOW_RATIONALE, permissionResults);
		}
	}
	
	private static void OnRequestWriteSettingsResult(boolean result)
	{
		final int WRITE_PERMISSION = 0;
		final int WRITE_NOPERMISSION = -1;
		
		// Builds the message as the permission name, a bar and a code: a granted result gives
		// android.permission.WRITE_SETTINGS|0 and a refused one
		// android.permission.WRITE_SETTINGS|-1.
		String permissionResults = Manifest.permission.WRITE_SETTINGS + "|" + (result ? WRITE_PERMISSION : WRITE_NOPERMISSION);

		if(Utile.isDebug())
		{
			Utile.LogWarn(TAG, "OnRequestWriteSettingsResult, permissionResults:" + permissionResults);
		}
		
		// Routed through the general handlers, so Unity receives it on RequestSuccess or
		// RequestFailed, never on a method of its own.
		if(result == true)
		{
			OnRequestSuccess(permissionResults);
		}
		else
		{
			OnRequestFailed(permissionResults);
		}
	}
}
