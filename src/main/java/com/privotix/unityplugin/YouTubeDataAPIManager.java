/*
 * Connects Unity scripts to YouTube Data API requests that run through one shared ShareYouTube
 * instance, and reports each outcome back to a Unity game object as a single string message. Calls
 * must come in order: Init stores the activity, key and name, Setup builds the ShareYouTube from
 * them, and only then can ConnectYouTube and the request methods reach it; before Setup every
 * request fails at once with result "false" and msg "shareYouTube is null". Each request method
 * checks its id, passes a caller-owned parameters map to ShareYouTube, and the reply goes to a
 * private _on...Callback that adds result and items, turns the map into JSON and sends it with
 * UnitySendMessage. All state is static, so the whole process shares one setup, and nothing
 * reaches Unity until SetCallback supplies a non-empty game object name.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.Video;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings({"JavadocReference"})
public class YouTubeDataAPIManager {
    private static final String TAG = "YouTubeDataAPIManager";
    // Sent as the OnConnectYouTube message when the connection fails or no ShareYouTube exists; a
    // successful connection sends an empty string instead, so the text alone tells Unity the
    // outcome.
    private static final String ERROR_CONNECT_FAILED = "ERROR_CONNECT_FAILED";
    // Init returns this value on every call, since it only stores its arguments and has no step
    // that can fail.
    private static final int INIT_ERROR_NO = 0;

    // Gates the Log calls in this class; SetDebug also copies the same flag to YouTubeApi.DEBUG
    // and to ShareYouTube so all three log together.
    private static boolean mDebug = false;
    // Stays null until SetCallback; while it is null or empty every _on...Callback returns before
    // sending, so results are dropped silently rather than queued.
    private static String mGameObjectName = null;

    
    private static String mAppKey = "";
    private static String mAppName = "";
    // Holds the Activity passed to Init; Setup returns early while this is null, which is why Init
    // has to run first.
    private static Context mContext = null;

    // Created lazily by Setup and then reused; nothing in this class sets it back to null, so
    // calling Init again with a new key after Setup does not rebuild it. Every request method
    // checks it for null and reports failure instead of calling through.
    private static ShareYouTube shareYouTube = null;
    
/* public - static - implementation */
    
    /**
     * @brief set flag enable debug
     * @param debug debug if true
     */
    public static void SetDebug(boolean debug) {
        mDebug = debug;
        // Setup's null-context log tests YouTubeApi.DEBUG rather than mDebug, so this line keeps
        // both flags in step.
        YouTubeApi.DEBUG =  debug;
        ShareYouTube.SetDebug(debug);
    }

    /**
     * @brief set game object name to init for callback functions
     * @param gameObjectName the game object name
     */
    public static void SetCallback(String gameObjectName) {
        // A null or empty name is accepted as is and turns off every Unity callback, including
        // failure reports.
        mGameObjectName = gameObjectName;
    }

/**
 * store context, app key and app name for ShareYouTube
 */
    public static int Init(Activity context, String appKey, String appName) {
        if (mDebug) {
            Log.d(TAG, "Init, android build version: " + Build.VERSION.SDK_INT +
                    ", appName: " + appName);
        }

        // Only stores the values; no connection or ShareYouTube is made until Setup and
        // ConnectYouTube run.
        mContext = context;
        mAppKey = appKey;
        mAppName = appName;

        return INIT_ERROR_NO;
    }

    /**
     * setup ShareYouTube to work
     */
    public static void Setup() {
        // Init has not run: return without creating anything, which leaves later requests failing
        // with "shareYouTube is null".
        if (mContext == null) {
            if (YouTubeApi.DEBUG) {
              Log.e(TAG, "Setup, context is null");
            }
            return;
        }

        // The null check makes repeated Setup calls harmless: the first instance, with the first
        // key and name, is kept.
        if (shareYouTube == null) {
            shareYouTube = ShareYouTube.getShareYouTube(mContext, mAppKey, mAppName);
        }
    }

    /**
     * @brief connect to youtube data API
     */
    public static void ConnectYouTube() {
        if (shareYouTube != null) {
            // Unity gets only the message text: an empty string for success and
            // ERROR_CONNECT_FAILED otherwise, because UnitySendMessage carries one string and no
            // separate success flag.
            shareYouTube.connect(new ShareYouTube.OnConnectCallback() {
                @Override
                public void onConnect(boolean success) {
                    if (mDebug) {
                        Log.e(TAG, "ConnectYouTube, OnConnectCallback: " + success);
                    }

                    _onConnectYouTubeCallback(success, success ? "" : ERROR_CONNECT_FAILED);
                }
            });
        }
        else {
            if (mDebug) {
                Log.e(TAG, "ConnectYouTube, shareYouTube is null");
            }

            // Without Setup the failure is reported synchronously, before this method returns.
            _onConnectYouTubeCallback(false, ERROR_CONNECT_FAILED);
        }
    }

    private static void _onConnectYouTubeCallback(boolean success, String errorMsg) {
        // callback to unity engine
        if (mGameObjectName != null && !mGameObjectName.isEmpty())
        {
            // Keeps a failure from reaching Unity as an empty string, which is the message a
            // success sends; for example success=false with errorMsg null sends the TAG-prefixed
            // "undefined error" text.
            if (!success && (errorMsg == null || errorMsg.isEmpty())) {
                errorMsg = new String(TAG + ", _onConnectYouTubeCallback, error: undefined error");
            }
            if (mDebug) {
                Log.e(TAG, "_onConnectYouTubeCallback, success: " + success + ", errorMsg: " + errorMsg);
            }
            UnityPlayer.UnitySendMessage(mGameObjectName, "OnConnectYouTube", errorMsg);
        }
    }

    /**
     * @brief disconnect from youtube data api
     */
    public static void DisconnectYouTube() {
        // Before Setup this only logs; disconnects never send a message to Unity on either path.
        if (shareYouTube != null) {
            shareYouTube.disconnect();

        } else {
            if (mDebug) {
                Log.e(TAG, "DisconnectYouTube, shareYouTube is null");
            }
        }
    }

    /**
     * @brief get connected state
     *
     * @return return true if connecting
     */
    public static boolean IsConnected() {
        // Answers false before Setup rather than throwing, so callers can poll it at any time.
        if (shareYouTube != null) {
            return shareYouTube.isConnected();

        } else {
            if (mDebug) {
                Log.e(TAG, "IsConnected, shareYouTube is null");
            }
            return false;
        }
    }

    /**
     * @brief get currently user subscription channel infors
     *
     * @param channelId get subscriptions by channel id
     */
    public static void GetSubscriptions(String channelId, Map<String, Object> parameters) {
        // parameters must be a non-null, mutable map: it is logged here and written to on every
        // failure path, and on those paths the caller's own map becomes the JSON sent to Unity.
        if (mDebug) {
            Log.d(TAG, "GetSubscriptions, channelId: " + channelId + ", parameters: " + parameters.toString());
        }
        
        // A missing id still produces an OnGetSubscription message: the map gets channelId "",
        // result "false" and a msg, and the callback runs at once.
        if (channelId == null || channelId.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "GetSubscriptions: channelId is null or empty");
            }

            parameters.put("channelId", "");
            parameters.put("result", "false");
            parameters.put("msg", "channelId is null or empty");
            _onGetSubscriptionCallback(false, parameters, null);
            return;
        }
        
        if (shareYouTube != null) {
            shareYouTube.getSubscriptions(channelId, parameters, new ShareYouTube.OnGetSubscriptionCallback() {
                @Override
                public void onCallback(boolean success, Map<String, Object> newParameters, List<Subscription> resultList) {
                    _onGetSubscriptionCallback(success, newParameters, resultList);
                }
            });

        } else {
            if (mDebug) {
                Log.e(TAG, "GetSubscriptions, shareYouTube is null");
            }

            // Unlike the empty-id case, the real id is written back, so the payload names the
            // channel that was asked for.
            parameters.put("channelId", channelId);
            parameters.put("result", "false");
            parameters.put("msg", "shareYouTube is null");
            _onGetSubscriptionCallback(false, parameters, null);
        }
    }

    // Builds the OnGetSubscription payload from whatever map it is handed, either the caller's or
    // the one ShareYouTube returns. It overwrites result and items on both branches, so keys of
    // those names from the caller never survive.
    private static void _onGetSubscriptionCallback(boolean success, Map<String, Object> newParameters, List<Subscription> resultList) {
        // callback to unity engine
        if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
            // An empty list still counts as success: success=true with resultList [] gives result
            // "true" and items [], while a null list gives result "false" and items "" as text,
            // not an empty array.
            if (success && resultList != null) {
                newParameters.put("result", "true");
                newParameters.put("items", resultList);
                if (mDebug) {
                    Log.w(TAG, "_onGetSubscriptionsCallback, success: " + success + ", parameters: " + newParameters + ", resultList: " + resultList);
                }
            } else {
                newParameters.put("result", "false");
                newParameters.put("items", "");
                if (mDebug) {
                    Log.e(TAG, "_onGetSubscriptionsCallback, success: " + success + ", parameters: " + newParameters);
                }
            }

            String msg = "";
            try {
                // The client's JSON factory writes the items as the API gives them (dates as text);
                // if it throws, Unity gets an empty message rather than no message.
                msg = GsonFactory.getDefaultInstance().toString(newParameters);
            } catch (Throwable error) {
                if (mDebug) {
                    Log.e(TAG, "_onGetSubscriptionsCallback, error: " + error.toString());
                }
                msg = "";
            }

            if (mDebug) {
                Log.w(TAG, "_onGetSubscriptionsCallback, msg: " + msg);
            }

            // callback to unity engine
            UnityPlayer.UnitySendMessage(mGameObjectName, "OnGetSubscription", msg);
        }
    }

    /**
     * @brief subscribe with channel id
     * @param channelId get subscribe by channel id
     */
    public static void AddSubscription(String channelId, Map<String, Object> parameters) {
        // Same contract as GetSubscriptions: parameters must be non-null and mutable, and every
        // path ends in exactly one OnAddSubscription message when a game object name is set.
        if (mDebug) {
            Log.d(TAG, "AddSubscription, channelId: " + channelId + ", parameters: " + parameters.toString());
        }

        // The empty-id check runs before the ShareYouTube check, so an empty id is reported as
        // such even before Setup.
        if (channelId == null || channelId.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "AddSubscription: channelId is null or empty");
            }

            parameters.put("channelId", "");
            parameters.put("result", "false");
            parameters.put("msg", "channelId is null or empty");
            _onAddSubscriptionCallback(false, parameters, null);
            return;
        }

        if (shareYouTube != null) {
            shareYouTube.addSubscription(channelId, parameters, new ShareYouTube.OnAddSubscriptionCallback() {
                @Override
                public void onCallback(boolean success, Map<String, Object> newParameters, Subscription result) {
                    _onAddSubscriptionCallback(success, newParameters, result);
                }
            });
            
        } else {
            if (mDebug) {
                Log.e(TAG, "AddSubscription, shareYouTube is null");
            }

            parameters.put("channelId", channelId);
            parameters.put("result", "false");
            parameters.put("msg", "shareYouTube is null");
            _onAddSubscriptionCallback(false, parameters, null);
        }
    }

    // Wraps the single Subscription in a one-element list so items has the same array shape as in
    // OnGetSubscription; for example a returned subscription yields result "true" and items
    // [subscription].
    private static void _onAddSubscriptionCallback(boolean success, Map<String, Object> newParameters, Subscription result) {
        // callback to unity engine
        if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
            if (success && result != null) {
                List<Subscription> resultList = new ArrayList<>();
                resultList.add(result);
                newParameters.put("result", "true");
                newParameters.put("items", resultList);
                if (mDebug) {
                    Log.w(TAG, "_onAddSubscriptionCallback, success: " + success + ", parameters: " + newParameters + ", result: " + result);
                }
            } else {
                newParameters.put("result", "false");
                newParameters.put("items", "");
                if (mDebug) {
                    Log.e(TAG, "_onAddSubscriptionCallback, success: " + success + ", parameters: " + newParameters);
                }
            }

            String msg = "";
            try {
                // Same serializer as the list callbacks, since items holds a YouTube model object;
                // any throw leaves msg empty, and the empty message is still sent.
                msg = GsonFactory.getDefaultInstance().toString(newParameters);
            } catch (Throwable error) {
                if (mDebug) {
                    Log.e(TAG, "_onAddSubscriptionCallback, error: " + error.toString());
                }
                msg = "";
            }

            if (mDebug) {
                Log.w(TAG, "_onAddSubscriptionCallback, msg: " + msg);
            }

            // callback to unity engine
            UnityPlayer.UnitySendMessage(mGameObjectName, "OnAddSubscription", msg);
        }
    }

    /**
     * @brief unsubscribing from channel id
     *
     * @param channelId unsubcribe channel id
     */
    public static void DeleteSubscription(String channelId, Map<String, Object> parameters) {
        if (mDebug) {
            Log.d(TAG, "DeleteSubscription, channelId: " + channelId + ", parameters: " + parameters.toString());
        }

        if (channelId == null || channelId.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "DeleteSubscription: channelId is null or empty");
            }

            parameters.put("channelId", "");
            parameters.put("result", "false");
            parameters.put("msg", "channelId is null or empty");
            // The third argument here is a boolean result flag, not a list, and false marks the
            // deletion as not done.
            _onDeleteSubscriptionCallback(false, parameters, false);
            return;
        }
        
        if (shareYouTube != null) {
            shareYouTube.deleteSubscription(channelId, parameters, new ShareYouTube.OnDeleteSubscriptionCallback() {
                @Override
                public void onCallback(boolean success, Map<String, Object> newParameters, boolean result) {
                    _onDeleteSubscriptionCallback(success, newParameters, result);
                }
            });

        } else {
            if (mDebug) {
                Log.e(TAG, "DeleteSubscription, shareYouTube is null");
            }

            parameters.put("channelId", channelId);
            parameters.put("result", "false");
            parameters.put("msg", "shareYouTube is null");
            _onDeleteSubscriptionCallback(false, parameters, false);
        }
    }

    // Success needs both the call to succeed and result to be true; success=true with result=false
    // still sends result "false". No items key is added on either branch, so the payload is the
    // parameter map plus result.
    private static void _onDeleteSubscriptionCallback(boolean success, Map<String, Object> newParameters, boolean result) {
        // callback to unity engine
        if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
            if (success && result) {
                newParameters.put("result", "true");
                if (mDebug) {
                    Log.w(TAG, "_onDeleteSubscriptionCallback, success: " + success + ", parameters: " + newParameters + ", result: " + result);
                }
            } else {
                newParameters.put("result", "false");
                if (mDebug) {
                    Log.e(TAG, "_onDeleteSubscriptionCallback, success: " + success + ", parameters: " + newParameters);
                }
            }

            String msg = "";
            try {
                // Built with org.json's JSONObject instead of the client's factory; any exception
                // leaves msg empty, and the empty string is still sent to Unity.
                msg = new JSONObject(newParameters).toString();
            } catch (Throwable error) {
                if (mDebug) {
                    Log.e(TAG, "_onDeleteSubscriptionCallback, error: " + error.toString());
                }
                msg = "";
            }

            if (mDebug) {
                Log.w(TAG, "_onDeleteSubscriptionCallback, msg: " + msg);
            }

            // callback to unity engine
            UnityPlayer.UnitySendMessage(mGameObjectName, "OnDeleteSubscription", msg);
        }
    }

    /**
     * @brief get single video info
     *
     * @param videoId video id
     */
    public static void GetVideo(String videoId, Map<String, Object> parameters) {
        // parameters must be non-null and mutable here as well, since it is logged and written to
        // before any ShareYouTube call.
        if (mDebug) {
            Log.d(TAG, "GetVideo, videoId: " + videoId + ", parameters: " + parameters.toString());
        }

        // This request is keyed by videoId, so the failure payloads write videoId rather than
        // channelId.
        if (videoId == null || videoId.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "GetVideo: videoId is null or empty");
            }

            parameters.put("videoId", "");
            parameters.put("result", "false");
            parameters.put("msg", "videoId is null or empty");
            _onGetVideoCallback(false, parameters, null);
            return;
        }
        
        if (shareYouTube != null) {
            shareYouTube.getVideo(videoId, parameters, new ShareYouTube.OnGetVideoCallback() {
                @Override
                public void onCallback(boolean success, Map<String, Object> newParameters, List<Video> resultList) {
                    _onGetVideoCallback(success, newParameters, resultList);
                }
            });

        } else {
            if (mDebug) {
                Log.e(TAG, "GetVideo, shareYouTube is null");
            }

            parameters.put("videoId", videoId);
            parameters.put("result", "false");
            parameters.put("msg", "shareYouTube is null");
            _onGetVideoCallback(false, parameters, null);
        }
    }

    // Same result and items rules as the subscription list callback: result "true" only with
    // success and a non-null list, otherwise items "" as text. Here items holds Video objects.
    private static void _onGetVideoCallback(boolean success, Map<String, Object> newParameters, List<Video> resultList) {
        // callback to unity engine
        if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
            if (success && resultList != null) {
                newParameters.put("result", "true");
                newParameters.put("items", resultList);
                if (mDebug) {
                    Log.w(TAG, "_onGetVideoCallback, success: " + success + ", parameters: " + newParameters + ", resultList: " + resultList);
                }
            } else {
                newParameters.put("result", "false");
                newParameters.put("items", "");
                if (mDebug) {
                    Log.e(TAG, "_onGetVideoCallback, success: " + success + ", parameters: " + newParameters);
                }
            }

            String msg = "";
            try {
                // Serialized with the client's JSON factory like the other model-carrying
                // payloads; any throw leaves msg empty, and the message is still sent.
                msg = GsonFactory.getDefaultInstance().toString(newParameters);
            } catch (Throwable error) {
                if (mDebug) {
                    Log.e(TAG, "_onGetVideoCallback, error: " + error.toString());
                }
                msg = "";
            }

            if (mDebug) {
                Log.w(TAG, "_onGetVideoCallback, msg: " + msg);
            }

            // callback to unity engine
            UnityPlayer.UnitySendMessage(mGameObjectName, "OnGetVideo", msg);
        }
    }

    /**
     * @brief search videos infors
     *
     * @param channelId get videos by channel id
     */
    public static void SearchVideos(String channelId, Map<String, Object> parameters) {
        // parameters must be non-null and mutable, as with the other request methods; the same map
        // is passed on to ShareYouTube.
        if (mDebug) {
            Log.d(TAG, "SearchVideos, channelId: " + channelId + ", parameters: " + parameters.toString());
        }

        // Searching needs a channel id; an empty one is reported through OnSearchVideo with
        // channelId "" before ShareYouTube is checked.
        if (channelId == null || channelId.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "SearchVideos: channelId is null or empty");
            }

            parameters.put("channelId", "");
            parameters.put("result", "false");
            parameters.put("msg", "channelId is null or empty");
            _onSearchVideoCallback(false, parameters, null);
            return;
        }
        
        if (shareYouTube != null) {
            shareYouTube.searchVideos(channelId, parameters, new ShareYouTube.OnSearchVideoCallback() {
                @Override
                public void onCallback(boolean success, Map<String, Object> newParameters, List<SearchResult> resultList) {
                    _onSearchVideoCallback(success, newParameters, resultList);
                }
            });

        } else {
            if (mDebug) {
                Log.e(TAG, "SearchVideos, shareYouTube is null");
            }

            parameters.put("channelId", channelId);
            parameters.put("result", "false");
            parameters.put("msg", "shareYouTube is null");
            _onSearchVideoCallback(false, parameters, null);
        }
    }

    // Same result and items rules as the other list callbacks; items holds SearchResult objects,
    // and an empty search result still reports result "true".
    private static void _onSearchVideoCallback(boolean success, Map<String, Object> newParameters, List<SearchResult> resultList) {
        // callback to unity engine
        if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
            if (success && resultList != null) {
                newParameters.put("result", "true");
                newParameters.put("items", resultList);
                if (mDebug) {
                    Log.w(TAG, "_onSearchVideoCallback, success: " + success + ", parameters: " + newParameters + ", resultList: " + resultList);
                }
            } else {
                newParameters.put("result", "false");
                newParameters.put("items", "");
                if (mDebug) {
                    Log.e(TAG, "_onSearchVideoCallback, success: " + success + ", parameters: " + newParameters);
                }
            }

            String msg = "";
            try {
                msg = GsonFactory.getDefaultInstance().toString(newParameters);
            } catch (Throwable error) {
                if (mDebug) {
                    Log.e(TAG, "_onSearchVideoCallback, error: " + error.toString());
                }
                msg = "";
            }

            if (mDebug) {
                Log.w(TAG, "_onSearchVideoCallback, msg: " + msg);
            }

            // callback to unity engine
            UnityPlayer.UnitySendMessage(mGameObjectName, "OnSearchVideo", msg);
        }
    }

    // Passes activity results on to ShareYouTube; the host activity has to call this from its own
    // onActivityResult for ShareYouTube to see them, and before Setup each result is dropped after
    // the debug log.
    public static void onActivityResult (int requestCode, int resultCode, Intent data) {
        if (mDebug) {
            Log.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
        }

        if (shareYouTube != null) {
            shareYouTube.onActivityResult(requestCode, resultCode, data);
        }
    }
}
