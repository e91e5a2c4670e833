/*
 * Handles the broadcast sent when a pushed notification is clicked: it brings up the app's
 * launcher activity in a new task and hands it the notification's name in a bundle under the
 * BUNDLE key. A cancel action is only logged, and any other action does nothing.
 */
package com.privotix.unityplugin;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weltara.sdk.Utile;

public class NotificationClickReceiver extends BroadcastReceiver {
	public static final String TAG = "NotificationClickReceiver";
	public static final String TYPE = "type";
	public static final String BUNDLE = "NotificationClickReceiver-bundle";

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		if(action == null) {
			action = "";
		}

		// The type defaults to -1 when absent and is only logged; the name falls back to empty
		// when the bundle or its entry is missing.
		int type = intent.getIntExtra(NotificationClickReceiver.TYPE, -1);
		String name = "";
		
		Bundle bundle = intent.getBundleExtra(NotificationClickReceiver.BUNDLE);
		if(bundle != null) {
			name = bundle.getString("name");
			if(name == null) {
				name = "";
			}
		}

		if(Utile.isDebug()) {
			Utile.LogDebug(TAG, "onReceive, action: " + action + ", type: " + type + ", name: " + name);
		}

		if(action.equals("notification_clicked")) {
			if(Utile.isDebug()) {
				Utile.LogDebug(TAG, "onReceive, notification_clicked");
			}
			
			try {
				final Context ctx = context.getApplicationContext();
				final String packageName = ctx.getPackageName();
				// If the package has no launcher activity, getLaunchIntentForPackage returns null
				// and this line throws; the catch below logs it, so nothing is started.
				final String mainActivityName = ctx.getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName();

				Intent launchIntent = new Intent(Intent.ACTION_MAIN);
				launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				// FLAG_ACTIVITY_NEW_TASK is required because the start comes from a receiver
				// context, not an activity.
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					
				launchIntent.setComponent(new ComponentName( packageName, mainActivityName));
				
				Bundle selected_bundle = new Bundle();
				selected_bundle.putString("name", name);
				
				launchIntent.putExtra(NotificationClickReceiver.BUNDLE, selected_bundle);
				
				context.startActivity(launchIntent);
			} catch(Throwable e) {
				if(Utile.isDebug()) {
					Utile.LogError(TAG, "onReceive, notification_clicked, Throwable: " + e.toString());
				}
			}
		} else if(action.equals("notification_cancelled")) {
			if(Utile.isDebug()) {
				Utile.LogDebug(TAG, "onReceive, notification_cancelled");
			}
		}
	}
}
