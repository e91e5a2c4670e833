/*
 * Static bridge from Unity to one ShareVK instance: Init creates and configures it once,
 * SetCallback names the GameObject that receives login results, and the other methods forward to
 * the instance. Every method catches Throwable and logs only when Utile.isDebug() is true. Before
 * Init they do nothing and return "" or false.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Intent;

import com.weltara.sdk.Utile;
import com.weltara.sdk.vk.ShareVK;
import com.unity3d.player.UnityPlayer;

public class VKManager {
	private static ShareVK staticVK;
	private static final String TAG = "VKManager";
	private static String mGameObjectName;
	
	/**
	 * A second call only logs a warning, so the instance keeps the first activity and credentials.
	 */
	public static void Init(Activity context,String clientId, String clientSecret, String apiVersion){
		try{
			
			if(Utile.isDebug()){
				Utile.LogDebug("VK Init");
			}
			if (staticVK == null){
				staticVK = new ShareVK(context);
				staticVK.configDeveloperInfo(clientId, clientSecret, apiVersion);
			}else {
				if(Utile.isDebug()){
					Utile.LogWarn("VK Init Twice");
				}
			}
		}
		catch(Throwable e){
			if(Utile.isDebug()){
				Utile.LogError("VK Init, error: " + e.toString());
			}
		}
	}
	
	public static void SetCallback(String name){
		try{
			if(Utile.isDebug()){
				Utile.LogDebug("VK SetCallback: " + name);
			}
			mGameObjectName = name;
		}
		catch(Throwable e){
			if(Utile.isDebug()){
				Utile.LogError("VK SetCallback, error: " + e.toString());
			}
		}
	}
	
	public static String GetValue(String key){

		try {
			if(staticVK == null){
				return "";
			}
			
			if(Utile.isDebug()){
				Utile.LogDebug("VK GetValue, key: " + key);
			}
			return staticVK.getValue(key);
		}
		catch(Throwable e){
			if(Utile.isDebug()){
				Utile.LogError("VK GetValue, error: " + e.toString());
			}
		}
		
		return "";
	}
	
	/**
	 * Forwards an activity result; false when not initialized or on error, otherwise the ShareVK
	 * answer.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data){
		try{
			if(staticVK == null){
				return false;
			}
			if(Utile.isDebug()){
				Utile.LogDebug("VK onActivityResult");
			}
			return staticVK.onActivityResult(requestCode, resultCode, data);
		}
		catch(Throwable e){
			if(Utile.isDebug()){
				Utile.LogError("VK onActivityResult, error: " + e.toString());
			}
		}
		return false;
	}
	
	public static void Login(){
		try{
			if(Utile.isDebug()){
				Utile.LogDebug("VK Login");
			}
			if(staticVK == null){
				if(Utile.isDebug()){
					Utile.LogWarn("Need Init VK First");
				}
				return;
			}
			// forward login results to the Unity callback object
			staticVK.login(new ShareVK.LoginCallback() {
				
					@Override
					public void onLoginSuccess() {
						if(mGameObjectName == null || mGameObjectName.isEmpty()){
							return;
						}
						UnityPlayer.UnitySendMessage(mGameObjectName,"__VK_LoginSuccess","");
					}
					
					@Override
					public void onLoginFailed(String ret) {
						if(mGameObjectName == null || mGameObjectName.isEmpty()){
							return;
						}
						UnityPlayer.UnitySendMessage(mGameObjectName,"__VK_LoginFailed",ret);
					}
			});
		}
		catch(Throwable e){
			if(Utile.isDebug()){
				Utile.LogError("VK Login, error: " + e.toString());
			}
		}
	}
	
	public static void Logout(){
		try{
			if(Utile.isDebug()){
				Utile.LogDebug("VK Logout");
			}
			if(staticVK == null){
				if(Utile.isDebug()){
					Utile.LogWarn("Need Init VK First");
				}
				return;
			}
			staticVK.logout();
		}
		catch(Throwable e){
			if(Utile.isDebug()){
				Utile.LogError("VK Logout, error: " + e.toString());
			}
		}
	}
}
