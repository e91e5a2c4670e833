/*
 * Handles an install-referrer broadcast: it logs the referrer extra, then hands the intent to
 * AnalyticsManager.onReceive, which offers it to each provider type.
 */
package com.weltara.sdk.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            Bundle extras = intent.getExtras();
            // Logging sits in its own try, so a failure there does not stop the broadcast from
            // being forwarded.
            Log.d("InstallReferrerReceiver", "Referrer is: " + (extras != null ? extras.getString("referrer") : ""));
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            com.weltara.sdk.analytics.AnalyticsManager.getInstance().onReceive(context, intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
