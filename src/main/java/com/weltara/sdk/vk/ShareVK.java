/*
 * Wraps VK SDK login for one Activity context. configDeveloperInfo starts the SDK once on the UI
 * thread. login replays a cached success, refetches the profile with a live token, or opens the VK
 * login screen, whose result returns through onActivityResult. Once a token exists,
 * getUserInformation fetches the profile, and mLoginRequestListener stores token, id, name, email
 * and photo URL for getValue. The single LoginCallback is cleared after one answer; while onPause
 * has marked the game paused, the answer waits as a pending action until onResume. The context is
 * cast to Activity for runOnUiThread and login.
 */
package com.weltara.sdk.vk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.weltara.sdk.Utile;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.Hashtable;

import org.json.JSONObject;

public class ShareVK {
	// Declare fields
	private static final String TAG = "ShareVK";
	/**
	 * Permission scopes requested from the VK login screen.
	 */
	private static final String[] sMyScope = new String[]{"friends", "wall", "photos", "messages", "docs"};
	/**
	 * Codes stored in mPendingAction; 0 means nothing is pending.
	 */
	private static int PENDING_ACTION_LOGIN_SUCCESS = 1;
	private static int PENDING_ACTION_LOGIN_FAILED = 2;
	
	protected Context mContext = null;
	protected ShareVK mAdapter;
	protected String mAppKey;
	protected String mAppSecret;
	protected String mApiVer;
	/**
	 * Filled only after a full profile parse, under the keys token, id, name, email and photoURL.
	 * It is cleared by logout and when the token becomes invalid.
	 */
	private Hashtable<String, String> mDictinaryData = new Hashtable<String, String>();
	/**
	 * Holds only the latest deferred result, so a later result while paused overwrites an earlier
	 * one.
	 */
	private int mPendingAction = 0;
	/**
	 * Set only after the profile parses, which lets login answer success again without a network
	 * request.
	 */
	private boolean mIsLoginSuccess = false;
	private boolean mIsGamePaused = false;
	/**
	 * Makes configDeveloperInfo one-shot. It is set before the SDK starts, so a failed start is
	 * not retried by a second call.
	 */
	private boolean mIsInited = false;

	private LoginCallback mLoginCallback = null;
	
	/**
	 * Receives the login-screen result via onActivityResult. A non-null token leads to a profile
	 * fetch, and success is reported only after that fetch completes.
	 */
	private final VKCallback<VKAccessToken> mActivityResultCallback = new VKCallback<VKAccessToken>() {
		@Override
		public void onResult(VKAccessToken accessToken) {
			// Successfully logged in
			if (accessToken != null) {
				if (Utile.isDebug()) {	
			    	Utile.LogDebug(TAG + "onActivityResult, accessToken: " + accessToken.toString());
				}
				
				getUserInformation();
			}
		}
		
		@Override
		public void onError(VKError error) {
			if (Utile.isDebug()) {	
		    	Utile.LogError(TAG + "onActivityResult, error: " + error.toString());
			}
			sendLoginFailed(error.toString());
		}
	};
	
    /**
     * Started in configDeveloperInfo. When the token turns null it drops the cached profile, so
     * the next login checks the token instead of replaying success.
     */
    private final VKAccessTokenTracker mVkAccessTokenTracker = new VKAccessTokenTracker() {
		@Override
		public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
			if (newToken == null) {
				if (Utile.isDebug()) {	
			    	Utile.LogWarn(TAG + "onVKAccessTokenChanged, newToken is null");
				}
				// VKAccessToken is invalid
				mDictinaryData.clear();
				mIsLoginSuccess = false;
			}
		}
	};
	
	private final VKRequest.VKRequestListener mLoginRequestListener = new VKRequest.VKRequestListener() {
        @Override
        public void onComplete(VKResponse vkResponse) {
            try {
                // Parse response data
            	if (Utile.isDebug()) {	
    		    	Utile.LogDebug(TAG + "mLoginRequestListener, onComplete, vkResponse: " + vkResponse.toString());
    			}

				// Token and email default to "" when the current token or its field is absent.
				VKAccessToken tokens = VKAccessToken.currentToken();
            	String token = "";
            	String email = "";
            	if(tokens != null) {
            		if(tokens.accessToken != null) {
            			token = tokens.accessToken;
            		}
            		if(tokens.email != null) {
            			email = tokens.email;
            		}
            	}

            	// getJSONArray and getString throw when a key is missing; the catch below turns
            	// that into a failed login and a logout.
            	final JSONObject vkJsonObject = vkResponse.json.getJSONArray("response").getJSONObject(0);
                final String id = vkJsonObject.getString("id");
                String name = vkJsonObject.getString("first_name") + " " + vkJsonObject.getString("last_name");
                String avatar = "";
                
                // Avatar fallback order is photo_big, photo_max, photo_medium, photo, then
                // photo_max_orig; the first non-empty value wins. Example: if photo_big is "" and
                // photo_max is non-empty, photo_max is used. Any missing key throws and aborts the
                // whole login.
                avatar = vkJsonObject.getString("photo_big");
                if(avatar.isEmpty()) {
                	avatar = vkJsonObject.getString("photo_max");
				}
                
                if(avatar.isEmpty()) {
                	avatar = vkJsonObject.getString("photo_medium");
				}
                
                if(avatar.isEmpty()) {
                	avatar = vkJsonObject.getString("photo");
				}
                
                if(avatar.isEmpty()) {
                	avatar = vkJsonObject.getString("photo_max_orig");
				}

                mDictinaryData.put("token", token);
    			mDictinaryData.put("id", id);
    			mDictinaryData.put("name", name);
    			mDictinaryData.put("email", email);
    			mDictinaryData.put("photoURL", avatar);
    			// Set before sendLoginSuccess so that a later login call can replay the success.
    			mIsLoginSuccess = true;
    			sendLoginSuccess();
            }
            catch (Throwable error) {
            	if (Utile.isDebug()) {	
    		    	Utile.LogError(TAG + "mLoginRequestListener, onComplete, error: " + error.toString());
    			}

            	sendLoginFailed(error.toString());
    			// Clears the local data and the SDK session, so the next login opens the login
    			// screen instead of reusing the token.
    			logout();
            }
        }

        @Override
        public void onError(VKError vkError) {
        	if (Utile.isDebug()) {	
		    	Utile.LogError(TAG + "mLoginRequestListener, onError, error: " + vkError.toString());
			}

        	sendLoginFailed(vkError.toString());
        }

        @Override
        public void attemptFailed(VKRequest request, int attemptNumber,
                                  int totalAttempts) {
        	if (Utile.isDebug()) {	
		    	Utile.LogError(TAG + "mLoginRequestListener, attemptFailed, error: " + request.toString());
			}

        	sendLoginFailed(request.toString());
        }

        @Override
        public void onProgress(VKRequest.VKProgressType progressType,
                               long bytesLoaded, long bytesTotal) {}
    };

    public ShareVK(Context context) {
		mContext = context;
		mAdapter = this;
	}
    
    /**
     * Returns whether the SDK handled the result. Any exception is logged and the method returns
     * false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    	boolean result = false;
    	
    	try {
    		result = VKSdk.onActivityResult(requestCode, resultCode, data, mActivityResultCallback);
    	}
    	catch(Throwable error) {
    		if (Utile.isDebug()) {	
		    	Utile.LogError(TAG + "onActivityResult, error: " + error.toString());
    		}
    	}
    	
    	return result;
	}
    
    /**
     * appId is parsed with Integer.parseInt; a non-numeric value throws inside the runnable and
     * falls back to VKSdk.initialize.
     */
    public void configDeveloperInfo(String appId, String appSecret, String apiVer) {
		if(mIsInited) {
    		return;
    	}

        if (Utile.isDebug()) {	
	    	Utile.LogDebug(TAG + "configDeveloperInfo, appId: " + appId + ", apiVer: " + apiVer);
		}

        mIsInited = true;
    	mAppKey = appId;
    	mAppSecret = appSecret;
    	mApiVer = apiVer;
    	
		((Activity) mContext).runOnUiThread(new Runnable() {
	        public void run() {
	        	try {
	        		// Tracking starts before the SDK is configured and stays on even if
	        		// customInitialize throws.
	        		mVkAccessTokenTracker.startTracking();
	        		VKSdk.customInitialize(mContext, Integer.parseInt(mAppKey), mApiVer);
	        	}
	        	catch(Throwable error) {
	        		if (Utile.isDebug()) {	
	    		    	Utile.LogWarn(TAG + "configDeveloperInfo, customInitialize, error: " + error.toString());
					}

	        		// Fall back to the default initialization
	        		try {
	        			VKSdk.initialize(mContext);
	        		}
	        		catch(Throwable error2) {
			    		if (Utile.isDebug()) {	
					    	Utile.LogWarn(TAG + "configDeveloperInfo, initialize, error: " + error2.toString());
	    				}
					}
	        	}
	       }
		});
    }
    
    /**
     * Three paths: a cached success is replayed, a valid token refetches the profile, and
     * otherwise the VK login screen opens. Each path answers the callback given here.
     */
    public void login(LoginCallback callback) {
    	// Stored first so that every path, including the asynchronous ones, answers this callback.
    	// A second login before the first is answered replaces the earlier callback.
    	mLoginCallback = callback;

		if(mIsLoginSuccess) {
			if (Utile.isDebug()) {	
		    	Utile.LogDebug(TAG + "login, is login, sendLoginSuccess");
			}

			sendLoginSuccess();
			return;
		}
    	
		// Counts as logged in only with a current token that has not expired.
		if(isLoggedIn()) {
			if (Utile.isDebug()) {	
		    	Utile.LogDebug(TAG + "login, is login, getUserInformation");
			}

			getUserInformation();
			return;
    	}

		((Activity) mContext).runOnUiThread(new Runnable() {
	        public void run() {
	        	try {
	        		if (Utile.isDebug()) {	
	    		    	Utile.LogDebug(TAG + "login");
	    			}

	        		// The outcome arrives later through onActivityResult; an exception thrown here
	        		// is only logged.
	        		VKSdk.login((Activity)mContext, sMyScope);
	        	}
	        	catch(Throwable error) {
	        		if (Utile.isDebug()) {	
	    		    	Utile.LogError(TAG + "login, error: " + error.toString());
	    			}
	        	}
	        }
	   });
    }
    
    public void logout() {
    	// Local state is cleared before the SDK call, so even if VKSdk.logout throws, getValue
    	// returns "" and login will not replay success.
    	mDictinaryData.clear();
		mIsLoginSuccess = false;
		
		try {
			VKSdk.logout();
			
			if (Utile.isDebug()) {	
		    	Utile.LogDebug(TAG + "logout");
			}
		}
		catch(Throwable error) {
			if (Utile.isDebug()) {	
		    	Utile.LogError(TAG + "logout, error: " + error.toString());
			}
		}
    }
    
    /**
     * Returns "" for an absent key; a null key makes Hashtable.containsKey throw
     * NullPointerException.
     */
    public String getValue(String key) {
    	if(mDictinaryData != null) {
    		if(mDictinaryData.containsKey(key)) {
    			return mDictinaryData.get(key);
    		}
    	}
    	return "";
    }
    
    /**
     * With no current token it only logs and returns, so no callback is made on this path.
     */
    private void getUserInformation() {
		VKAccessToken accessToken = VKAccessToken.currentToken();
    	if(accessToken == null) {
    		if (Utile.isDebug()) {
    			Utile.LogError(TAG, "getUserInformation, error: currentToken is null");
    		}
    		return;
    	}
    	
    	((Activity) mContext).runOnUiThread(new Runnable() {
	        public void run() {
	        	try {
	        		// The requested fields are exactly those that mLoginRequestListener reads.
	        		VKApi.users().get(VKParameters.from("fields", "id,first_name,last_name,photo_big,photo_max,photo_medium,photo,photo_max_orig")).executeWithListener(mLoginRequestListener);        				        		
	        	}
	        	catch(Throwable error) {
	        		if (Utile.isDebug()) {	
	    		    	Utile.LogError(TAG, "getUserInformation" + ", error: " + error.toString());
	    			}
	        	}
	        }
	   });
    }
    
    private boolean isLoggedIn() {
        VKAccessToken accessToken = VKAccessToken.currentToken();
        
        if(accessToken == null) {
        	return false;
        }
        
        return !accessToken.isExpired();
	}
	
    /**
     * While paused, the result is recorded and the callback kept for onResume; otherwise the
     * result is delivered once and the callback cleared.
     */
    private void sendLoginSuccess() {
    	if(mIsGamePaused) {
    		mPendingAction = PENDING_ACTION_LOGIN_SUCCESS;
    		return;
    	}
    	mPendingAction = 0;
    	
        if (mLoginCallback != null) {
        	mLoginCallback.onLoginSuccess();
    		mLoginCallback = null;
        }
	}
	
	private void sendLoginFailed(String error) {
		if(mIsGamePaused) {
    		mPendingAction = PENDING_ACTION_LOGIN_FAILED;
    		return;
    	}
    	mPendingAction = 0;

        if (mLoginCallback != null) {
			mLoginCallback.onLoginFailed(error);
			mLoginCallback = null;
        }
	}
	
    public void onPause() {
    	mIsGamePaused = true;
    }
    
    /**
     * The paused flag is cleared first so the send calls deliver instead of deferring again. The
     * failure reason is not kept, so the replay passes "onResume". Example: a failure while paused
     * sets mPendingAction to 2, and onResume then calls sendLoginFailed("onResume").
     */
    public void onResume() {
    	try {
        	mIsGamePaused = false;
        	
        	if(PENDING_ACTION_LOGIN_SUCCESS == mPendingAction) {
        		sendLoginSuccess();
            	mPendingAction = 0;
        	}
        	
        	if(PENDING_ACTION_LOGIN_FAILED == mPendingAction) {
        		sendLoginFailed("onResume");
            	mPendingAction = 0;
        	}
    	} catch(Throwable e) {
    		
    	}
    }
    
    /**
     * Implemented by callers of login. Exactly one method runs for each answered login, after
     * which the callback is dropped.
     */
    public interface LoginCallback {
    	public void onLoginSuccess();
    	public void onLoginFailed(String error);
    }
}
