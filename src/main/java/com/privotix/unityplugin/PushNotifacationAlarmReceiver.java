/*
 * Receives the push alarm broadcast, points the same intent at PushNotifacationAlarmService and
 * starts it while holding a wake lock; the service releases the lock when it finishes handling the
 * intent.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.weltara.sdk.Utile;

public class PushNotifacationAlarmReceiver extends WakefulBroadcastReceiver {
    static final String TAG = "PushNotifacationAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            Utile.LogDebug(TAG, "onReceive, context: " + context + ", intent: " + intent);
        } catch (Throwable e) {
        }

        try {
            startWakefulService(context, intent.setComponent(new ComponentName(context.getPackageName(), PushNotifacationAlarmService.class.getName())));

            // A result code only applies to ordered broadcasts, so it is set only for those.
            if (isOrderedBroadcast()) {
                setResultCode(Activity.RESULT_OK);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
