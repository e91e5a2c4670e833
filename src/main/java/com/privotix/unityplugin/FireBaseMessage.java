/*
 * Connects Firebase messaging to Unity. InitRemote records the Unity object and pushes the current
 * registration token at once if one is ready. It also registers listeners with
 * MyFirebaseMessagingService for token refreshes and incoming messages. Tokens go to
 * OnFirebaseTokenRefreshed as plain text and messages to OnFirebaseMessageReceived as JSON, in
 * both cases only when the stored object name is non-empty. mUnityGameObjectName is static, so the
 * last InitRemote call decides where later notifications go.
 */
package com.privotix.unityplugin;

import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;
import com.weltara.sdk.Utile;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FireBaseMessage {
    static final String TAG = "FireBaseMessage";
    private static String mRemoteId = "";
    private static String mUnityGameObjectName = "";

    public static void InitRemote(String remoteId, String gameObject){
        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "InitRemote" + ", remoteId: " + remoteId + ", gameObjectName: " + gameObject);
        }
        mRemoteId = remoteId;
        mUnityGameObjectName = gameObject;
        // One callback serves both the immediate token and later refreshes. It stores the token
        // through MyFirebaseInstanceIdService.setToken even when no Unity object is set.
        IFirebaseTokenRefreshedCallback callback = new IFirebaseTokenRefreshedCallback(){
            @Override
            public void onNotify(String source, String token) {
                if (Utile.isDebug()) {
                    Utile.LogDebug(TAG, "InitRemote" + ", onNotify: "+source +", token: " + token);
                }
                MyFirebaseInstanceIdService.setToken(token);
                if(mUnityGameObjectName != null && !mUnityGameObjectName.isEmpty()){
                    UnityPlayer.UnitySendMessage(mUnityGameObjectName, "OnFirebaseTokenRefreshed", token);
                }
            }
        };
        // A non-empty token is delivered through the callback with the source 'InitRemote'; a null
        // or empty one only logs a warning.
        String token = MyFirebaseInstanceIdService.getTokenWithTimeout(1000,callback);
        if(token != null && !token.isEmpty()){
            callback.onNotify("InitRemote",token);
        }else{
            if (Utile.isDebug()) {
                Utile.LogWarn(TAG, "InitRemote" + ", can not get token in 1000 milliseconds");
            }
        }
        MyFirebaseMessagingService.addTokenListener(callback);
        MyFirebaseMessagingService.addMessageListener(new IFirebaseMessageReceivedCallback() {
            @Override
            public void onNotify(com.google.firebase.messaging.RemoteMessage aRemoteMessage) {

                // Builds a map of the message fields, with the notification payload nested under
                // 'notification' and a missing link stored as an empty string.
                Map<String,Object> remoteMessageDic = new HashMap<String, Object>();

                try{
                    remoteMessageDic.put("from", aRemoteMessage.getFrom());
                    remoteMessageDic.put("to", aRemoteMessage.getTo());
                    remoteMessageDic.put("collapseKey",aRemoteMessage.getCollapseKey());
                    remoteMessageDic.put("messageId",aRemoteMessage.getMessageId());
                    remoteMessageDic.put("messageType",aRemoteMessage.getMessageType());
                    // sentTime and ttl are numbers, so they appear as JSON numbers rather than
                    // strings.
                    remoteMessageDic.put("sentTime",aRemoteMessage.getSentTime());
                    remoteMessageDic.put("ttl",aRemoteMessage.getTtl());
                    remoteMessageDic.put("data",aRemoteMessage.getData());
                    // A throwable anywhere in this block, such as one from a message that carries
                    // no notification payload, leaves only the entries put before it, and that
                    // partial map is still sent.
                    RemoteMessage.Notification remoteMessageNotification = aRemoteMessage.getNotification();

                    Map<String,Object> notificationDic = new HashMap<String, Object>();

                    notificationDic.put("title",remoteMessageNotification.getTitle());
                    notificationDic.put("titleLocalizationKey",remoteMessageNotification.getTitleLocalizationKey());
                    notificationDic.put("titleLocalizationArgs",remoteMessageNotification.getTitleLocalizationArgs());
                    notificationDic.put("body",remoteMessageNotification.getBody());
                    notificationDic.put("bodyLocalizationKey",remoteMessageNotification.getBodyLocalizationKey());
                    notificationDic.put("bodyLocalizationArgs",remoteMessageNotification.getBodyLocalizationArgs());
                    notificationDic.put("icon",remoteMessageNotification.getIcon());
                    notificationDic.put("color",remoteMessageNotification.getColor());
                    notificationDic.put("sound",remoteMessageNotification.getSound());
                    notificationDic.put("tag",remoteMessageNotification.getTag());
                    notificationDic.put("clickAction",remoteMessageNotification.getClickAction());

                    Uri uri = remoteMessageNotification.getLink();
                    notificationDic.put("link", (uri != null) ? uri.toString() : "");

                    remoteMessageDic.put("notification", notificationDic);
                }catch (Throwable ex)
                {
                    if (Utile.isDebug()) {
                        Utile.LogError(TAG, "InitRemote" + ", onNotify, Throwable:" + ex.toString());
                    }
                }

                if (Utile.isDebug()) {
                    Utile.LogDebug(TAG, "InitRemote" + ", onNotify, remoteMessage:" + remoteMessageDic.toString());
                }

                if(mUnityGameObjectName != null && !mUnityGameObjectName.isEmpty()){
                    String jsonRemoteMessage = "";
                    try {
                        // If conversion to JSON throws, Unity still receives the call, with an
                        // empty string.
                        JSONObject json = new JSONObject(remoteMessageDic);
                        jsonRemoteMessage = json.toString();
                    }
                    catch (Throwable ex)
                    {
                        if (Utile.isDebug()) {
                            Utile.LogError(TAG, "InitRemote" + ", onNotify, Throwable: " + ex.toString());
                        }
                    }
                    UnityPlayer.UnitySendMessage(mUnityGameObjectName, "OnFirebaseMessageReceived", jsonRemoteMessage);
                }
            }
        });
    }
}
