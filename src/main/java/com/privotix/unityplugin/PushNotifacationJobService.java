/*
 * Job service that turns the extras of a scheduled push job into a notification. onStartJob resets
 * the shared text and count, posts the real work to a Handler with a 1000 ms delay and returns
 * true, so the job stays open until the runnable calls jobFinished in its finally block. The
 * runnable drops the message if the app is in the foreground or the title or body is missing. It
 * reads the notification channel id from a string resource and posts under the fixed id 1024,
 * using a channel-aware builder on API 26 and up and NotificationCompat below.
 */
package com.privotix.unityplugin;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;

import androidx.core.app.NotificationCompat;

import com.weltara.sdk.Utile;

import java.util.List;

@SuppressLint("NewApi")
public class PushNotifacationJobService extends JobService {

    private static final String TAG = "PushNotifacationJobService";

    /**
     * Static, so the merged text and count survive for as long as the process lives. They are
     * reset when each job starts, as the alarm service resets them for each start.
     */
    private static int notificationId;
    private static String notifacationText = "";

    /**
     * Same foreground test as the alarm service: a process named like the package at
     * IMPORTANCE_FOREGROUND. Here an exception is not caught; inside the runnable it reaches the
     * catch for Exception.
     */
    public boolean isAppOnForeground(String pkg_name) {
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

        return false;
    }

    private void resetNotifacation() {
        notificationId = 0;
        notifacationText = "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // The reset happens now, while appending happens a second later in the runnable. Two jobs
        // started within that second therefore merge: bodies A then B give text A, a newline, B
        // and number 2.
        resetNotifacation();

        // new Handler() binds to the looper of the calling thread, which for onStartJob is the
        // main thread, so the runnable also runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    final Context ctx = getApplicationContext();
                    if (ctx == null) {
                        return;
                    }

                    NotificationManager notify_manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notify_manager == null) {
                        return;
                    }

                    final String packageName = ctx.getPackageName();

                    // Returning here skips the notification and still reaches jobFinished in the
                    // finally block.
                    if (isAppOnForeground(packageName)) {
                        return;
                    }

                    PersistableBundle extras = params.getExtras();

                    if (extras == null) {
                        return;
                    }

                    // Same checks as the alarm service: a null name becomes defaultName, and a
                    // missing or empty title or body ends without a notification.
                    String name = extras.getString("name");
                    if (name == null) {
                        name = "defaultName";
                    }
                    String title = extras.getString("title");
                    if (title == null || title.isEmpty()) {
                        return;
                    }

                    String body = extras.getString("body");
                    if (body == null || body.isEmpty()) {
                        return;
                    }

                    int small_icon_id = ctx.getResources().getIdentifier("not", "drawable", packageName);
                    // If the string notification_channelid is absent, getIdentifier returns 0 and
                    // getString throws Resources.NotFoundException. The catch logs it, so no
                    // notification is posted on any API level.
                    int channelidid = ctx.getResources().getIdentifier("notification_channelid", "string", packageName);
                    String channelid = ctx.getResources().getString(channelidid);

                    Intent intent_click = new Intent(ctx, NotificationClickReceiver.class);
                    intent_click.setAction("notification_clicked");
                    intent_click.putExtra(NotificationClickReceiver.TYPE, 1024);
                    Bundle selected_bundle = new Bundle();
                    selected_bundle.putString("name", name);
                    intent_click.putExtra(NotificationClickReceiver.BUNDLE, selected_bundle);

                    // Request code 0 with FLAG_UPDATE_CURRENT keeps one pending intent whose
                    // extras are replaced, so a click reports the most recent name.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent_click, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    notificationId++;

                    if (notifacationText.length() > 0) {
                        notifacationText += "\n";
                        notifacationText += body;
                    } else {
                        notifacationText = body;
                    }

                    // From API 26 a notification needs a channel, so the platform builder gets the
                    // channel id. This branch sets no style, sound or lights; on those versions
                    // the channel decides sound and lights.
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                        Notification.Builder nf_builder = new Notification.Builder(ctx, channelid).setContentIntent(pendingIntent) // 设置启动时激活intent
                                .setAutoCancel(true) // 当被点击后自动cancel，pendingIntent将失效。
                                .setContentTitle(title) // 设置通知标题
                                .setContentText(notifacationText) // 设置通知内容
                                .setTicker(title) // 通知信息标题，可以用于提示信息的滚动
                                .setSmallIcon(small_icon_id) // 小图标
                                .setGroup("_NOTIFACATIONS_") // 设置分组名字
                                .setNumber(notificationId) // 设置消息数量
                                .setVisibility(Notification.VISIBILITY_PRIVATE)
                                .setChannelId(channelid);

                        // Fixed id 1024 replaces any notification already posted under it,
                        // including one from the alarm service, which uses the same id.
                        notify_manager.notify(1024, nf_builder.build());

                    } else {

                        NotificationCompat.Builder nc_builder = new NotificationCompat.Builder(PushNotifacationJobService.this).setContentIntent(pendingIntent) // 设置启动时激活intent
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

                        notify_manager.notify(1024, nc_builder.build());
                    }

                } catch (Exception e) {
                    if (Utile.isDebug()) {
                        Utile.LogDebug(TAG, "onStartJob Exception " + e);
                    }
                    e.printStackTrace();
                } finally {
                    // Reached on every path in the runnable, including the early returns; false
                    // means the job is not rescheduled.
                    jobFinished(params, false);
                }
            }
        }, 1000);

        if(Utile.isDebug())
        {
            Utile.LogDebug(TAG, "onStartJob");
        }
        // True tells the scheduler the work continues after this method returns, until jobFinished
        // is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters args) {
        if(Utile.isDebug())
        {
            Utile.LogDebug(TAG, "onStopJob");
        }
        // False asks the scheduler not to retry a job stopped before it finished; the posted
        // runnable is not cancelled and may still run.
        return false;
    }
}
