package com.weltara.sdk.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.weltara.sdk.Utile;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * Wraps Facebook login and link sharing. The fetched profile is cached in mDictinaryData for
 * getValue, under the same keys as ShareVK: token, id, name, email and photoURL.
 */
public class ShareFacebook {
	private static final String TAG = "ShareFacebook";

	protected Activity mContext = null;
	/**
	 * Used when configDeveloperInfo gets no permissions.
	 */
	private List<String> mPermissions = Arrays.asList("public_profile");
	private String mPictureType = "normal";
	/**
	 * Hashtable rejects null values, so every value put here must be non-null; optString gives ""
	 * for a missing field.
	 */
	private Hashtable<String, String> mDictinaryData = new Hashtable<String, String>();
	private boolean mIsLoginSuccess = false;
	/**
	 * Gets the login result only through onActivityResult.
	 */
	private CallbackManager mCallbackManager = CallbackManager.Factory.create();
	private LoginCallback mLoginCallback = null;

	private final FacebookCallback<LoginResult> mLoginResultCallback = new FacebookCallback<LoginResult>() {
		@Override
		public void onSuccess(LoginResult result) {
			getUserInformation(result.getAccessToken());
		}

		@Override
		public void onCancel() {
			sendLoginFailed("cancel");
		}

		@Override
		public void onError(FacebookException error) {
			sendLoginFailed(error.toString());
		}
	};

	public ShareFacebook(Activity context) {
		mContext = context;
	}

	/**
	 * The permission is a comma-separated list of read permissions for the login, e.g.
	 * "public_profile,email".
	 */
	public void configDeveloperInfo(String appId, String permission) {
		if (Utile.isDebug()) {
			Utile.LogDebug(TAG, "configDeveloperInfo, appId: " + appId + ", permission: " + permission);
		}

		// The id is set before the SDK is initialised, so it starts with that id.
		FacebookSdk.setApplicationId(appId);
		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(mContext);
		}
		// Split without trimming, so "a, b" gives " b"; null or "" keeps the previous list.
		if (permission != null && !permission.isEmpty()) {
			mPermissions = Arrays.asList(permission.split(","));
		}
		LoginManager.getInstance().registerCallback(mCallbackManager, mLoginResultCallback);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Must be called from the activity's onActivityResult, or the login callbacks never fire.
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A cached success is replayed, a valid token refetches the profile, and otherwise the
	 * Facebook login screen opens.
	 */
	public void login(LoginCallback callback) {
		// A callback still waiting from an earlier login is replaced and never called.
		mLoginCallback = callback;

		// A cached success answers at once, without checking that the token is still valid.
		if (mIsLoginSuccess) {
			sendLoginSuccess();
			return;
		}

		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null && !accessToken.isExpired()) {
			getUserInformation(accessToken);
			return;
		}

		// The answer arrives later through onActivityResult and mLoginResultCallback.
		LoginManager.getInstance().logInWithReadPermissions(mContext, mPermissions);
	}

	public void logout() {
		mDictinaryData.clear();
		mIsLoginSuccess = false;
		LoginManager.getInstance().logOut();
	}

	/**
	 * Returns "" for an unknown key or before login.
	 */
	public String getValue(String key) {
		if (mDictinaryData.containsKey(key)) {
			return mDictinaryData.get(key);
		}
		return "";
	}

	/**
	 * The size is a Graph picture type (small, normal, album, large, square); it applies to the
	 * cached photoURL at once.
	 */
	public void setPicture(String size) {
		// Not checked; the string goes into the picture URL as it is.
		mPictureType = size;
		// Only after a login, when an id is cached.
		if (mDictinaryData.containsKey("id")) {
			mDictinaryData.put("photoURL", getPictureURL(mDictinaryData.get("id")));
		}
	}

	/**
	 * Shares the link under "url", with the text under "quote".
	 */
	public void share(HashMap<String, String> shareParams) {
		String url = shareParams.get("url");
		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentUrl(url == null ? null : Uri.parse(url))
				.setQuote(shareParams.get("quote"))
				.build();
		new ShareDialog(mContext).show(content);
	}

	private void getUserInformation(final AccessToken accessToken) {
		GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				// A failed request has no object; the failure is reported before logout clears the
				// cache, the success flag and the Facebook session.
				if (object == null) {
					sendLoginFailed(String.valueOf(response));
					logout();
					return;
				}

				// Missing fields become ""; email is absent unless the email permission was
				// granted.
				String id = object.optString("id");
				mDictinaryData.put("token", accessToken.getToken());
				mDictinaryData.put("id", id);
				mDictinaryData.put("name", object.optString("name"));
				mDictinaryData.put("email", object.optString("email"));
				mDictinaryData.put("photoURL", getPictureURL(id));
				mIsLoginSuccess = true;
				sendLoginSuccess();
			}
		});
		Bundle parameters = new Bundle();
		// Only these fields are fetched; the picture comes from its own URL instead.
		parameters.putString("fields", "id,name,email");
		request.setParameters(parameters);
		request.executeAsync();
	}

	private String getPictureURL(String id) {
		// E.g. id "42" with type "large" ends in "/42/picture?type=large".
		return "https://graph.facebook.com/" + id + "/picture?type=" + mPictureType;
	}

	private void sendLoginSuccess() {
		// The callback fires at most once and is then cleared.
		if (mLoginCallback != null) {
			mLoginCallback.onLoginSuccess();
			mLoginCallback = null;
		}
	}

	/**
	 * Public, unlike sendLoginSuccess; the error text is logged only in debug builds.
	 */
	public void sendLoginFailed(String error) {
		if (Utile.isDebug()) {
			Utile.LogError(TAG, "sendLoginFailed, error: " + error);
		}

		if (mLoginCallback != null) {
			mLoginCallback.onLoginFailed(error);
			mLoginCallback = null;
		}
	}

	public interface LoginCallback {
		public void onLoginSuccess();
		public void onLoginFailed(String error);
	}
}
