/*
 * Shows a pushed message as a notification from an IntentService worker thread, which the alarm
 * receiver starts with a wake lock held. onHandleIntent drops the message if the app is in the
 * foreground or the title or body is missing. Otherwise it appends the body to a static text and
 * posts one notification under the fixed id 1024, whose click goes to NotificationClickReceiver
 * with the message name. After the null-intent check, the finally block releases the wake lock on
 * every path, including the early returns.
 */
package com.privotix.unityplugin;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.weltara.sdk.Utile;

import java.util.List;

public class PushNotifacationAlarmService extends IntentService {
    static final String TAG = "PushNotifacationAlarmService";

    /**
     * Count and merged text shared by every start; onStartCommand clears both before each intent
     * is queued.
     */
    private static int notificationId;
    private static String notifacationText = "";

    public PushNotifacationAlarmService() {
        super("PushNotifacationAlarmService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread for each start, before the intent reaches onHandleIntent on the
        // worker thread.
        resetNotifacation();

        return super.onStartCommand(intent, flags, startId);
    }

    private void resetNotifacation() {
        notificationId = 0;
        notifacationText = "";
    }

    /**
     * True only when a process named exactly like the package is at IMPORTANCE_FOREGROUND. A
     * missing service, a null list or any error gives false, so the notification is still shown.
     */
    public boolean isAppOnForeground(String pkg_name) {
        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            if (am == null) {
                return false;
            }

            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }

            for (ActivityManager.RunningAppProcessInfo proc : appProcesses) {
                if (proc.processName.equals(pkg_name) && (proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "isAppOnForeground, Throwable: " + e.toString());
            }
        }

        return false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        try {
            Context ctx = getApplicationContext();
            if (ctx == null) {
                return;
            }

            NotificationManager notify_manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notify_manager == null) {
                return;
            }

            // A message arriving while the app is visible is dropped, not deferred.
            if (isAppOnForeground(ctx.getPackageName())) { // 在前台就不提示
                return ;
            }

            Bundle params = intent.getExtras();

            if (params == null) {
                return;
            }

            // A missing name becomes defaultName, while a missing or empty title or body ends the
            // handling with no notification.
            String name = params.getString("name");
            if (name == null) {
                name = "defaultName";
            }
            String title = params.getString("title");
            if (title == null || title.isEmpty()) {
                return;
            }
            String body = params.getString("body");
            if (body == null || body.isEmpty()) {
                return;
            }

            int notificationType = 1024;

            notificationId++;

            // Bodies are joined by newlines: with text A and body B, the text becomes A, a
            // newline, then B, and the number grows by one.
            if (notifacationText.length() > 0) {
                notifacationText += "\n";
                notifacationText += body;
            } else {
                notifacationText = body;
            }

            // Looks up a drawable named not in the app's resources; getIdentifier returns 0 when
            // it is absent.
            int small_icon_id = ctx.getResources().getIdentifier("not", "drawable", ctx.getPackageName());

            Intent intent_click = new Intent(this, NotificationClickReceiver.class);
            intent_click.setAction("notification_clicked");
            intent_click.putExtra(NotificationClickReceiver.TYPE, notificationType);
            Bundle selected_bundle = new Bundle();
            selected_bundle.putString("name", name);
            intent_click.putExtra(NotificationClickReceiver.BUNDLE, selected_bundle);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
            // extras, so a click always carries the latest message's name.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent_click, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setContentIntent(pendingIntent) // 设置启动时激活intent
                    .setAutoCancel(true) // 当被点击后自动cancel，pendingIntent将失效。
                    .setContentTitle(title) // 设置通知标题
                    .setContentText(notifacationText) // 设置通知内容
                    .setTicker(title) // 通知信息标题，可以用于提示信息的滚动
                    .setSmallIcon(small_icon_id) // 小图标
                    .setGroup("_NOTIFACATIONS_") // 设置分组名字
                    .setNumber(notificationId) // 设置消息数量
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notifacationText)) // 构建文字显示样式
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);// 声音和灯光

            // The fixed id 1024 makes each new notification replace the previous one instead of
            // adding another.
            notify_manager.notify(1024, builder.build());

        } catch (Exception e) {
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "onHandleIntent Exception " + e);
            }
            e.printStackTrace();
        } finally {
            // Releases the wake lock that the alarm receiver took for this start.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Ends the worker thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
