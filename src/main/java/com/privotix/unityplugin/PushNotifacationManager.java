/*
 * Static entry points forward each call to the shared PushNotification instance, so callers need
 * no reference to it; InitPushManager must run first because it supplies the context the other
 * calls use. The two launch getters also log the returned value in debug builds.
 */
package com.privotix.unityplugin;

import android.app.Activity;

import com.weltara.sdk.Utile;

import java.util.HashMap;

/*
* 推送通知管理器
* 支持离线本地消息推送
* 离线推送, 是指, 当游戏在未启动时, 发送推送消息
**/

public class PushNotifacationManager {
    /**
     * Also names the SharedPreferences file and key where PushNotification stores its push
     * records, so changing it leaves existing records unread.
     */
    static final String TAG                                 = "PushNotifacationManager";

    //初始化推送模块
    public static void InitPushManager(Activity context) {
        PushNotification.getInstance().init(context);
    }

    //注册推送通知
    public static void AddPush(HashMap<String, String> parameter) {
        PushNotification.getInstance().createPushNotifacation(parameter);
    }

    //删除推送信息
    public static void RemovePush(String name) {
        PushNotification.getInstance().removePushNotifacation(name);
    }

    //移除全部推送信息
    public static void RemoveAllPush() {
        PushNotification.getInstance().removeAllNotifacation();
    }

    //移除过于接近的推送
    public static void RemoveVeryclosedNotifacation(int second) {
        PushNotification.getInstance().removeTimecloseNotifacation(second);
    }

    //获取启动通知信息
    public static String GetLaunchNotification() {
        // Each read blanks the stored launch notification in memory and on file, so a second call
        // doesn't return the same data.
        String launchNotification = PushNotification.getInstance().getLaunchNotification();
        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "GetLaunchNotification: " + launchNotification);
        }
        return launchNotification;
    }

    //获取Launch的附加信息
    public static String GetLaunchExtras() {
        String launchExtras = PushNotification.getInstance().getLaunchExtras();
        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "GetLaunchExtras: " + launchExtras);
        }
        return launchExtras;
    }
}
