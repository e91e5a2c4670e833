/*
 * Adapts ExceptionHandler to the CrashlyticsBase plugin interface as a lazily created singleton.
 * init checks the parameters and, when reporting is enabled and an app id is given, installs the
 * handler from the UI thread with the application context. Uninstall only clears the handler's
 * installed flag.
 */
package com.weltara.sdk.crashlytics.muf;

import android.content.Context;
import android.util.Log;

import com.weltara.sdk.crashlytics.base.CrashlyticsBase;
import com.weltara.sdk.tools.ActivityUtil;
import com.weltara.sdk.tools.ContextUtil;

import java.util.HashMap;

public class ShareCrashlyticsMuf extends CrashlyticsBase {
	private final String TAG = "ShareCrashlyticsMuf";

	public static ShareCrashlyticsMuf getInstance() {
		if (mInstance == null) {
			synchronized (ShareCrashlyticsMuf.class) {
				if (mInstance == null) {
					mInstance = new ShareCrashlyticsMuf();
				}
			}
		}
		return mInstance;
	}

	private ShareCrashlyticsMuf() {
	}
	
	@Override
	public void setDebug(boolean isDebug) {
		super.setDebug(isDebug);
		// Keeps the handler's debug logging in step with this plugin's.
		ExceptionHandler.getInstance().setDebug(isDebug);		
	}

	@Override
	public void init(Context context, HashMap<String, Object> parameters) {
		if (parameters == null) {
			if (isDebug()) { Log.e(TAG, "init, parameters is null"); }
			return;
		}
		
		setContext(context);
		
		try {
			boolean isEnabled = true;
			if (parameters.containsKey("Enabled")) {
				String strEnabled = parameters.get("Enabled").toString();
				// Only the exact string "0" disables it; "false" or "no" leave it enabled.
				isEnabled = strEnabled.equals("0") ? false : true;
			}
			if (!isEnabled) { return; }

			String appId = "";
			// "app_id" wins when both keys are present; with neither key, appId stays empty and
			// init returns.
			if (parameters.containsKey("app_id")) {
				appId = parameters.get("app_id").toString();
			} else
			if (parameters.containsKey("AppId")) {
				appId = parameters.get("AppId").toString();
			}
			if (appId == null || appId.isEmpty()) {
				if (isDebug()) { Log.e(TAG, "init, appId is null"); }
				return;
			}

			ActivityUtil.getInstance().runTaskOnUIThread(new Runnable() {
				@Override
				public void run() {
					ExceptionHandler exceptionHandler = ExceptionHandler.getInstance();
					// Passes the application context from ContextUtil, not the context given to
					// init.
					exceptionHandler.install(ContextUtil.getApplicationContext());
				}
			});
		} catch (Exception e) {
			if (isDebug()) { Log.e(TAG, "init, Exception" + e.toString()); }
		}
	}
	
	public static void Uninstall() {
		ExceptionHandler exceptionHandler = ExceptionHandler.getInstance();
		exceptionHandler.uninstall();
	}

	@Override
	public void SendUncaughtException(Thread thread, Throwable ex) {
		
	}

	@Override
	public String getSDKVersion() {
		return "";
	}

	private static ShareCrashlyticsMuf mInstance = null;
}
