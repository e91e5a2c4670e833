/*
 * Connects a Unity game to the AdMob class for rewarded video ads through static methods, keeping
 * one AdMob reference, the debug flag and the Unity receiver name in static fields. Init or
 * SetDebug fetches that reference; Load, IsLoaded, Show and the lifecycle methods forward to it
 * and return early, or return false, while it is null. Each Load hands the SDK a fresh listener
 * whose callbacks turn events into JSON strings and pass them to UnitySendMessage on the object
 * named by SetCallback. SetCallback must run with a non-empty name before events can reach Unity.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.weltara.sdk.advertisement.AdMob;
import com.weltara.sdk.advertisement.AdvertisementType;
import com.weltara.sdk.advertisement.IRewardedVideoAdListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdMobManager {
	private static final String TAG = "AdMobManager";

	/**
	 * Kept only to pass to init; no other method reads it.
	 */
	private static Activity mActivity;
	/**
	 * Null until SetCallback runs; while it is null or empty, every callback that messages Unity
	 * returns without sending.
	 */
	private static String mGameObjectName;
	private static String mAppId = "";
	private static boolean mDebug = false;

	public static void SetDebug(boolean debug) {
		mDebug = debug;

		// The flag goes to the shared AdMob instance, which Init initialises later or already has.
		mInstance = AdMob.getInstance();
		mInstance.setDebug(mDebug);
	}

	/**
	 * Callbacks read this field when they fire, not when their listener is made, so changing the
	 * name later redirects events from listeners already handed to the SDK.
	 */
	public static void SetCallback(String gameObjectName) {
		mGameObjectName = gameObjectName;
	}

	private static AdMob mInstance;

	public static void Init(Activity activity, String appId) {
		mActivity = activity;
		mAppId = appId;

		// Fetches the instance again and calls init with the stored activity and app id; this is
		// what sets mInstance when SetDebug was not used.
		mInstance = AdMob.getInstance();
		mInstance.init(mActivity, mAppId);
	}

	/**
	 * Creates a new anonymous listener on each call; its callbacks keep no state of their own and
	 * read mGameObjectName and mDebug from the static fields.
	 */
	private static IRewardedVideoAdListener GetNewRewardedVideoListener() {
		return new IRewardedVideoAdListener() {

			@Override
			public void onAdStarted(AdvertisementType adType, String unitKey) {
				if ((mGameObjectName == null) || (mGameObjectName.isEmpty() == true)) {
					return;
				}

				String json = "";
				// The map stays empty, so the message sent is the JSON text {}.
				Map<String, Object> map = new HashMap<String, Object>();

				try {
					json = (new JSONObject(map)).toString();
				} catch (Throwable t) {
					if (mDebug) {
						Log.e(TAG, "onRewardedVideoStarted, Throwable: " + t.toString());
					}

					// On a failure an empty string is still sent, so Unity gets the event with no
					// payload rather than no event.
					json = "";
				}

				if (mDebug) {
					Log.e(TAG, "onRewardedVideoStarted, msg: " + json);
				}

				UnityPlayer.UnitySendMessage(mGameObjectName, "OnAdMobRewardedVideoStarted", json);
			}

			// No Unity message is sent for this event, nor for show failures or clicks below.
			@Override
			public void onAdEnded(AdvertisementType adType, String unitKey) {}

			@Override
			public void onRewarded(AdvertisementType adType, String unitKey, String rewardItem, int rewardAmount) {
				if ((mGameObjectName == null) || (mGameObjectName.isEmpty() == true)) {
					return;
				}

				String json = "";
				// Example: rewardItem coins with rewardAmount 10 gives
				// {"type":"coins","amount":10}, though key order follows the map and may differ.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("type", rewardItem);
				map.put("amount", rewardAmount);

				try {
					json = (new JSONObject(map)).toString();
				} catch (Throwable t) {
					if (mDebug) {
						Log.e(TAG, "onRewarded, Throwable: " + t.toString());
					}

					json = "";
				}

				if (mDebug) {
					Log.e(TAG, "onRewarded, msg: " + json);
				}

				UnityPlayer.UnitySendMessage(mGameObjectName, "OnAdMobRewarded", json);
			}

			@Override
			public void onAdLoaded(AdvertisementType adType, String unitKey) {
				if ((mGameObjectName == null) || (mGameObjectName.isEmpty() == true)) {
					return;
				}

				String json = "";
				Map<String, Object> map = new HashMap<String, Object>();

				try {
					json = (new JSONObject(map)).toString();
				} catch (Throwable t) {
					if (mDebug) {
						Log.e(TAG, "onRewardedVideoAdLoaded, Throwable: " + t.toString());
					}

					json = "";
				}

				if (mDebug) {
					Log.d(TAG, "onRewardedVideoAdLoaded, msg: " + json);
				}

				UnityPlayer.UnitySendMessage(mGameObjectName, "OnAdMobRewardedVideoAdLoaded", json);
			}

			@Override
			public void onAdOpened(AdvertisementType adType, String unitKey) {
				if ((mGameObjectName == null) || (mGameObjectName.isEmpty() == true)) {
					return;
				}

				String json = "";
				Map<String, Object> map = new HashMap<String, Object>();

				try {
					json = (new JSONObject(map)).toString();
				} catch (Throwable t) {
					if (mDebug) {
						Log.e(TAG, "onRewardedVideoAdOpened, Throwable: " + t.toString());
					}

					json = "";
				}

				if (mDebug) {
					Log.e(TAG, "onRewardedVideoAdOpened, msg: " + json);
				}

				UnityPlayer.UnitySendMessage(mGameObjectName, "OnAdMobRewardedVideoAdOpened", json);
			}

			@Override
			public void onAdShowFailed(AdvertisementType adType, String unitKey) {}

			@Override
			public void onAdClicked(AdvertisementType adType, String unitKey) {}

			@Override
			public void onAdClosed(AdvertisementType adType, String unitKey) {
				if ((mGameObjectName == null) || (mGameObjectName.isEmpty() == true)) {
					return;
				}

				String json = "";
				Map<String, Object> map = new HashMap<String, Object>();

				try {
					json = (new JSONObject(map)).toString();
				} catch (Throwable t) {
					if (mDebug) {
						Log.e(TAG, "onRewardedVideoAdClosed, Throwable: " + t.toString());
					}

					json = "";
				}

				if (mDebug) {
					Log.e(TAG, "onRewardedVideoAdClosed, msg: " + json);
				}

				UnityPlayer.UnitySendMessage(mGameObjectName, "OnAdMobRewardedVideoAdClosed", json);
			}

			@Override
			public void onLeftApplication(AdvertisementType adType, String unitKey) {
				if ((mGameObjectName == null) || (mGameObjectName.isEmpty() == true)) {
					return;
				}

				String json = "";
				Map<String, Object> map = new HashMap<String, Object>();

				try {
					json = (new JSONObject(map)).toString();
				} catch (Throwable t) {
					if (mDebug) {
						Log.e(TAG, "onRewardedVideoAdLeftApplication, Throwable: " + t.toString());
					}

					json = "";
				}

				if (mDebug) {
					Log.e(TAG, "onRewardedVideoAdLeftApplication, msg: " + json);
				}

				UnityPlayer.UnitySendMessage(mGameObjectName, "OnAdMobRewardedVideoAdLeftApplication", json);
			}

			@Override
			public void onAdFailedToLoad(AdvertisementType adType, String unitKey, int errorCode, String reason) {
				if ((mGameObjectName == null) || (mGameObjectName.isEmpty() == true)) {
					return;
				}

				String json = "";
				Map<String, Object> map = new HashMap<String, Object>();
				// errorCode is sent as a number and errorReason as the text GetErrorReason returns
				// for that code.
				map.put("errorCode", errorCode);
				map.put("errorReason", AdMobManager.GetErrorReason(errorCode));

				try {
					json = (new JSONObject(map)).toString();
				} catch (Throwable t) {
					if (mDebug) {
						Log.e(TAG, "onRewardedVideoAdFailedToLoad, Throwable: " + t.toString());
					}

					json = "";
				}

				if (mDebug) {
					Log.e(TAG, "onRewardedVideoAdFailedToLoad, msg: " + json);
				}

				UnityPlayer.UnitySendMessage(mGameObjectName, "OnAdMobRewardedVideoAdFailedToLoad", json);
			}
		};
	}

	/**
	 * Returns false while no instance has been fetched; otherwise the answer comes from the SDK
	 * for the given format.
	 */
	public static boolean IsAvailable(String adFormat) {
		if (mInstance == null) {
			if (mDebug) {
				Log.e(TAG, "IsAvailable, mInstance is null");
			}

			return false;
		}

		return mInstance.isAvailable(adFormat);
	}

	public static void Load(String adFormat, String adUnitId, boolean testMode) {
		// adFormat must be non-empty, but only this check uses it; adUnitId and testMode go
		// straight to loadRewardedVideoAd, and adUnitId is not checked here.
		if (TextUtils.isEmpty(adFormat)) {
			if (mDebug) {
				Log.e(TAG, "Load, adFormat is null or empty");
			}

			return;
		}

		if (mDebug) {
			Log.d(TAG, ("Load, adFormat: " + adFormat + ", adUnitId: " + adUnitId + ", isTestDevice: " + testMode));
		}

		if (mInstance == null) {
			if (mDebug) {
				Log.e(TAG, "Load, mInstance is null");
			}

			return;
		}

		// A new listener is created for every load call.
		mInstance.loadRewardedVideoAd(adUnitId, AdMobManager.GetNewRewardedVideoListener(), testMode);
	}

	/**
	 * Both strings must be non-empty and the instance present, otherwise false; only adUnitId
	 * reaches the SDK query.
	 */
	public static boolean IsLoaded(String adFormat, String adUnitId) {
		if (TextUtils.isEmpty(adFormat)) {
			if (mDebug) {
				Log.e(TAG, "Load, adFormat is null or empty");
			}

			return false;
		}

		if (TextUtils.isEmpty(adUnitId)) {
			if (mDebug) {
				Log.e(TAG, "Load, adUnitId is null or empty");
			}

			return false;
		}

		if (mInstance == null) {
			if (mDebug) {
				Log.e(TAG, "IsLoaded, mInstance is null");
			}

			return false;
		}

		return mInstance.isLoadedRewardedVideoAd(adUnitId);
	}

	/**
	 * Returns nothing, so the caller gets no direct sign here whether the ad was shown; bad input
	 * or a missing instance just returns early.
	 */
	public static void Show(String adFormat, String adUnitId) {
		if (TextUtils.isEmpty(adFormat)) {
			if (mDebug) {
				Log.e(TAG, "Load, adFormat is null or empty");
			}

			return;
		}

		if (TextUtils.isEmpty(adUnitId)) {
			if (mDebug) {
				Log.e(TAG, "Load, adUnitId is null or empty");
			}

			return;
		}

		if (mInstance == null) {
			if (mDebug) {
				Log.e(TAG, "Show, mInstance is null");
			}

			return;
		}

		mInstance.showRewardedVideoAd(adUnitId);
	}

	/**
	 * Uses the static AdMob lookup, so it works before Init because it needs no instance.
	 */
	public static String GetErrorReason(int errorCode) {
		return AdMob.GetErrorReason(errorCode);
	}

	/**
	 * Resume, Pause and Destroy only forward to the instance and do nothing while it is null.
	 */
	public static void Resume() {
		if (mInstance == null) {
			if (mDebug) {
				Log.e(TAG, "Resume, mInstance is null");
			}

			return;
		}

		mInstance.resume();
	}

	public static void Pause() {
		if (mInstance == null) {
			if (mDebug) {
				Log.e(TAG, "Pause, mInstance is null");
			}

			return;
		}

		mInstance.pause();
	}

	public static void Destroy() {
		if (mInstance == null) {
			if (mDebug) {
				Log.e(TAG, "Destroy, mInstance is null");
			}

			return;
		}

		// mInstance is not cleared afterwards, so later calls still reach the same object.
		mInstance.destroy();
	}

	/**
	 * Unlike the other methods, this logs before checking the instance and skips the forward
	 * silently when it is null.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mDebug) {
			Log.d(TAG, ("onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data));
		}

		if (mInstance != null) {
			mInstance.onActivityResult(requestCode, resultCode, data);
		}
	}
}
