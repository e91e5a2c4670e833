package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Replacement for Adjust's install-referrer receiver (outside code): Adjust keeps the referrer and
 * attributes the install by it.
 */
public class AdjustReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Adjust.setReferrer(intent.getStringExtra("referrer"));
    }
}
