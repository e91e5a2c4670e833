/*
 * Static entry points that let Unity scripts drive the ScreenshotListener singleton and receive
 * its results as Unity messages. StartListen binds the listener to the current Unity activity and
 * wraps its two callbacks. While the app is in the foreground and a game object name is set, they
 * send "OnMediaContentChanged" or "OnScreenshot" to that object. The debug flag and the object
 * name are static and shared by both callbacks.
 */
package com.privotix.unityplugin;

import com.weltara.sdk.Utile;
import com.unity3d.player.UnityPlayer;

/*
 * 截屏管理器
 */
public final class ScreenshotManager {
	
	private static final String TAG = "ScreenshotManager";
	
	private static boolean mDebug = false;
	private static String mGameObjectName = "";
	
	/**
	 * 设置调试模式
	 * 
	 * @param enable		启用
	 */
	public static void SetDebug(boolean enable) {
		mDebug = enable;
		
		ScreenshotListener.getInstance().setDebug(enable);
	}
	
	/**
	 * 设置接收回调的游戏对象
	 * 
	 * @param gameObjectName		游戏对象名称
	 * @param parametersJson		参数
	 */
	public static void SetCallback(String gameObjectName, String parametersJson) {
		// A null name keeps the previous one; parametersJson is only logged.
		if(gameObjectName != null) mGameObjectName = gameObjectName;
		if (mDebug) {
			Utile.LogDebug(TAG, "SetCallback, gameObjectName: " + mGameObjectName + ", parametersJson: " + parametersJson);
		}
	}
	
	/**
	 * 添加关键词
	 * 
	 * @param keyword		关键词
	 */
	public static void AddKeyword(String keyword) {
		ScreenshotListener.getInstance().addKeyword(keyword);
	}
	
	/**
	 * 删除关键词
	 * 
	 * @param keyword		关键词
	 */
	public static void RemoveKeyword(String keyword) {
		ScreenshotListener.getInstance().removeKeyword(keyword);
	}
	
	/**
	 * 开始监听
	 * 
	 * @param parametersJson		参数
	 */
	public static void StartListen(String parametersJson) {
		if (mDebug) {
			Utile.LogDebug(TAG, "StartListen, parametersJson: " + parametersJson);
		}
		
		// The callbacks read mGameObjectName when they fire, so SetCallback may run before or
		// after StartListen.
		ScreenshotListener.getInstance().startListen(
				UnityPlayer.currentActivity,
				new ScreenshotListener.MediaContentChangedCallback() {
					@Override
					public void onNotify(String data) {
						if (mDebug) {
							Utile.LogDebug(TAG, "startListen, MediaContentChangedCallback: " + data);
						}
						
						// Notifications that arrive while the app is in the background are
						// dropped, not queued.
						if (!Utile.isAppInForeground(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getPackageName())) {
							return;
						}
						
						if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
							UnityPlayer.UnitySendMessage(mGameObjectName, "OnMediaContentChanged", data);
						}
					}
				},
				new ScreenshotListener.ScreenshotCallback() {
					@Override
					public void onNotify(String filePath) {
						if (mDebug) {
							Utile.LogDebug(TAG, "startListen, ScreenshotCallback: " + filePath);
						}
						
						if (!Utile.isAppInForeground(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getPackageName())) {
							return;
						}
						
						if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
							UnityPlayer.UnitySendMessage(mGameObjectName, "OnScreenshot", filePath);
						}
					}
			});
	}
	
	/**
	 * 停止监听
	 */
	public static void StopListen() {
		if (mDebug) {
			Utile.LogDebug(TAG, "StopListen");
		}
		
		ScreenshotListener.getInstance().stopListen();
	}
	
	/**
	 * 获取上次截屏文件路径
	 */
	public static String GetFilePath() {
		// Returns an empty string until a screenshot has been reported.
		return ScreenshotListener.getInstance().getFilePath();
	}
	
	/**
	 * 重新检查上次变化的 Uri 是否截屏文件
	 */
	public static void Redo() {
		ScreenshotListener.getInstance().redo();
	}
}
