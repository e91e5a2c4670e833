/*
 * Forwards each received broadcast, with its context and intent unchanged, to
 * AndroidUtile.OnReceiveBatteryInfo and does nothing else.
 */
package com.privotix.unityplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PowerConnectionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AndroidUtile.OnReceiveBatteryInfo(context,intent);
	}

}
