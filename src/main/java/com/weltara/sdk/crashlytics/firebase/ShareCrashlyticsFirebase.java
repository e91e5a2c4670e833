/*
 * Initializes Firebase Crashlytics and forwards exceptions to it through the CrashlyticsBase
 * interface, as a lazily created singleton. init checks the enable flag and hands off to
 * initFirebase, which first parses the bundled google-services.json into the static
 * mInitParameters map and then, only when no FirebaseApp exists yet, builds FirebaseOptions from
 * that map. The two phases have separate try blocks, so a parse failure is logged and the second
 * phase still runs with whatever entries were stored. Recorded exceptions go to the default
 * FirebaseCrashlytics instance.
 */
package com.weltara.sdk.crashlytics.firebase;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;
import com.weltara.sdk.crashlytics.base.CrashlyticsBase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Creates the FirebaseApp from the google-services.json asset when it is not yet initialized.
 */
public class ShareCrashlyticsFirebase extends CrashlyticsBase {
	private final String TAG = "ShareCrashlyticsFirebase";
	private static ShareCrashlyticsFirebase mInstance;

	/**
	 * Static, so entries stored by an earlier initFirebase call remain for later calls; the keys
	 * are the fixed names read by the options builder below.
	 */
	private static HashMap<String, String> mInitParameters = new HashMap<String, String>();

	private ShareCrashlyticsFirebase() {
	}

	public static ShareCrashlyticsFirebase getInstance() {
		if (mInstance == null) {
			synchronized (ShareCrashlyticsFirebase.class) {
				if (mInstance == null) {
					mInstance = new ShareCrashlyticsFirebase();
				}
			}
		}
		return mInstance;
	}

	@Override
	// Returns the version of the SDK.
	public String getSDKVersion() {
		return CrashlyticsCore.getVersion();
	}

	/**
	 * Initial
	 * 
	 * @param activity
	 * @param parameters
	 */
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
				// Only the exact string "0" skips initFirebase; any other value or a missing key
				// proceeds.
				if (parameters.get("Enabled").toString().equals("0")) {
					return;
				}
			}

			initFirebase(activity);

		} catch (Exception e) {

			if (this.isDebug()) {
				Log.e(TAG, "init, Exception" + e.toString());
			}
		}
	}

	private void initFirebase(Context context) {
		try {
			AssetManager assetManager = context.getResources().getAssets();
			InputStream is = assetManager.open("google-services.json");

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int rc = 0;
			// Copies the asset in 1024-byte chunks until read returns -1, so a file of any size is
			// read fully.
			while ((rc = is.read(buff)) != -1) {
				baos.write(buff, 0, rc);
			}
			baos.flush();

			byte[] byteArray = baos.toByteArray();

			// ISO-8859-1 maps each byte to exactly one char, so this decoding cannot fail on any
			// byte sequence.
			String content = new String(byteArray, "ISO-8859-1");
			JSONObject jsonObject = new JSONObject(content);

			// project_info
			JSONObject project_info = jsonObject.getJSONObject("project_info");

			JSONArray client = jsonObject.getJSONArray("client");
			// Only the first client entry and its first api_key are used; an empty array makes
			// getJSONObject throw, which ends this phase.
			JSONObject jsonObject2 = client.getJSONObject(0);

			JSONArray api_key = jsonObject2.getJSONArray("api_key");
			JSONObject jsonObject4 = api_key.getJSONObject(0);

			JSONObject client_info = jsonObject2.getJSONObject("client_info");

			// getString throws when a key is absent, so the puts after the missing key are
			// skipped. The database url is optional and may be absent.
			mInitParameters.put("ProjectId", project_info.getString("project_id"));
			mInitParameters.put("ApiKey", jsonObject4.getString("current_key"));
			mInitParameters.put("ApplicationId", client_info.getString("mobilesdk_app_id"));
			mInitParameters.put("DatabaseUrl", project_info.optString("firebase_url"));
			mInitParameters.put("GcmSenderId", project_info.getString("project_number"));
			mInitParameters.put("StorageBucket", project_info.getString("storage_bucket"));

			baos.close();
			is.close();
			if (this.isDebug()) {
				Log.d(TAG, "initFirebase, parameters: " + mInitParameters.toString());
			}
		} catch (java.lang.Throwable e) {
			if (this.isDebug()) {
				Log.e(TAG, "initFirebase, Throwable 1: " + e.toString());
			}
		}
		try {
			// An app that already exists is left untouched, and the parsed values are not used.
			List<FirebaseApp> oplist = FirebaseApp.getApps(context);
			if (oplist == null || oplist.isEmpty()) {
				if (this.isDebug()) {
					Log.w(TAG, "init, FirebaseApp is not initialized");
				}
				// Entries missing from the map come through as null; any exception from build or
				// initializeApp is logged below instead of propagating.
				FirebaseOptions options = new FirebaseOptions.Builder().setApiKey(mInitParameters.get("ApiKey"))
						.setProjectId(mInitParameters.get("ProjectId"))
						.setApplicationId(mInitParameters.get("ApplicationId"))
						.setDatabaseUrl(mInitParameters.get("DatabaseUrl"))
						.setGcmSenderId(mInitParameters.get("GcmSenderId"))
						.setStorageBucket(mInitParameters.get("StorageBucket"))
						.build();

				FirebaseApp.initializeApp(context, options);
			} else {
				if (this.isDebug()) {
					Log.d(TAG, "initFirebase, FirebaseApp is initialized");
				}
			}
		} catch (java.lang.Throwable e) {
			if (this.isDebug()) {
				Log.e(TAG, "initFirebase, Throwable 2: " + e.toString());
			}
		}
	}

	/**
	 * 发送未捕获的异常
	 * 
	 * @param thread
	 * @param ex
	 */
	@Override
	public void SendUncaughtException(Thread thread, Throwable ex) {
		try {
			// The thread argument is not used; only ex is recorded, on the default Crashlytics
			// instance.
			FirebaseCrashlytics.getInstance().recordException(ex);
		} catch (Exception e) {
			if (this.isDebug()) {
				Log.e(TAG, "SendUncaughtException, Exception: " + e.toString());
			}
		}
	}
}
