/*
 * Turns a push broadcast into a JobScheduler job for PushNotifacationJobService, copying name,
 * title and body into the job's extras under ids from a static counter. Broadcasts without extras,
 * title or body are dropped, and any exception is only logged.
 */
package com.privotix.unityplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.weltara.sdk.Utile;

public class PushNotifacationJobReceiver extends BroadcastReceiver {

    /**
     * Static, because a receiver is created for each broadcast: each push gets its own job id, as
     * scheduling a job with an existing id replaces the pending job.
     */
    private static int mJobId = 0;

    private static final String TAG = "PushNotifacationJobReceiver";

    @Override
    @SuppressLint("NewApi")
    public void onReceive(final Context context, final Intent intent) {
        try {
            Bundle params = intent.getExtras();

            if(params == null)
            {
            	return;
            }
            
            String name = params.getString("name");
            String title = params.getString("title");
            String body = params.getString("body");
            // The name is not checked here; a null name is stored as is, and the job service falls
            // back to defaultName.
            if (body == null || body.length() == 0) {
                return;
            }
            if (title == null || title.length() == 0) {
                return;
            }

            // 给任务设置附加参数
            PersistableBundle extras = new PersistableBundle();
            extras.putString("name", name);
            extras.putString("body", body);// body
            extras.putString("title", title);// title
            
            // 指定执行任务的服务
            ComponentName componentName = new ComponentName(context.getPackageName(), PushNotifacationJobService.class.getName());
            // Post-increment gives ids 0, 1, 2 and so on; the counter starts over at 0 whenever
            // the process is recreated.
            JobInfo.Builder builder = new JobInfo.Builder(mJobId++, componentName);

            // 设置任务执行的最小延时时间
            builder.setMinimumLatency(5000L);

            // 设置任务执行的最晚时间，到了最晚时间该任务也会执行。
            builder.setOverrideDeadline(6000L);

            // 给任务设置附加参数
            builder.setExtras(extras);

            // 开始定时执行该系统任务
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // With the 5000 ms minimum latency and 6000 ms override deadline set above, the job
            // runs between five and six seconds after this schedule call.
            jobScheduler.schedule(builder.build());

            // Reached only after scheduling succeeds; a failure above skips it.
            if (isOrderedBroadcast()) {
                setResultCode(Activity.RESULT_OK);
            }

        } catch (Exception e) {

            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "onReceive,Exception :" + e);
            }

        }
    }
}
