/*
 * Bridges a Unity game to AdvertisementManager's rewarded-video calls. Static entry points check
 * their string arguments and forward to the manager singleton. Ad events come back through one
 * listener per ad unit; each listener turns the event data into JSON and delivers it with
 * UnityPlayer.UnitySendMessage to the game object named by SetCallback. All state is static and
 * shared by every caller: the target object name, the activity, the debug flag and the listener
 * cache. Events that arrive before SetCallback names a target are dropped.
 */
package com.weltara.sdk.unity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.weltara.sdk.advertisement.AdvertisementManager;
import com.weltara.sdk.advertisement.AdvertisementType;
import com.weltara.sdk.advertisement.IRewardedVideoAdListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdvertisementUnityManager {
	// Declare fields
	private static final String TAG = "AdvertisementUnityManager";
	/**
	 * Target GameObject for UnitySendMessage. While this is null or empty, every listener handler
	 * returns without sending anything.
	 */
	private static String mGameObjectName;
	/**
	 * Stored by Init and passed to the manager; no other method in this class reads it.
	 */
	private static Activity mActivity;
	/**
	 * Gates every Log call in this class, and SetDebug also forwards it to the manager.
	 */
	private static boolean mDebug = false;
	private static HashMap<String, IRewardedVideoAdListener> mMapRewardedVideoAdListener;
	
	/**
	 * Sets the local logging flag and the manager's flag together, so both log or stay quiet in
	 * step.
	 */
	public static void SetDebug(boolean debug) {
		mDebug = debug;
		AdvertisementManager.getInstance().SetDebug(debug);
	}
	
	/**
	 * Listeners read the field when each event fires, so a new name also applies to listeners
	 * already cached.
	 */
	public static void SetCallback(String gameObjectName) {
		mGameObjectName = gameObjectName;
	}
	
	public static void Init (Activity activity, HashMap<String, String> config) {
		mActivity = activity;
		AdvertisementManager.getInstance().Init(mActivity, config);
	}
	
	/**
	 * Returns the cached listener for adUnitId, or builds, caches and returns a new one. Repeated
	 * Load calls for one unit therefore share a single listener. Load rejects empty ids before
	 * calling here, so the map never gets an empty key through that path.
	 */
	private static IRewardedVideoAdListener GetRewardedVideoAdListener(String adUnitId) {
		if(mMapRewardedVideoAdListener == null) {
			mMapRewardedVideoAdListener = new HashMap<>();
		}
		
		if(mMapRewardedVideoAdListener.containsKey(adUnitId)) {
			return mMapRewardedVideoAdListener.get(adUnitId);
		}
		
		
		// Each handler builds a small map, serializes it to JSON and sends it under a Unity method
		// name that is fixed for that event. The adUnitId argument is not placed in the payload.
		IRewardedVideoAdListener rewardedVideoAdListener= new IRewardedVideoAdListener() {
			@Override
            public void onAdLoaded(AdvertisementType type, String adUnitId) {
            	if(mGameObjectName != null && !mGameObjectName.isEmpty()) {
            		Map<String, Object> data = new HashMap<String, Object>();
                	data.put("AdType", type.getName());

            		// If serialization throws, msg stays "" and the empty string is still sent to
            		// Unity.
            		String msg = "";
					try {
						msg = new JSONObject(data).toString();
					} catch (Throwable error) {
						if(mDebug) {	
							Log.e(TAG, "onRewardedVideoAdLoaded, Throwable: " + error.toString());
						}
					}
					
					if(mDebug) {	
						Log.d(TAG, "onRewardedVideoAdLoaded, msg: " + msg);
					}
					// The method name must match a method on the Unity-side object for the message
					// to be received.
					UnityPlayer.UnitySendMessage(mGameObjectName, "OnAdMobRewardedVideoAdLoaded", msg);				
            	}
            }
            
			@Override
            public void onAdFailedToLoad(AdvertisementType type, String adUnitId, int error, String reason) {
            	if(mGameObjectName != null && !mGameObjectName.isEmpty()) {
            		Map<String, Object> data = new HashMap<String, Object>();
                	data.put("AdType", type.getName());
                	// The failure payload adds the integer error code and the reason text to the
                	// ad type.
                	data.put("errorCode", error);
                	data.put("errorReason", reason);

            		String msg = "";
					try {
						msg = new JSONObject(data).toString();
					} catch (Throwable errorThrowable) {
						if(mDebug) {	
							Log.e(TAG, "onRewardedVideoAdFailedToLoad, Throwable: " + errorThrowable.toString());
						}
					}
					
					if(mDebug) {	
						Log.e(TAG, "onRewardedVideoAdFailedToLoad, msg: " + msg);
					}
					UnityPlayer.UnitySendMessage(mGameObjectName, "OnAdMobRewardedVideoAdFailedToLoad", msg);	
            	}
            }
            
			@Override
            public void onAdOpened(AdvertisementType type, String adUnitId) {
            	if(mGameObjectName != null && !mGameObjectName.isEmpty()) {
            		Map<String, Object> data = new HashMap<String, Object>();
                	data.put("AdType", type.getName());

            		String msg = "";
					try {
						msg = new JSONObject(data).toString();
					} catch (Throwable error) {
						if(mDebug) {	
							Log.e(TAG, "onRewardedVideoAdOpened, Throwable: " + error.toString());
						}
					}
					
					if(mDebug) {	
						Log.e(TAG, "onRewardedVideoAdOpened, msg: " + msg);
					}
					UnityPlayer.UnitySendMessage(mGameObjectName, "OnAdMobRewardedVideoAdOpened", msg);	
            	}
            }
			
			@Override
            public void onAdStarted(AdvertisementType type, String adUnitId) {
            	if(mGameObjectName != null && !mGameObjectName.isEmpty()) {
            		Map<String, Object> data = new HashMap<String, Object>();
                	data.put("AdType", type.getName());

            		String msg = "";
					try {
						msg = new JSONObject(data).toString();
					} catch (Throwable error) {
						if(mDebug) {	
							Log.e(TAG, "onRewardedVideoStarted, Throwable: " + error.toString());
						}
					}
					
					if(mDebug) {	
						Log.e(TAG, "onRewardedVideoStarted, msg: " + msg);
					}
					UnityPlayer.UnitySendMessage(mGameObjectName, "OnAdMobRewardedVideoStarted", msg);	
            	}
            }
		
            // Show failure, click and end events send no message to Unity.
            @Override
            public void onAdShowFailed(AdvertisementType type, String adUnitId) {
            }
			
			@Override
            public void onAdClicked(AdvertisementType type, String adUnitId) {
            	
            }
            
			@Override
            public void onAdEnded(AdvertisementType type, String adUnitId) {

            }
            
			@Override
            public void onAdClosed(AdvertisementType type, String adUnitId) {
            	if(mGameObjectName != null && !mGameObjectName.isEmpty()) {
            		Map<String, Object> data = new HashMap<String, Object>();
                	data.put("AdType", type.getName());

            		String msg = "";
					try {
						msg = new JSONObject(data).toString();
					} catch (Throwable error) {
						if(mDebug) {	
							Log.e(TAG, "onRewardedVideoAdClosed, Throwable: " + error.toString());
						}
					}
					
					if(mDebug) {	
						Log.e(TAG, "onRewardedVideoAdClosed, msg: " + msg);
					}
					UnityPlayer.UnitySendMessage(mGameObjectName, "OnAdMobRewardedVideoAdClosed", msg);	
            	}
            }
            
			// Example: rewardType "coins" and amount 10 produce {"AdType": type name, "type":
			// "coins", "amount": 10}. JSONObject does not fix the key order.
			@Override
            public void onRewarded(AdvertisementType type, String adUnitId, String rewardType, int amount) {
            	if(mGameObjectName != null && !mGameObjectName.isEmpty()) {
            		Map<String, Object> data = new HashMap<String, Object>();
                	data.put("AdType", type.getName());
                	data.put("type", rewardType);
                	data.put("amount", amount);

            		String msg = "";
					try {
						msg = new JSONObject(data).toString();
					} catch (Throwable error) {
						if(mDebug) {	
							Log.e(TAG, "onRewarded, Throwable: " + error.toString());
						}
					}
					
					if(mDebug) {	
						Log.e(TAG, "onRewarded, msg: " + msg);
					}
					UnityPlayer.UnitySendMessage(mGameObjectName, "OnAdMobRewarded", msg);	
            	}
            }
            
			@Override
            public void onLeftApplication(AdvertisementType type, String adUnitId) {
            	if(mGameObjectName != null && !mGameObjectName.isEmpty()) {
            		Map<String, Object> data = new HashMap<String, Object>();
                	data.put("AdType", type.getName());

            		String msg = "";
					try {
						msg = new JSONObject(data).toString();
					} catch (Throwable error) {
						if(mDebug) {	
							Log.e(TAG, "onRewardedVideoAdLeftApplication, Throwable: " + error.toString());
						}
					}
					
					if(mDebug) {	
						Log.e(TAG, "onRewardedVideoAdLeftApplication, msg: " + msg);
					}
					UnityPlayer.UnitySendMessage(mGameObjectName, "OnAdMobRewardedVideoAdLeftApplication", msg);	
            	}
            }
		};
		
		// Cached so that later Load calls with this id receive the same listener.
		mMapRewardedVideoAdListener.put(adUnitId, rewardedVideoAdListener);
		
		return rewardedVideoAdListener;
	}
	
	/**
	 * An empty adFormat returns false without asking the manager; otherwise adFormat is passed
	 * through unchanged.
	 */
	public static boolean IsAvailable(String adProvider, String adFormat) {
		if(TextUtils.isEmpty(adFormat)) {
			if(mDebug) {	
				Log.e(TAG, "IsAvailable, adFormat is null or empty");
			}
			return false;
		}
		
		return AdvertisementManager.getInstance().IsAvailable(adProvider, adFormat);
	}
	
	/**
	 * adFormat and adUnitId must both be non-empty, or the call only logs and returns. adFormat is
	 * checked but not forwarded: the request always goes to the rewarded-video loader.
	 */
	public static void Load(String adProvider, String adFormat, String adUnitId, boolean isTestDevice) {
		if(TextUtils.isEmpty(adFormat)) {
			if(mDebug) {	
				Log.e(TAG, "Load, adFormat is null or empty");
			}
			return;
		}
		
		if(TextUtils.isEmpty(adUnitId)) {
			if(mDebug) {	
				Log.e(TAG, "Load, adUnitId is null or empty");
			}
			return;
		}
		
		if(mDebug) {	
			Log.d(TAG, "Load, adFormat: " + adFormat 
					+ ", adUnitId: " + adUnitId 
					+ ", isTestDevice: " + isTestDevice);
		}
		// The listener is fetched, or created and cached, here, so events for this unit reach
		// Unity through that listener.
		AdvertisementManager.getInstance().LoadRewardedVideoAd(
													adProvider
													, adUnitId
													, GetRewardedVideoAdListener(adUnitId)
													, isTestDevice);
	}
	
	
	/**
	 * Empty arguments return false without asking the manager; adFormat is checked but not
	 * forwarded.
	 */
	public static boolean IsLoaded(String adProvider, String adFormat, String adUnitId) {
		if(TextUtils.isEmpty(adFormat)) {
			if(mDebug) {	
				Log.e(TAG, "Load, adFormat is null or empty");
			}
			return false;
		}
		
		if(TextUtils.isEmpty(adUnitId)) {
			if(mDebug) {	
				Log.e(TAG, "Load, adUnitId is null or empty");
			}
			return false;
		}
		
		return AdvertisementManager.getInstance().IsLoadedRewardedVideoAd(adProvider, adUnitId);
	}
	
	/**
	 * Empty arguments end the call silently apart from the debug log. Nothing here checks IsLoaded
	 * before asking the manager to show.
	 */
	public static void Show(String adProvider, String adFormat, String adUnitId) {
		if(TextUtils.isEmpty(adFormat)) {
			if(mDebug) {	
				Log.e(TAG, "Load, adFormat is null or empty");
			}
			return;
		}
		
		if(TextUtils.isEmpty(adUnitId)) {
			if(mDebug) {	
				Log.e(TAG, "Load, adUnitId is null or empty");
			}
			return;
		}
		
		AdvertisementManager.getInstance().ShowRewardedVideoAd(adProvider, adUnitId);
	}
	
    /**
     * Pass-through of the activity lifecycle to the manager, with no checks of its own.
     */
    public static void Resume() {
    	AdvertisementManager.getInstance().Resume();
	}
    
    public static void Pause() {
    	AdvertisementManager.getInstance().Pause();
	}
    
    public static void Destroy() {
    	AdvertisementManager.getInstance().Destroy();
	}
	
	/**
	 * Logs the result arguments when debugging, then hands them to the manager unchanged.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(mDebug) {	
			Log.d(TAG, "onActivityResult"
					+ ", requestCode: " + requestCode
					+ ", resultCode: " + resultCode
					+ ", data: " + data);
		}
		AdvertisementManager.getInstance().OnActivityResult(requestCode, resultCode, data);
	}
}
