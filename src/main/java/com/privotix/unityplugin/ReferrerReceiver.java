/*
 * Handles an install-referrer broadcast by logging its "referrer" extra when Utile.isDebug() is
 * true, then hands the same intent to two library referrer receivers in turn.
 */
package com.privotix.unityplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.google.android.gms.measurement.AppMeasurementInstallReferrerReceiver;
import com.weltara.sdk.Utile;

public class ReferrerReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String referrer = "";
        // With no extras the logged value stays empty, while a bundle without the key gives null.
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            referrer = extras.getString("referrer");
        }
        if (Utile.isDebug())
        {
            Utile.LogDebug(TAG, "Referrer is: " + referrer);
        }

        // Each receiver runs in its own try, so a failure in the first still lets the second get
        // the intent; errors are only printed.
        try {
            AdjustReferrerReceiver adReceiver = new AdjustReferrerReceiver();
            adReceiver.onReceive(context, intent);
        }catch (Throwable t)
        {
            t.printStackTrace();
        }


        try {
            AppMeasurementInstallReferrerReceiver amReceiver = new AppMeasurementInstallReferrerReceiver();
            amReceiver.onReceive(context, intent);
        }catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    private static final String TAG = "ReferrerReceiver";
}
