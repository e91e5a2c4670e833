package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Replacement for AppsFlyer's install-referrer receiver (outside code): AppsFlyer keeps the
 * referrer and attributes the install by it.
 */
public class SingleInstallBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppsFlyerLib.getInstance().referrer = intent.getStringExtra("referrer");
    }
}
