/*
 * Uploads a local file to Qiniu cloud storage through the Qiniu Android SDK and reports progress
 * and results to a Unity game object. configDeveloperInfo must run first, because it builds the
 * UploadManager that upload uses. registerCallback supplies the target object and a map from event
 * type ("progress", "complete") to Unity method name. upload checks its parameters, marks an
 * upload in flight and starts the transfer on the activity's UI thread; the completion handler or
 * a thrown error clears that mark. setCancelled sets the flag the SDK polls to abort a transfer.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;

import com.weltara.sdk.Utile;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONObject;

/**七牛图片上传
 * 
 */
public class ShareQiniu {
	
	private static final String TAG = "ShareQiniu";
	
	private UploadManager mUploadManager = null;//上传管理器
	private Context mContext = null;
	
	/**
	 * Read by the cancellation signal passed to the SDK; each upload sets it back to false before
	 * starting.
	 */
	private boolean isCancelled = false;
	/**
	 * Blocks a second upload while one runs; cleared only by the completion handler or an error in
	 * the UI-thread task.
	 */
	private boolean isUploading = false;
	
	private String mGameObjectName = "";
	private HashMap<String, String> mCallbacks = null;
	
	public ShareQiniu(Context context) {
		mContext = context;
	}
	
	/**
	 * 设置开发者自定义信息
	 */
	public void configDeveloperInfo(HashMap<String, String> parameters) {
		
		// Each setting keeps its default when absent or not a valid integer; for example "abc" for
		// chunkSize leaves 262144.
		int chunkSize = 256 * 1024;//设置分片大小
		if(parameters.containsKey("chunkSize")){
			try{
				chunkSize = Integer.parseInt(parameters.get("chunkSize"));
			}catch(Throwable throwable){
				chunkSize = 256 * 1024;
			}
		}
		
		int putThreshhold = 512 * 1024;//设置上传动态阈值
		if(parameters.containsKey("putThreshhold")){
			try{
				putThreshhold = Integer.parseInt(parameters.get("putThreshhold"));
			}catch(Throwable throwable){
				putThreshhold = 512 * 1024;
			}
		}
		
		int connectTimeout = 10;//设置连接超时(秒)
		if(parameters.containsKey("connectTimeout")){
			try{
				connectTimeout = Integer.parseInt(parameters.get("connectTimeout"));
			}catch(Throwable throwable){
				connectTimeout = 10;
			}
		}
		
		int responseTimeout = 60;//设置接受超时(秒)
		if(parameters.containsKey("responseTimeout")){
			try{
				responseTimeout = Integer.parseInt(parameters.get("responseTimeout"));
			}catch(Throwable throwable){
				responseTimeout = 60;
			}
		}
		
		Configuration config = new Configuration.Builder()
									.chunkSize(chunkSize)
									.putThreshhold(putThreshhold)
									.connectTimeout(connectTimeout)
									.responseTimeout(responseTimeout)
									.build();
		
		// Replaces any earlier manager, so new settings apply only to uploads started afterwards.
		mUploadManager = new UploadManager(config);
	}
	
	/**注册unity回调函数名称
	 */
	public void registerCallback(String gameObjectName, HashMap<String, String> callbacks){
		mGameObjectName = gameObjectName;
		// Keys are the event types passed to SendMessage; values are Unity method names.
		mCallbacks = callbacks;
	}
	
	/**设置是否取消上传
	 */
	public void setCancelled(boolean cancelled){
		isCancelled = cancelled;
	}
	
	/**图片上传
	 */
	public void upload(HashMap<String, String> parameters){
		// A call while an upload is running is ignored, and no message is sent.
		if(isUploading){
			return;
		}
		
		try{
			final String filePath = parameters.get("FilePath");
			// Each missing required parameter returns before isUploading is set, so the next call
			// can still proceed.
			if(filePath == null || filePath.isEmpty()){
				if(Utile.isDebug()){
					Utile.LogError(TAG, "upload, FilePath is null or empty");
				}		
				return;
			}
			
			final String bucket = parameters.get("Bucket");
			if(bucket == null || bucket.isEmpty()){
				if(Utile.isDebug()){
					Utile.LogError(TAG, "upload, Bucket is null or empty");
				}
				return;
			}
			
			final String token = parameters.get("Token");
			if(token == null || token.isEmpty()){
				if(Utile.isDebug()){
					Utile.LogError(TAG, "upload, Token is null or empty");
				}
				return;
			}
			
			final String key = parameters.get("Key");
			if(key == null || key.isEmpty()){
				if(Utile.isDebug()){
					Utile.LogError(TAG, "upload, Key is null or empty");
				}
				return;
			}
			
			if(Utile.isDebug()){
				Utile.LogDebug(TAG, "upload, bucket: " + bucket + ", key: " + key + ", filePath: " + filePath);
			}
			
			setCancelled(false);
			isUploading = true;
			
			((Activity) mContext).runOnUiThread(new Runnable(){
				public void run(){
					try{
						// If configDeveloperInfo has not run, mUploadManager is null, and this
						// call throws into the catch below, which reports the upload as failed.
						mUploadManager.put(filePath, key, token, new UpCompletionHandler(){
							@Override
							public void complete(String key, ResponseInfo info, JSONObject response) {
								// Cleared before any message is sent, so the game can start a new
								// upload once it receives the result.
								isUploading = false;
								String resultInfo = "";
								
		                        if(info != null){
		                        	resultInfo += ("ResponseInfo: " + info.toString());
		                        }
		                        
		                        if(response != null){
		                        	resultInfo += (", JSONObject: " + response.toString());
		                        }
		                        
		                        if(Utile.isDebug()){
		                        	Utile.LogDebug(TAG, "upload, resultInfo: " + resultInfo);
		                        }
		                        
		                        // Success is checked before cancellation, and a null info falls
		                        // through to the failed message.
		                        if(info != null && info.isOK()){
		                        	SendMessage("complete", "complete, , key: " + key + ", result: " + resultInfo);
		                        }else if(info != null && info.isCancelled()){
		                        	SendMessage("complete", "cancelled");
		                        }else{
		                        	SendMessage("complete", "failed, , key: " + key + ", result: " + resultInfo);
		                        }
							} 
						}, new UploadOptions(null, null, false, new UpProgressHandler(){
							@Override
							public void progress(String key, double percent) {
								if(Utile.isDebug()){
									Utile.LogDebug(TAG, "upload, key: " + key + ", percent: " + percent);
								}
								
								// The percent is sent as its decimal string, for example 0.5
								// becomes "0.5".
								SendMessage("progress", String.valueOf(percent));
							} 
						}, new UpCancellationSignal(){
							@Override
							public boolean isCancelled() {
								// The SDK polls this during the transfer, so a later
								// setCancelled(true) takes effect while the upload runs.
								return isCancelled;
							}
						}));
					}catch(Throwable throwable){
						if(Utile.isDebug()){
							Utile.LogError(TAG, "upload failed: " + throwable.toString());
						}
						
						isUploading = false;
						// Uses the same "failed" prefix as an unsuccessful response, so the game
						// handles both alike.
						SendMessage("complete", "failed, , key: " + key + ", result: " + throwable.toString());
					}
				}
			});
		}catch(Throwable throwable){
			if(Utile.isDebug()){
				Utile.LogError(TAG, "upload failed: " + throwable.toString());
			}
		}
	}
	
	/**
	 * Sends nothing unless a game object is set and the type has a mapped method name.
	 */
	private void SendMessage(String type, String info){
		if(mGameObjectName == null || mGameObjectName.isEmpty()){
			return;
		}
		
		if(mCallbacks == null || !mCallbacks.containsKey(type)){
			return;
		}
		
		UnityPlayer.UnitySendMessage(mGameObjectName, mCallbacks.get(type), info);
	}
}
