/*
 * Static bridge between Unity scripts and Google sign-in. Init() records an optional client id,
 * which InitSocialGooglePlay() passes to the helper it creates, so that order matters. Results
 * come back asynchronously as UnitySendMessage calls to the GameObject named at initialisation,
 * and none are sent while that name is empty. Entry points called before initialisation do
 * nothing, except ChooseAccount, which reports ERROR_UNINIT.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.weltara.sdk.Utile;
import com.weltara.sdk.googleplay.SocialGooglePlayHelper;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

/**
* This class acts as a bridge between Unity and Google Play services
*/
public class SocialGooglePlay {
    private static final String TAG = "SocialGooglePlay";
    /**
     * These codes travel as the message argument of onChooseGooglePlayAccount, where an empty
     * string means success.
     */
    private static final String ERROR_UNINIT = "ERROR_UNINIT";
    private static final String ERROR_NO_ACCOUNT = "ERROR_NO_ACCOUNT";

    private static Context mContext;
    private static SocialGooglePlayHelper mSocialGooglePlayHelper;
    private static String mUnityGameObject = "";
    /**
     * Read only when the helper is created, so a later Init() does not change an existing helper.
     */
    private static String mClientId = "";

    /**
     * The "clientId" entry is converted with toString, so a number 123 becomes "123"; a missing or
     * empty entry keeps the previous id.
     */
    public static void Init(Map<String, Object> parameters) {
        if (parameters == null) {
            if (Utile.isDebug()) Utile.LogError("SocialGooglePlay, Init, Error: parameters is null");
            return;
        }

        String clientId = "";
        if (parameters.get("clientId") != null) {
            clientId = parameters.get("clientId").toString();
        }

        if (Utile.isDebug()) {
            Utile.LogDebug("SocialGooglePlay, Init, clientId: " + clientId);
        }

        if (clientId != null && !clientId.isEmpty()) {
            mClientId = clientId;
        }
    }

	/**
	 * Each call replaces the helper and its listener, and the latest activity also becomes the
	 * context used by isGooglePlayServicesAvailable().
	 */
	public static void InitSocialGooglePlay(Activity activity, String unityGameObject)
	{
        mContext = activity;
        mUnityGameObject = unityGameObject;

        mSocialGooglePlayHelper = new SocialGooglePlayHelper(activity, mClientId);
        mSocialGooglePlayHelper.setSignInListener(new SocialGooglePlayHelper.SignInListener() {
            @Override
            public void onSignInSucceeded(String email, String account, String token) {
                if (mUnityGameObject != null && !mUnityGameObject.isEmpty()) {
                    UnityPlayer.UnitySendMessage(mUnityGameObject, "OnSetTokenType", mSocialGooglePlayHelper.getTokenType());
                    UnityPlayer.UnitySendMessage(mUnityGameObject, "OnSetEmail", email);
                    UnityPlayer.UnitySendMessage(mUnityGameObject, "OnSetAccount", account);
                    UnityPlayer.UnitySendMessage(mUnityGameObject, "OnSetToken", token);

                    UnityPlayer.UnitySendMessage(mUnityGameObject, "OnSignInSucceeded", "");
                }
            }

            @Override
            public void onSignInSilently() {
                if (mUnityGameObject != null && !mUnityGameObject.isEmpty()) {
                    UnityPlayer.UnitySendMessage(mUnityGameObject, "OnSetTokenType", mSocialGooglePlayHelper.getTokenType());
                    UnityPlayer.UnitySendMessage(mUnityGameObject, "OnLightLoginSuccess", "");
                }
            }

            @Override
            public void onSignInFailed(String errMsg) {
                // Substituted so the Unity side always receives a non-null message.
                if (errMsg == null) {
                    errMsg = "Unkhown Error";
                }
                if (mUnityGameObject != null && !mUnityGameObject.isEmpty()) {
                    UnityPlayer.UnitySendMessage(mUnityGameObject, "OnSetTokenType", mSocialGooglePlayHelper.getTokenType());
                    UnityPlayer.UnitySendMessage(mUnityGameObject, "OnSignInFailed", errMsg);
                }
            }
        });
	}

    /**
     * Only ConnectionResult.SUCCESS counts; any other status, or a throw such as one caused by a
     * null context before initialisation, gives false.
     */
    public static boolean isGooglePlayServicesAvailable() {
        try {
            GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
            int resultCode = gApi.isGooglePlayServicesAvailable(mContext);
            if (resultCode == ConnectionResult.SUCCESS)
                return true;
        }
        catch (Throwable ex) {
            if (Utile.isDebug()) Utile.LogError("SocialGooglePlay, isGooglePlayServicesAvailable, Throwable: " + ex.toString());
        }
        return false;
    }

    public static void ChooseAccount() {
        if (mSocialGooglePlayHelper != null) {
            SocialGooglePlayHelper.ChooseAccountCallback callback = new SocialGooglePlayHelper.ChooseAccountCallback() {
                @Override
                public void onChoose(String account) {
                    boolean bHasAccount = (account != null && !account.isEmpty());
                    // A null or empty account counts as failure with ERROR_NO_ACCOUNT.
                    _onChooseAccountCallback(bHasAccount, bHasAccount ? "" : ERROR_NO_ACCOUNT);
                }

                @Override
                public void onCancel() {
                    _onChooseAccountCallback(false, "USER CANCEL");
                }
            };
            mSocialGooglePlayHelper.chooseAccount(callback);
        }
        else {
            _onChooseAccountCallback(false, ERROR_UNINIT);
        }
    }

	/**
	 * Resets the helper's reconnect flag before signing in silently; the outcome arrives through
	 * the listener set in InitSocialGooglePlay().
	 */
	public static void LoginWithoutToken() {
        if (mSocialGooglePlayHelper == null) {
            return;
        }

        mSocialGooglePlayHelper.ResetCloseReconnectFlag();
		mSocialGooglePlayHelper.signInSilently();
	}

    public static void Login() {
        if (mSocialGooglePlayHelper == null) {
            return;
        }
        mSocialGooglePlayHelper.signIn();
    }

    public static void Logout() {
        if (mSocialGooglePlayHelper == null) {
            return;
        }
        mSocialGooglePlayHelper.signOut();
    }

    public static void RevokeAccess() {
        if (mSocialGooglePlayHelper == null) {
            return;
        }
        mSocialGooglePlayHelper.revokeAccess();
    }

	/**
	 * Must be forwarded from the host Activity so the helper receives the result of its sign-in
	 * screens.
	 */
	public static void OnActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSocialGooglePlayHelper == null) {
            return;
        }
	    mSocialGooglePlayHelper.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Unity receives only errMsg, so a failure with an empty message is given generic text; for
     * example (true, "") sends "" while (false, "") sends the undefined-error text.
     */
    private static void _onChooseAccountCallback(boolean bHasAccount, String errMsg) {
        if (!bHasAccount && (errMsg == null || errMsg.isEmpty())) {
            errMsg = new String("SocialGooglePlay, onChooseAccountCallback, error: undefined error");
        }
        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "onChooseAccountCallback, success: " + bHasAccount + ", errorMsg: " + errMsg);
        }

        if (mUnityGameObject != null && !mUnityGameObject.isEmpty()) {
            UnityPlayer.UnitySendMessage(mUnityGameObject, "onChooseGooglePlayAccount", errMsg);
        }
    }
}
