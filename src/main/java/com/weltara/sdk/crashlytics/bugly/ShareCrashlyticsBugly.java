/*
 * Reports crashes through the Bugly CrashReport API behind the CrashlyticsBase interface, using
 * one lazily created shared instance. init reads the enable flag and app id from the parameter map
 * and starts Bugly on the UI thread. setUserinfo stores an account ID, and updateUserId forwards
 * it only after that start has run, so a value set earlier is applied once initialization
 * finishes. Exceptions are posted to Bugly as caught exceptions together with their thread.
 */
package com.weltara.sdk.crashlytics.bugly;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.weltara.sdk.crashlytics.base.CrashlyticsBase;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;

/**
 * Crashlytics Bugly Plugin
 */
public class ShareCrashlyticsBugly extends CrashlyticsBase {
	private final String TAG = "ShareCrashlyticsBugly";
	private static ShareCrashlyticsBugly mInstance;

	private ShareCrashlyticsBugly() {
	}

	public static ShareCrashlyticsBugly getInstance() {
		if (mInstance == null) {
			synchronized (ShareCrashlyticsBugly.class) {
				if (mInstance == null) {
					mInstance = new ShareCrashlyticsBugly();
				}
			}
		}
		return mInstance;
	}

	// 账号ID
	String accountID = "";
	/**
	 * Set only by init's UI-thread runnable; until then updateUserId drops each call, so this flag
	 * gates every setUserId.
	 */
	boolean isInit = false;

	@Override
	public void init(Context activity, HashMap<String, Object> parameters) {
		if (parameters == null) {
			if (this.isDebug()) {
				Log.e(TAG, "init, parameters is null");
			}
			return;
		}
		this.setContext(activity);

		try {
			// 配置开关 0-关闭 1-开启（默认开启）
			if (parameters.containsKey("Enabled")) {
				// Only the exact string "0" disables reporting; any other value, or a missing key,
				// lets initialization continue.
				String enabled = parameters.get("Enabled").toString();
				if (enabled.equals("0")) {
					return;
				}
			}

			String appId = "";
			// appId 参数key
			if (parameters.containsKey("app_id")) {
				appId = parameters.get("app_id").toString();
			} else if (parameters.containsKey("AppId")) {
				appId = parameters.get("AppId").toString();
			}

			if (appId == null || appId.isEmpty()) {
				if (this.isDebug()) {
					Log.e(TAG, "init, appId is null");
				}
			} else {
				// The cast below needs the passed Context to be an Activity; any other Context
				// throws, which the catch below logs, and Bugly is not started.
				final Context applicationContext = activity.getApplicationContext();
				final String realAppId = appId;
				((Activity) activity).runOnUiThread(new Runnable() {
					public void run() {
						// 初始化bugly
						CrashReport.initCrashReport(applicationContext, realAppId, isDebug());// 初始化
						// The flag is set before updateUserId so that an accountID stored earlier,
						// or the empty default, is pushed right after Bugly starts.
						isInit = true;
						updateUserId();
					}
				});
			}

			// Runs whenever debug mode is on, even when appId was empty and Bugly was not started.
			if (this.isDebug()) {
				// 标记为开发设备
				CrashReport.setIsDevelopmentDevice(activity, true);
			}

		} catch (Exception e) {
			if (this.isDebug()) {
				Log.e(TAG, "init, Exception" + e.toString());
			}
		}
	}

	/**
	 * 设置用户信息
	 *
	 * @param userinfo
	 */
	@Override
	public void setUserinfo(HashMap<String, Object> userinfo) {
		if (userinfo == null || userinfo.isEmpty()) {
			if (this.isDebug()) {
				Log.e(TAG, "setUserinfo, parameters is null or empty");
			}
			return;
		}

		// Without an "accountID" key the previous value is kept and sent again.
		if (userinfo.containsKey("accountID")) {
			// 配置账号ID
			accountID = userinfo.get("accountID").toString();

			if (this.isDebug()) {
				Log.d(TAG, "crashlytics, accountID: " + accountID);
			}
		}

		updateUserId();
	}

	private void updateUserId() {
		if (!isInit) {
			if (this.isDebug()) {
				Log.e(TAG, "updateUserId, updateUserId has not been initialed! pls to call method 'init");
			}
			return;
		}

		CrashReport.setUserId(accountID);

	}

	/**
	 * 发送未捕获的异常
	 * 
	 * @param thread
	 * @param ex
	 */
	@Override
	public void SendUncaughtException(Thread thread, Throwable ex) {
		// A null thread or exception is ignored, and nothing is posted.
		if (thread == null || ex == null) {
			return;
		}
		try {
			CrashReport.postCatchedException(ex, thread);
		} catch (Exception e) {
			if (this.isDebug()) {
				Log.e(TAG, "SendUncaughtException, Exception" + e.toString());
			}
		}
	}


	@Override
	public String getSDKVersion() {
		return "";
	}
}
