package com.google.android.gms.measurement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Working replacement for Google Analytics for Firebase's install-referrer receiver (outside
 * code): keeps each referrer it gets in {@link #referrers}.
 */
public class AppMeasurementInstallReferrerReceiver extends BroadcastReceiver {
    public static final List<String> referrers = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void onReceive(Context context, Intent intent) {
        referrers.add(intent.getStringExtra("referrer"));
    }
}
