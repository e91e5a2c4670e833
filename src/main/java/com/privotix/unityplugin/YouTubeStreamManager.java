/*
 * Bridges a Unity game to YouTube live streaming on Android, sending every asynchronous result
 * back to one Unity object named through SetCallback by UnitySendMessage. Calls must follow an
 * order: Init stores the activity and app credentials, Setup then lazily builds the shared
 * ShareYouTube and ShareStream instances, and nearly every other entry point quietly does nothing,
 * or reports ERROR_UNINIT, until they exist. A broadcast runs Connect, then CreateLive (which
 * connects, loads or creates an event and records it as current), then StartLive (which pushes
 * RTMP to that event's ingestion address before going live), and finally StopLive. Fini tears both
 * instances down and keeps the stored context, so Setup can rebuild them.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.easydarwin.easyrtmp.push.EasyRTMP;

public class YouTubeStreamManager {
	/**
	 * Debug flag read by every method before it logs; SetDebug also passes it to YouTubeApi and
	 * ShareYouTube.
	 */
	static boolean mDebug = false;
    private static final String TAG = "YouTubeStreamManager";
	private static final int INIT_ERROR_NO=0;
	private static final int INIT_ERROR_EASY_RTMP_LIBRARY_SO=1;
	/**
	 * Init returns this constant's own value as the error code, so a too-old device yields 21,
	 * matching the lowest API level accepted.
	 */
	private static final int INIT_ERROR_BUILD_VERSION_CODE_LOW=21;
	private static final int INIT_ERROR_BUILD_VERSION_CODE_HIGH=24;
    
    /**
     * Separates whole events in the string sent by GetLiveEvents, while the member separator below
     * divides one event's fields.
     */
    private static final String EVENT_DATA_SEPERATOR = "EVENT_DATA_SEPERATOR";
    private static final String EVENT_DATA_MEMBER_SEPERATOR = "_EVENT_DATA_MEMBER_SEPERATOR_";
    /**
     * These key names serve twice: serializeEvent prefixes each field with them, and
     * GetEventDataValue matches its key argument against them.
     */
    private static final String EVENT_DATA_KEY_ID = "id";
    private static final String EVENT_DATA_KEY_TITLE = "title";
    private static final String EVENT_DATA_KEY_THUMBURI = "thumbUri";
    private static final String EVENT_DATA_KEY_INGESTIONADDRESS = "ingestionAddress";
    private static final String EVENT_DATA_KEY_WATCHURI = "watchUri";
    
    private static final String ERROR_UNINIT = "ERROR_UNINIT";
    private static final String ERROR_CONNECT_FAILED = "ERROR_CONNECT_FAILED";
    private static final String ERROR_NO_ACCOUNT = "ERROR_NO_ACCOUNT";
    private static final String ERROR_NO_EVENTDATA = "ERROR_NO_EVENTDATA";
    private static final String ERROR_START_STREAM_FAILED = "ERROR_START_STREAM_FAILED";
    /**
     * Both instances are created only in Setup and cleared only in Fini; every method checks them
     * for null, because Unity may call in any order.
     */
    static ShareYouTube shareYouTube = null;
    private static ShareStream shareStream = null;
    /**
     * Name of the Unity object that receives results; while it is null or empty, every
     * on...Callback helper drops its message.
     */
    private static String mGameObjectName = null;
    
    /**
     * Set by a successful Init and never cleared, so Setup can run again after Fini.
     */
    private static Context mContext=null;
    private static String mAppKey="";
    private static String mAppName="";
    
    /**
     * Sets the debug flag here and in the YouTube API and share classes together, so one switch
     * controls logging across the plugin.
     */
    public static void SetDebug(boolean debug) {
    	mDebug = debug;
    	YouTubeApi.DEBUG = debug;
    	ShareYouTube.SetDebug(debug);
    }
    
    /**
     * This and the next three setters write straight to StreamService statics; they need neither
     * Init nor Setup and are not checked here.
     */
    public static void SetFPS(int fps) {
    	if(mDebug) {
    		Log.d(TAG, "SetFPS: " + fps);
    	}
    	StreamService.setFPS(fps);
    }
    public static void SetBitrate(int bitrate) {
    	if(mDebug) {
    		Log.d(TAG, "SetBitrate: " + bitrate);
    	}
    	StreamService.setBitrate(bitrate);
    }
    public static void SetIFrameInterval(int interval) {
    	if(mDebug) {
    		Log.d(TAG, "SetIFrameInterval: " + interval);
    	}
    	StreamService.setIFrameInterval(interval);
    }
    public static void SetScreenScale(float scale) {
    	if(mDebug) {
    		Log.d(TAG, "SetScreenScale: " + scale);
    	}
    	StreamService.setScreenScale(scale);
    }
    /**
     * A null or empty status is ignored, so the previous YouTubeApi value stays in force.
     */
    public static void SetPrivacyStatus(String status) {
    	if(status == null || status.isEmpty()) {
    		return;
    	}
    	YouTubeApi.PrivacyStatus = status;
    }
    public static void SetCdnFormat(String format) {
    	if(format == null || format.isEmpty()) {
    		return;
    	}
    	YouTubeApi.CdnFormat = format;
    }
    public static void SetCallback(String gameObjectName) {
    	mGameObjectName=gameObjectName;
    }
    
    /**
     * Checks the API level first, then that the EasyRTMP native library validates; only when both
     * pass are the context and credentials stored, so a failed Init leaves any earlier values as
     * they were.
     */
    public static int Init(Activity context, String appKey, String appName) {
    	if(mDebug) {
    		Log.d(TAG, "Init, android build version: "+Build.VERSION.SDK_INT+", appKey: " + appKey + ", appName: " + appName);
    	}
    	if(Build.VERSION.SDK_INT < INIT_ERROR_BUILD_VERSION_CODE_LOW) {
    		return INIT_ERROR_BUILD_VERSION_CODE_LOW;
    	}
    	if(!EasyRTMP.isValidate()) {
    		return INIT_ERROR_EASY_RTMP_LIBRARY_SO;
    	}
    	mContext = context;
    	mAppKey = appKey;
    	mAppName = appName;
    	return INIT_ERROR_NO;
    }
    /**
     * Hands the key to EasyRTMP directly, independent of Init and Setup.
     */
    public static void InitEasyRTMP(String key) {
    	EasyRTMP.setKey(key);
    }
    /**
     * Needs a context from a successful Init; each missing instance is created on its own, so
     * calling Setup twice keeps the existing ones.
     */
    public static void Setup() {
    	if(mContext == null) {
    		if(mDebug) {
    			Log.e(TAG, "Setup, context is null");
    		}
    		return;
    	}
    	if(shareYouTube == null && shareStream == null) {
    		if(mDebug) {
    			Log.d(TAG, "Setup, appKey: " + mAppKey + ", appName: " + mAppName);
    		}
    	}
    	if(shareYouTube == null) {
    		// The app name is passed to the factory and then set again explicitly on the instance
    		// it returns.
    		shareYouTube =  ShareYouTube.getShareYouTube(mContext, mAppKey,mAppName);
    		shareYouTube.setAppName(mAppName);
    	}
    	if(shareStream == null) {
    		shareStream = new ShareStream(mContext);
    	}
    }
    /**
     * Ends the current event with no callback, so Unity gets no OnStopLive from here, then stops
     * the stream; mContext and mGameObjectName survive.
     */
    public static void Fini() {
    	if(shareYouTube != null) {
    		shareYouTube.endCurrentLiveEvent(null);
    		shareYouTube = null;
    	}
    	if(shareStream != null) {
    		shareStream.stop();
    		shareStream = null;
    	}
    	if(mDebug) {
    		Log.d(TAG, "Fini");
    	}
    }
	/* YouTube connect callback:
	 * success: sends an empty message
	 * failure: sends an error code
	 */
    public static void ConnectYouTube() {
    	if(shareYouTube != null) {
		    // Unity receives the error string only: an empty message means connected, anything
		    // else means failure.
		    ShareYouTube.OnConnectCallback callback = new ShareYouTube.OnConnectCallback() {
		        @Override
		        public void onConnect(boolean isConnect) {
		            if (mDebug) {
		                Log.d(TAG, "ConnectYouTube, OnConnectCallback: " + isConnect);
		            }
		            onConnectYouTubeCallback(isConnect, isConnect ? "" : ERROR_CONNECT_FAILED);
		        }
		    };
		    shareYouTube.connect(callback);
    	}else{
    		if(mDebug) {
    			Log.e(TAG, "ConnectYouTube, shareYouTube is null");
    		}
    		// Without Setup this reports ERROR_CONNECT_FAILED, not ERROR_UNINIT as the other entry
    		// points do.
    		onConnectYouTubeCallback(false, ERROR_CONNECT_FAILED);
    	}
    }
    
    public static void DisconnectYouTube() {
        if(shareYouTube != null) {
            shareYouTube.disconnect();
        }else{
    		if(mDebug) {
    			Log.e(TAG, "DisconnectYouTube, shareYouTube is null");
    		}
    	}
    }
    
    public static boolean IsConnected() {
    	if(shareYouTube != null) {
    		return shareYouTube.isConnected();
    	}else {
    		if(mDebug) {
    			Log.w(TAG, "IsConnected, shareYouTube is null");
    		}
    		return false;
    	}
    }
    
	/**
	 * Success is decided here from the chosen name alone: a null or empty name, such as when no
	 * account is picked, is reported as ERROR_NO_ACCOUNT.
	 */
	public static void ChooseYouTubeAccountWithCallback() {
		if(shareYouTube != null) {
			ShareYouTube.OnChooseAccountCallback chooseCallback = new ShareYouTube.OnChooseAccountCallback() {
				@Override
				public void onChoose(String accountName) {
					boolean hasAccount = (accountName != null && !accountName.isEmpty());
					onChooseYouTubeAccountCallback(hasAccount, hasAccount ? "" : ERROR_NO_ACCOUNT);
				}
			};
			shareYouTube.chooseAccount(chooseCallback);
		}else {
			if(mDebug) {
    			Log.e(TAG, "ChooseYouTubeAccountWithCallback, shareYouTube is null");
    		}
			onChooseYouTubeAccountCallback(false, ERROR_UNINIT);
		}
	}
	/**
	 * Returns an empty string when Setup has not run, which Unity cannot tell apart from an empty
	 * account name.
	 */
	public static String GetYouTubeAccountName() {
		if(shareYouTube != null) {
			return shareYouTube.getAccountName();
		}else {
			if(mDebug) {
    			Log.e(TAG, "GetYouTubeAccountName, shareYouTube is null");
    		}
			return "";
		}
	}
    public static void SetCredentialAccountName(String name) {
        if (shareYouTube != null) {
            shareYouTube.setCredentialAccountName(name);
        }else {
            if(mDebug) {
                Log.e(TAG, "SetCredentialAccountName, shareYouTube is null");
            }
        }
    }
    public static String GetCredentialAccountName() {
        if (shareYouTube != null) {
            return shareYouTube.getCredentialAccountName();
        }else {
            if(mDebug) {
                Log.e(TAG, "GetCredentialAccountName, shareYouTube is null");
            }
            return "";
        }
    }
    
    /**
     * Passes the state through as ShareYouTube reports it; 0 is returned when Setup has not run.
     */
    public static int GetLiveState() {
    	if(shareYouTube != null) {
    		return shareYouTube.getCurrentLiveState();
    	}else {
    		if(mDebug) {
    			Log.e(TAG, "GetLiveState, shareYouTube is null");
    		}
    		return 0;
    	}
    }
    /*
	 * get property
	 */
	public static boolean IsStreaming() {
		if(shareStream != null) {
			return shareStream.isStreaming();
		}else {
			if(mDebug) {
    			Log.e(TAG, "IsStreaming, shareStream is null");
    		}
			return false;
		}
	}
    
    /*
     * set property
    */
    public static void SetNeedLoadLiveEventsData(boolean isneed) {
    	// Ignored before Setup; CreateLive also forces this flag to true before it connects.
    	if(shareYouTube == null) {
    		return;
    	}
    	shareYouTube.setNeedLoadLiveEventsData(isneed);
    }
    
	/**
	 * Convenience overload that always sends the fixed category id and tag shown, discarding any
	 * caller properties.
	 */
	public static void CreateLive(String title, String description) {
		Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("categoryId", "20");
        properties.put("addTags", "Mobile Legends: Bang Bang");
		CreateLive(title, description, properties);
	}
	/**
	 * Every path ends in exactly one OnCreateLive message, sent either at once or from a nested
	 * callback. The checks are layered: connect if needed, then use the current event if one
	 * exists, else list upcoming events, else create one.
	 */
	public static void CreateLive(final String title, final String description,final Map<String, Object> properties) {
		if(shareYouTube ==null) {
			if(mDebug) {
    			Log.e(TAG, "CreateLive, shareYouTube is null");
    		}
			onCreateLiveCallback(false, ERROR_UNINIT);
		}else if(!shareYouTube.isConnected()) {
			ShareYouTube.OnConnectCallback connectCallback = new ShareYouTube.OnConnectCallback() {
				@Override
				public void onConnect(boolean isConnect) {
					if(mDebug) {
						Log.d(TAG, "CreateLive, OnConnectCallback: " + isConnect);
					}
					if(!isConnect) {
						onCreateLiveCallback(false, ERROR_CONNECT_FAILED);
					}else {
						// Once connected, the whole sequence restarts with the caller's properties.
						CreateLive(title, description, properties);
					}
				}
			};
			if(mDebug) {
				Log.d(TAG, "CreateLive, connect...");
			}
			// Sets event loading on before connecting, overriding any false value Unity set
			// earlier.
			shareYouTube.setNeedLoadLiveEventsData(true);
			shareYouTube.connect(connectCallback);
		}else {
			// Already connected: an existing current event is reused and reported as success
			// without contacting YouTube.
			if(shareYouTube.getCurrentLiveEventData() == null) {
				ShareYouTube.OnGetLiveEventsCallback getLiveEventsCallback = new ShareYouTube.OnGetLiveEventsCallback() {
					@Override
					public void onGet(List<EventData> list) {
						if(mDebug) {
							Log.d(TAG, "CreateLive, OnGetLiveEventsCallback");
						}
						// The fetched list is not read; only whether the fetch left a current
						// event decides between creating one and reporting success.
						if(shareYouTube.getCurrentLiveEventData() == null) {
							ShareYouTube.OnCreateLiveEventCallback callback = new ShareYouTube.OnCreateLiveEventCallback() {
								@Override
								public void onCreate(boolean success, String error) {
									if(mDebug) {
										Log.d(TAG, "CreateLive, OnCreateLiveEventCallback, succeeded: "+success+", errorMsg: "+error);
									}
									if(success) {
										// After a successful create, control re-enters through the
										// two-argument overload, so the checks run again with the
										// default properties rather than the caller's.
										CreateLive(title, description);
									}else {
										onCreateLiveCallback(false, error);
									}
								}
							};
							if(mDebug) {
								Log.d(TAG, "CreateLive, createLiveEvent...");
							}
							shareYouTube.createLiveEvent(title, description, properties, callback);
						}else{
							if(mDebug) {
								Log.d(TAG, "CreateLive, title:"+title+", description: "+description);
							}
							onCreateLiveCallback(true, "");
						}
					}
				};
				if(mDebug) {
					Log.d(TAG, "CreateLive, getLiveEvents...");
				}
				// Asks for at most 2 upcoming events.
				shareYouTube.getLiveEvents(true,"upcoming",2L,getLiveEventsCallback);
			}else{
				if(mDebug) {
					Log.d(TAG, "CreateLive, title:"+title+", description: "+description);
				}
				onCreateLiveCallback(true, "");
			}
		}
	}
	
	/**
	 * Reports ERROR_UNINIT if either instance is missing and ERROR_NO_EVENTDATA if CreateLive has
	 * left no current event, each with an early return so only one OnStartLive is sent.
	 */
	public static void StartLive() {
		if(shareYouTube ==null) {
			if(mDebug) {
				Log.e(TAG, "StartLive, shareYouTube is null");
			}
			onStartLiveCallback(false, ERROR_UNINIT);
			return;
		}else if(shareStream ==null){
			if(mDebug) {
				Log.e(TAG, "StartLive, shareStream is null");
			}
			onStartLiveCallback(false, ERROR_UNINIT);
			return;
		}else {
			EventData currentEventData = shareYouTube.getCurrentLiveEventData();
			if(currentEventData == null) {
				if(mDebug) {
					Log.e(TAG, "StartLive, live event data is null");
				}
				onStartLiveCallback(false, ERROR_NO_EVENTDATA);
				return;
			}
			if(mDebug) {
				Log.d(TAG, "StartLive, id: "+currentEventData.getId()+", title: "+currentEventData.getTitle()+", ingestionAddress: "+currentEventData.getIngestionAddress()+", watchUri: "+currentEventData.getWatchUri());
			}
			ShareStream.OnStartPushCallback onStartPush = new ShareStream.OnStartPushCallback() {
				@Override
				public void onStartPush(boolean isStarted) {
					if(mDebug) {
						Log.d(TAG, "StartLive, start stream: "+isStarted);
					}
					// The YouTube event is started only after the RTMP push is up; a failed push
					// reports ERROR_START_STREAM_FAILED and leaves the event untouched.
					if(isStarted) {
						ShareYouTube.OnStartCurrentLiveEventCallback callback = new ShareYouTube.OnStartCurrentLiveEventCallback() {
							@Override
							public void onStart(boolean success, String error) {
								if(mDebug) {
									Log.d(TAG, "StartLive, start live success: "+success+", error: "+error);
								}
								onStartLiveCallback(success, error);
							}
						};
						shareYouTube.startCurrentLiveEvent(callback);
					}else {
						onStartLiveCallback(false, ERROR_START_STREAM_FAILED);
					}
				}
			};
			// The stream is tied to the current event through its id and pushed to its ingestion
			// address.
			shareStream.start(currentEventData.getId(), currentEventData.getIngestionAddress(), onStartPush);
			
		}
	}
	/**
	 * Pause and resume act only on the stream, not on the YouTube event, and do nothing before
	 * Setup.
	 */
	public static void PauseLive() {
		if(mDebug) {
			Log.d(TAG, "PauseLive");
		}
		if(shareStream != null) {
			shareStream.pause();
		}
	}
	public static void ResumeLive() {
		if(mDebug) {
			Log.d(TAG, "ResumeLive");
		}
		if(shareStream != null) {
			shareStream.resume();
		}
	}
	
	/**
	 * Ending the event is asynchronous, but the stream is stopped right after the request is made,
	 * without waiting for the result.
	 */
	public static void StopLive() {
		if(mDebug) {
			Log.d(TAG, "StopLive");
		}
		// Stays true only when no end request was made, because the end callback otherwise owns
		// the OnStopLive message.
		boolean needError = true;
		if(shareYouTube != null) {
			ShareYouTube.OnEndEventCallback callback = new ShareYouTube.OnEndEventCallback() {
				@Override
				public void onEnd(boolean success, String error) {
					if(mDebug) {
						Log.d(TAG, "StopLive, success: "+success+", error: "+error);
					}
					onStopLiveCallback(success, error);
				}
			};
			shareYouTube.endCurrentLiveEvent(callback);
			needError = false;
		}else {
			if(mDebug) {
				Log.e(TAG, "StartLive, shareYouTube is null");
			}
		}
		if(shareStream != null) {
			shareStream.stop();
		}else {
			if(mDebug) {
				Log.e(TAG, "StartLive, shareStream is null");
			}
		}
		//every fail path need to make the callback is unique(one succeed/fail callback)
		if(needError) {
			if(mDebug) {
				Log.d(TAG, "StartLive, final stop callback");
			}
			onStopLiveCallback(false, ERROR_UNINIT);
		}
	}
	
    /**
     * Sends one OnGetLiveEvents message whose text is the serialized list, or an error when
     * nothing can be fetched.
     */
    public static void GetLiveEvents(boolean needLoadNextPage, String status, long continueLoadTime) {
        if (shareYouTube == null) {
            if(mDebug) {
                Log.e(TAG, "GetLiveEvents, shareYouTube is null");
            }
            onGetLiveEventsCallback(false, ERROR_UNINIT);
            return;
        }
        ShareYouTube.OnGetLiveEventsCallback onGetLiveEvents = new ShareYouTube.OnGetLiveEventsCallback() {
            @Override
            public void onGet(List<EventData> events) {
                if(mDebug) {
                    Log.d(TAG, "GetLiveEvents, final stop callback");
                }
                // A non-null but empty list counts as success and sends an empty string; a null
                // list is a failure, and its empty text is replaced by the generic undefined-error
                // text.
                boolean hasData = events != null;
                String dataStrings = "";
                if(events != null && !events.isEmpty()) {
                    for(int i=0;i<events.size(); i++) {
                        EventData event = events.get(i);
                        String eventString = YouTubeStreamManager.serializeEvent(event);
                        dataStrings += eventString;
                        // The separator goes only between events: three events give two separators
                        // and none at the end.
                        if(i < events.size()-1) {
                            dataStrings+= EVENT_DATA_SEPERATOR;
                        }
                    }
                }
                onGetLiveEventsCallback(hasData, dataStrings);
            }
        };
        // Unity's paging arguments have no counterpart here: the user's own events, 50 at most.
        shareYouTube.getLiveEvents(true, status, 50L, onGetLiveEvents);
    }
    /**
     * Prefixes each field with its key and no delimiter, then joins fields with the member
     * separator; an id of abc and title T begin as idabc_EVENT_DATA_MEMBER_SEPERATOR_titleT. A
     * null field is written as the text null by string concatenation, and the last field has no
     * trailing separator.
     */
    private static String serializeEvent(EventData data) {
    	if(data == null) {
			return "";
		}
    	String str_Event="";
		str_Event+=EVENT_DATA_KEY_ID+data.getId()+EVENT_DATA_MEMBER_SEPERATOR;
		str_Event+=EVENT_DATA_KEY_TITLE+data.getTitle()+EVENT_DATA_MEMBER_SEPERATOR;
		str_Event+=EVENT_DATA_KEY_THUMBURI+data.getThumbUri()+EVENT_DATA_MEMBER_SEPERATOR;
		str_Event+=EVENT_DATA_KEY_INGESTIONADDRESS+data.getIngestionAddress()+EVENT_DATA_MEMBER_SEPERATOR;
		str_Event+=EVENT_DATA_KEY_WATCHURI+data.getWatchUri();
    	return str_Event;
    }
    /**
     * Reads only the current event, and returns an empty string for a null or empty key, an
     * unknown key, no current event or no Setup.
     */
    public static String GetEventDataValue(String key) {
        String value = "";
        if(key == null || key.isEmpty()) {
            return value;
        }
        if(shareYouTube != null) {
            EventData eventData = shareYouTube.getCurrentLiveEventData();
            if(eventData != null) {
            	// Keys must match exactly, with case; thumbUri works, thumburi does not.
            	if(key.contentEquals(EVENT_DATA_KEY_ID)) {
            		value = eventData.getId();
            	}else if(key.contentEquals(EVENT_DATA_KEY_TITLE)) {
            		value = eventData.getTitle();
            	}else if(key.contentEquals(EVENT_DATA_KEY_THUMBURI)){
            		value = eventData.getThumbUri();
            	}else if(key.contentEquals(EVENT_DATA_KEY_INGESTIONADDRESS)){
            		value = eventData.getIngestionAddress();
            	}else if(key.contentEquals(EVENT_DATA_KEY_WATCHURI)){
            		value = eventData.getWatchUri();
            	}else {
            		if(mDebug) {
            			Log.e(TAG, "GetEventDataValue, key: " + key +", not defined");
            		}
            	}
            }else {
                if(mDebug) {
                    Log.e(TAG, "GetEventDataValue, key: " + key +", current live event is null");
                }
            }
        }else {
            if(mDebug) {
                Log.e(TAG, "GetEventDataValue, key: " + key +", shareYouTube is null");
            }
        }
        return value;
    }
	/**
	 * The count goes to Unity as a decimal string; without Setup it sends 0 at once, the same text
	 * as zero viewers.
	 */
	public static void GetAudiences() {
    	if(shareYouTube != null) {
			ShareYouTube.OnGetAudiencesCallback onGetAudiences = new ShareYouTube.OnGetAudiencesCallback() {
				@Override
				public void onGetAudiences(long nums) {
					onGetAudiencesCallback(nums);
				}
			};
			shareYouTube.getAudiences(onGetAudiences);
    	}else {
    		onGetAudiencesCallback(0L);
    	}
	}
	public static void UpdateVideo(String videoId, Map<String, Object> properties) {
		if(shareYouTube != null) {
			// A null map is replaced by YouTubeApi defaults plus the fixed tag; a non-null map is
			// passed through unchanged, with no tag added.
			if(properties ==  null) {
				properties = YouTubeApi.getDefaultParameters();
				properties.put("addTags", "Mobile Legends: Bang Bang");
			}
			shareYouTube.updateVideo(videoId, properties);
		}else {
			if(mDebug) {
				Log.e(TAG, "UpdateVideo, videoId: " + videoId + ", shareYouTube is null");
			}
		}
	}
	
	public static void SetMicrophoneMute(boolean isMute) {
		if(shareStream != null) {
			shareStream.setMicrophoneMute(isMute);
		}
	}
	
    /**
     * Each result is forwarded to every instance that exists.
     */
    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	if(mDebug) {
    		Log.d(TAG, "onActivityResult, requestCode: "+ requestCode+", resultCode: "+resultCode+", data: "+data);
    	}
    	if(shareYouTube != null) {
    		shareYouTube.onActivityResult(requestCode,resultCode,data);
    	}
        if(shareStream != null) {
            shareStream.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Returns null before Setup and after Fini.
     */
    public static ShareYouTube getShareYouTube() {
        return shareYouTube;
    }
    public static ShareStream getShareStream() {
        return shareStream;
    }
    
    /**
     * Failures always reach Unity with non-empty text: a null or empty error is replaced by a
     * message naming this helper. On success the given text goes through as-is, normally empty.
     */
    private static void onConnectYouTubeCallback(boolean success, String errorMsg) {
    	if(mGameObjectName == null || mGameObjectName.isEmpty()) {
    		return;
    	}
		String error = errorMsg;
    	if(!success && (error == null || error.isEmpty()) ) {
			error=new String(TAG+", onConnectYouTubeCallback, error: undefined error");
    	}
    	if(mDebug) {
			Log.d(TAG, "onConnectYouTubeCallback, success: "+success+", errorMsg: "+error);
		}
		UnityPlayer.UnitySendMessage(mGameObjectName, "OnConnectYouTube", error);
    }
	private static void onChooseYouTubeAccountCallback(boolean success, String errorMsg) {
		if(mGameObjectName == null || mGameObjectName.isEmpty()) {
    		return;
    	}
		String error = errorMsg;
    	if(!success && (error == null || error.isEmpty()) ) {
			error=new String(TAG+", onChooseYouTubeAccountCallback, error: undefined error");
    	}
    	if(mDebug) {
			Log.d(TAG, "onChooseYouTubeAccountCallback, success: "+success+", errorMsg: "+error);
		}
		UnityPlayer.UnitySendMessage(mGameObjectName, "OnChooseYouTubeAccount", error);
	}
    /**
     * Package-private, unlike most of the other result helpers; it follows the same
     * empty-means-success rule.
     */
    static void onCreateLiveCallback(boolean success, String errorMsg) {
    	if(mGameObjectName == null || mGameObjectName.isEmpty()) {
    		return;
    	}
		String error = errorMsg;
    	if(!success && (error == null || error.isEmpty()) ) {
			error=new String(TAG+", onCreateLiveCallback, error: undefined error");
    	}
    	if(mDebug) {
			Log.d(TAG, "onCreateLiveCallback, success: "+success+", errorMsg: "+error);
		}
		UnityPlayer.UnitySendMessage(mGameObjectName, "OnCreateLive", error);
    }
    /**
     * Also package-private; on success it forwards whatever text the start callback supplies.
     */
    static void onStartLiveCallback(boolean success, String errorMsg) {
    	if(mGameObjectName == null || mGameObjectName.isEmpty()) {
    		return;
    	}
		String error = errorMsg;
    	if(!success && (error == null || error.isEmpty()) ) {
			error=new String(TAG+", onStartLiveCallback, error: undefined error");
    	}
    	if(mDebug) {
			Log.d(TAG, "onStartLiveCallback, success: "+success+", errorMsg: "+error);
		}
		UnityPlayer.UnitySendMessage(mGameObjectName, "OnStartLive", error);
    }
    
    /**
     * Called from the event-end callback, or once directly by StopLive when no end request was
     * made.
     */
    private static void onStopLiveCallback(boolean success, String errorMsg) {
    	if(mGameObjectName == null || mGameObjectName.isEmpty()) {
    		return;
    	}
		String error = errorMsg;
    	if(!success && (error == null || error.isEmpty()) ) {
			error=new String(TAG+", onStopLiveCallback, error: undefined error");
    	}
    	if(mDebug) {
			Log.d(TAG, "onStopLiveCallback, success: "+success+", errorMsg: "+error);
		}
		UnityPlayer.UnitySendMessage(mGameObjectName, "OnStopLive", error);
    }
    
    /**
     * On success the message carries the serialized event list, not an error, so Unity parses it
     * instead of checking for empty text.
     */
    private static void onGetLiveEventsCallback(boolean success, String errorMsg) {
    	if(mGameObjectName == null || mGameObjectName.isEmpty()) {
    		return;
    	}
		String error = errorMsg;
    	if(!success && (error == null || error.isEmpty()) ) {
			error=new String(TAG+", onGetLiveEventsCallback, error: undefined error");
    	}
    	if(mDebug) {
			Log.d(TAG, "onGetLiveEventsCallback, success: "+success+", errorMsg: "+error);
		}
		UnityPlayer.UnitySendMessage(mGameObjectName, "OnGetLiveEvents", error);
    }
	/**
	 * Always sends the count, with no success flag or error text.
	 */
	private static void onGetAudiencesCallback(long numsOfAudiences) {
		if(mGameObjectName == null || mGameObjectName.isEmpty()) {
    		return;
    	}
		String error = String.valueOf(numsOfAudiences);
    	UnityPlayer.UnitySendMessage(mGameObjectName, "OnGetAudiences", error);
    }
    
}
