/*
 * Wraps Google Play services sign-in for one Activity, using a GoogleApiClient that carries the
 * Google Sign-In API (email, account id and an ID token for the given client id, plus the Games
 * scope) and the Games API. signInSilently builds a fresh client and, once it connects, tries a
 * silent sign-in. If that fails it falls back to signIn, which launches the interactive sign-in
 * activity, and the host Activity must forward that activity's result to onActivityResult. Every
 * path ends in handleSignIn and onSignInSucceeded, or in onSignInFailed, which set mIsSignedIn and
 * report to the SignInListener. chooseAccount, signOut and revokeAccess report through one-shot
 * callbacks that are stored in fields and cleared after their single notification.
 */
package com.weltara.sdk.googleplay;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.weltara.sdk.Utile;

/**
 * All session state lives in plain instance fields that the Play services callbacks below read and
 * write; each sign-in call replaces mGoogleApiClient, so callbacks always act on the most recently
 * created client.
 */
public class SocialGooglePlayHelper
{
    private static final String TAG = "SocialGooglePlayHelper";

    /**
     * Request code for the interactive sign-in intent, matched in onActivityResult; it must stay
     * distinct from the account picker's request code 38.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;

    public static final String kTokenTypePlus = "google+";
    /**
     * The token type reported by getTokenType.
     */
    public static final String kTokenTypeOAuth2 = "google";

    /**
     * The constructor casts its Context to Activity, so passing any other Context throws
     * ClassCastException; the Activity starts the picker and sign-in intents and supplies the
     * popup view.
     */
    private Activity mActivity = null;
    /**
     * Passed to requestIdToken, so the ID token returned on sign-in is issued for this client id.
     */
    private String mClientId = "";
    /**
     * One-shot: cleared after onChoose or onCancel, and a second chooseAccount call before the
     * picker returns replaces the first callback.
     */
    private ChooseAccountCallback mChooseAccountCallback = null;
    private SignInListener mSignInListener = null;
    private OnCompletedCallback mOnSignOutCompletedCallback = null;
    private OnCompletedCallback mOnRevokeAccessCompletedCallback = null;

    /**
     * Records which path started the current attempt; onSignInSucceeded uses it to choose between
     * onSignInSilently and onSignInSucceeded(email, id, idToken).
     */
    private boolean mIsSignInSilently = false;
    /**
     * Set true only in onSignInSucceeded; cleared when a sign-in starts, on any failure, and by
     * signOut and revokeAccess.
     */
    private boolean mIsSignedIn = false;
    private GoogleApiClient mGoogleApiClient = null;
    /**
     * mEmail, mId and mIdToken are filled by handleSignIn with null replaced by an empty string,
     * so the listener never receives null for them.
     */
    private String mEmail = "";
    private String mId = "";
    private String mIdToken = "";
    /**
     * True between a sign-out request on a connected client and its result; it also stays false
     * when no request is sent.
     */
    private boolean mIsSignOutPending = false;

    /**
     * Set by the silent path's suspension and failure handlers, and it makes that path's
     * onConnected return until ResetCloseReconnectFlag clears it.
     */
    private boolean mCloseReconnectFlag = false;
    /**
     * Counts suspensions and failures of the silent client. With the limit at 3, the third failure
     * brings the counter to 3, and from then on onConnected stops attempting until
     * ResetCloseReconnectFlag sets it back to 0.
     */
    private int mRetryCounter = 0;
    private int mRetryMAXCounter = 3;

    /**
     * onSignInSilently reports a silent success or a call made while already signed in;
     * onSignInSucceeded reports an interactive success with the account data; onSignInFailed
     * carries a message built by this class.
     */
    public interface SignInListener
    {
        void onSignInSilently();
        void onSignInSucceeded(String email, String id, String idToken);
        void onSignInFailed(String errorMsg);
    }

    /**
     * Receives true or false once per signOut or revokeAccess call, as decided by the branch that
     * call took.
     */
    public interface OnCompletedCallback
    {
        void onNofity(boolean success);
    }

    public interface ChooseAccountCallback
    {
        void onCancel();
        void onChoose(String accountName);
    }

    /**
     * The context must be an Activity; the constructor does not create or connect a client, so
     * isSignedIn is false until a sign-in completes.
     */
    public SocialGooglePlayHelper(Context context, String clientId)
    {
        mActivity = (Activity)context;
        mClientId = clientId;
    }

    public void setSignInListener(SignInListener listener)
    {
        mSignInListener = listener;
    }

    /**
     * With no callback, the picker's result is read in onActivityResult but then dropped.
     */
    public void chooseAccount()
    {
        chooseAccount(null);
    }

    /**
     * Launches the system account picker, restricted to Google accounts, and delivers the chosen
     * name or a cancel to the callback when onActivityResult sees request code 38.
     */
    public void chooseAccount(final ChooseAccountCallback callback)
    {
        if (Utile.isDebug())
        {
            Utile.LogDebug(TAG, "chooseAccount, isSignOutPending: " + mIsSignOutPending);
        }

        // A connected client first drops its selected account and reconnects. A failure here is
        // only logged and does not stop the picker from opening.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
        {
            try
            {
                mGoogleApiClient.clearDefaultAccountAndReconnect();
            }
            catch (Throwable ex)
            {
                if (Utile.isDebug())
                {
                    Utile.LogWarn(TAG, "chooseAccount, clearDefaultAccountAndReconnect, Throwable: " + ex.toString());
                }
            }
        }

        // The callback is stored before the launch so that the catch below can report onCancel to
        // it.
        mChooseAccountCallback = callback;

        try
        {
            // request code 38: account picker
            mActivity.startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, new String[] { "com.google" }, true, null, null, null, null), 38);
        }
        catch (Throwable ex)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "chooseAccount, Throwable: " + ex.toString());
            }

            // If the picker cannot be started, the callback receives onCancel synchronously,
            // inside this call.
            onChooseCanceled();
        }
    }

    /**
     * Re-arms the silent path by clearing both the block flag and the retry count, so the next
     * onConnected of a silent client runs the sign-in again.
     */
    public void ResetCloseReconnectFlag()
    {
        mCloseReconnectFlag = false;
        mRetryCounter = 0;
    }

    public void signInSilently()
    {
        if (Utile.isDebug())
        {
            Utile.LogDebug(TAG, "signInSilently, isSignOutPending: " + mIsSignOutPending);
        }

        // Already signed in, by either path: the listener is told onSignInSilently and no new
        // client is built.
        if (isSignedIn())
        {
            if (mSignInListener != null)
            {
                mSignInListener.onSignInSilently();
            }

            return;
        }

        // The flags are set before connecting so that onSignInSucceeded reports a silent success;
        // the previous client in mGoogleApiClient is replaced, not reused.
        mIsSignInSilently = true;
        mIsSignedIn = false;
        mGoogleApiClient = createGoogleApiClient();

        mGoogleApiClient.registerConnectionCallbacks(
            new GoogleApiClient.ConnectionCallbacks()
            {
                @Override
                public void onConnectionSuspended(int cause)
                {
                    // A suspension blocks further silent attempts on reconnect, counts one retry
                    // and reports a failure to the listener.
                    mCloseReconnectFlag = true;
                    ++mRetryCounter;

                    if (Utile.isDebug())
                    {
                        Utile.LogWarn(TAG, "signInSilently, onConnectionSuspended, cause: " + cause);
                    }

                    onSignInFailed("signInSilently, onConnectionSuspended, cause: " + cause);
                }

                @Override
                public void onConnected(Bundle bundle)
                {
                    // After a suspension or connection failure, this flag stays set until
                    // ResetCloseReconnectFlag is called, so later automatic reconnects of this
                    // client do not start a new silent sign-in or fall through to the interactive
                    // one.
                    // The reconnect after a sign-in (see onSignInSucceeded) must not sign in again.
                    if(mCloseReconnectFlag || mIsSignedIn)
                    {
                        return;
                    }

                    // The limit check alone never re-enables anything; only
                    // ResetCloseReconnectFlag lowers the counter.
                    if(mRetryCounter >= mRetryMAXCounter)
                    {
                        return;
                    }

                    if (Utile.isDebug())
                    {
                        Utile.LogDebug(TAG, "signInSilently, onConnected");
                    }

                    try
                    {
                        // silentSignIn can finish at once, when the result is already available,
                        // or later; both branches handle the outcome the same way.
                        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);

                        if (opr.isDone())
                        {
                            GoogleSignInResult result = opr.get();

                            if (result != null && result.isSuccess())
                            {
                                handleSignIn(result.getSignInAccount());
                            }
                            else
                            {
                                // A failed silent sign-in falls back to the interactive flow.
                                // signIn builds a new client, clears mIsSignInSilently and
                                // launches the sign-in activity, so a later success is reported
                                // through onSignInSucceeded(email, id, idToken).
                                signIn();
                            }
                        }
                        else
                        {
                            // The pending case delivers its result to this callback after
                            // onConnected has returned.
                            opr.setResultCallback(
                                new ResultCallback<GoogleSignInResult>()
                                {
                                    @Override
                                    public void onResult(GoogleSignInResult result)
                                    {
                                        if (Utile.isDebug())
                                        {
                                            Utile.LogDebug(TAG, "signInSilently, onResult");
                                        }

                                        if (result != null && result.isSuccess())
                                        {
                                            handleSignIn(result.getSignInAccount());
                                        }
                                        else
                                        {
                                            signIn();
                                        }
                                    }
                                }
                            );
                        }
                    }
                    catch (Throwable ex)
                    {
                        if (Utile.isDebug())
                        {
                            Utile.LogError(TAG, "signInSilently, Throwable: " + ex.toString());
                        }

                        // An exception here is reported as a failure, with no fallback to the
                        // interactive flow.
                        onSignInFailed("signInSilently, onConnected, Throwable: " + ex.toString());
                    }
                }
            }
        );

        mGoogleApiClient.registerConnectionFailedListener(
            new GoogleApiClient.OnConnectionFailedListener()
            {
                @Override
                public void onConnectionFailed(ConnectionResult result)
                {
                    // Same bookkeeping as onConnectionSuspended: block reconnect attempts, count a
                    // retry, then report.
                    mCloseReconnectFlag = true;
                    ++mRetryCounter;

                    if (Utile.isDebug())
                    {
                        Utile.LogWarn(TAG, "signInSilently, onConnectionFailed, result: " + result.toString());
                    }

                    if (result != null)
                    {
                        try
                        {
                            // The message is built from the code, the message when it is
                            // non-empty, and the resolution flag, for example "signInSilently,
                            // onConnectionFailed, ErrorCode: 4, hasResolution: true".
                            String errorMsg = "signInSilently, onConnectionFailed, ErrorCode: " + result.getErrorCode();
                            String temp = result.getErrorMessage();

                            if (temp != null && !temp.isEmpty())
                            {
                                errorMsg += ", ErrorMessage: " + temp;
                            }

                            temp = result.hasResolution() ? "true" : "false";
                            errorMsg += ", hasResolution: " + temp;

                            onSignInFailed(errorMsg);
                        }
                        catch (Throwable ex)
                        {
                            if (Utile.isDebug())
                            {
                                Utile.LogError(TAG, "signInSilently, onConnectionFailed, Throwable: " + ex.toString());
                            }

                            onSignInFailed("signInSilently, onConnectionFailed, Throwable: " + ex.toString());
                        }
                    }
                    else
                    {
                        onSignInFailed("signInSilently, onConnectionFailed: result is null");
                    }
                }
            }
        );

        // The callbacks are registered before connecting, so they see the first connection
        // attempt; from here on, the rest of the flow is driven by them.
        mGoogleApiClient.disconnect();
        mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }

    /**
     * Interactive sign-in. Connecting the new client leads to onConnected, which launches the
     * Google sign-in activity; the outcome arrives through onActivityResult.
     */
    public void signIn()
    {
        if (Utile.isDebug())
        {
            Utile.LogDebug(TAG, "signIn, isSignOutPending: " + mIsSignOutPending);
        }

        // The shortcut applies only when the current session came from this interactive path.
        // After a silent success the flow runs again, so the listener receives the email, id and
        // ID token.
        if (isSignedIn() && !mIsSignInSilently)
        {
            // Re-reports the stored email, id and token; onSignInSucceeded may also reconnect the
            // client if the Games API is not connected.
            onSignInSucceeded();
            return;
        }

        // Clearing the silent flag here makes a later onSignInSucceeded report an interactive
        // success, even when the silent path called this method as its fallback.
        mIsSignInSilently = false;
        mIsSignedIn = false;
        mGoogleApiClient = createGoogleApiClient();

        mGoogleApiClient.registerConnectionCallbacks(
            new GoogleApiClient.ConnectionCallbacks()
            {
                @Override
                public void onConnectionSuspended(int cause)
                {
                    if (Utile.isDebug())
                    {
                        Utile.LogWarn(TAG, "signIn, onConnectionSuspended, cause: " + cause);
                    }

                    // Unlike the silent path, this client keeps no retry or block state, so each
                    // reconnect after a suspension launches the sign-in intent again unless
                    // already signed in.
                    onSignInFailed("signIn, onConnectionSuspended, cause: " + cause);
                }

                @Override
                public void onConnected(Bundle bundle)
                {
                    // onSignInSucceeded reconnects the client when the Games API is not connected,
                    // which fires onConnected again; this guard stops that reconnect from opening
                    // a second sign-in activity.
                    if (mIsSignedIn)
                    {
                        return;
                    }

                    if (Utile.isDebug())
                    {
                        Utile.LogDebug(TAG, "signIn, onConnected");
                    }

                    try
                    {
                        Intent intent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                        // The host Activity must pass the result to onActivityResult, or the
                        // attempt never completes.
                        mActivity.startActivityForResult(intent, RC_SIGN_IN);
                    }
                    catch (Throwable ex)
                    {
                        if (Utile.isDebug())
                        {
                            Utile.LogError(TAG, "signIn, startActivityForResult, Throwable: " + ex.toString());
                        }

                        onSignInFailed("signIn, onConnected, Throwable: " + ex.toString());
                    }
                }
            }
        );

        mGoogleApiClient.registerConnectionFailedListener(
            new GoogleApiClient.OnConnectionFailedListener()
            {
                @Override
                public void onConnectionFailed(ConnectionResult result)
                {
                    if (Utile.isDebug())
                    {
                        Utile.LogWarn(TAG, "signIn, onConnectionFailed, result: " + result.toString());
                    }

                    if (result != null)
                    {
                        try
                        {
                            String errorMsg = "signIn, onConnectionFailed, ErrorCode: " + result.getErrorCode();
                            String temp = result.getErrorMessage();

                            if (temp != null && !temp.isEmpty())
                            {
                                errorMsg += ", ErrorMessage: " + temp;
                            }

                            temp = result.hasResolution() ? "true" : "false";
                            errorMsg += ", hasResolution: " + temp;

                            onSignInFailed(errorMsg);
                        }
                        catch (Throwable ex)
                        {
                            if (Utile.isDebug())
                            {
                                Utile.LogError(TAG, "signIn, onConnectionFailed, Throwable: " + ex.toString());
                            }

                            onSignInFailed("signIn, onConnectionFailed, Throwable: " + ex.toString());
                        }
                    }
                    else
                    {
                        onSignInFailed("signIn, onConnectionFailed: result is null");
                    }
                }
            }
        );

        mGoogleApiClient.disconnect();
        mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }

    public void signOut()
    {
        // Signs out without asking to be notified of the outcome.
        signOut(null);
    }

    public void signOut(OnCompletedCallback callback)
    {
        if (Utile.isDebug())
        {
            Utile.LogDebug(TAG, "signOut, isSignOutPending: " + mIsSignOutPending);
        }

        // The callback is stored before any branch so that each branch notifies it exactly once
        // and then clears it.
        mOnSignOutCompletedCallback = callback;

        // With nothing signed in, no request is made and the callback receives false.
        if (!isSignedIn())
        {
            if (Utile.isDebug())
            {
                Utile.LogDebug(TAG, "signOut, isSignedIn: false");
            }

            if (mOnSignOutCompletedCallback != null)
            {
                mOnSignOutCompletedCallback.onNofity(false);
                mOnSignOutCompletedCallback = null;
            }

            return;
        }

        mIsSignOutPending = true;

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
        {
            try
            {
                // The sign-out result handler clears the default account and disconnects, then
                // reports true whatever the returned status says.
                Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>()
                    {
                        @Override
                        public void onResult(Status status)
                        {
                            if (Utile.isDebug())
                            {
                                Utile.LogDebug(TAG, "signOut, onResult, status: " + status.toString());
                            }

                            try
                            {
                                mGoogleApiClient.clearDefaultAccountAndReconnect();
                            }
                            catch (Throwable ex)
                            {
                                if (Utile.isDebug())
                                {
                                    Utile.LogWarn(TAG, "signOut, clearDefaultAccountAndReconnect, Throwable: " + ex.toString());
                                }
                            }
                            finally
                            {
                                // The finally block runs even when clearing the default account
                                // throws, so the client is always disconnected and local state
                                // cleared before the callback fires.
                                mGoogleApiClient.disconnect();
                                mIsSignOutPending = false;
                                mIsSignedIn = false;

                                if (mOnSignOutCompletedCallback != null)
                                {
                                    mOnSignOutCompletedCallback.onNofity(true);
                                    mOnSignOutCompletedCallback = null;
                                }

                                if (Utile.isDebug())
                                {
                                    Utile.LogDebug(TAG, "signOut, onResult, completed");
                                }
                            }
                        }
                    }
                );
            }
            catch (Throwable ex)
            {
                if (Utile.isDebug())
                {
                    Utile.LogError(TAG, "signOut, Throwable: " + ex.toString());
                }

                // The sign-out request could not be issued. Local state is still cleared, but the
                // callback receives false.
                mIsSignOutPending = false;
                mIsSignedIn = false;

                if (mOnSignOutCompletedCallback != null)
                {
                    mOnSignOutCompletedCallback.onNofity(false);
                    mOnSignOutCompletedCallback = null;
                }

                if (Utile.isDebug())
                {
                    Utile.LogDebug(TAG, "signOut, completed");
                }
            }
        }
        else
        {
            // The client is not connected, so no sign-out request is sent; only local state is
            // cleared, and this still counts as success.
            mIsSignOutPending = false;
            mIsSignedIn = false;

            if (mOnSignOutCompletedCallback != null)
            {
                mOnSignOutCompletedCallback.onNofity(true);
                mOnSignOutCompletedCallback = null;
            }

            if (Utile.isDebug())
            {
                Utile.LogDebug(TAG, "signOut, completed");
            }
        }
    }

    public void revokeAccess()
    {
        revokeAccess(null);
    }

    /**
     * Ends the session locally and reports true at once, before the revoke request is sent; the
     * request's outcome is only logged and does not reach the callback.
     */
    public void revokeAccess(OnCompletedCallback callback)
    {
        mOnRevokeAccessCompletedCallback = callback;

        if (!isSignedIn())
        {
            if (Utile.isDebug())
            {
                Utile.LogDebug(TAG, "revokeAccess, isSignedIn: false");
            }

            if (mOnRevokeAccessCompletedCallback != null)
            {
                mOnRevokeAccessCompletedCallback.onNofity(false);
                mOnRevokeAccessCompletedCallback = null;
            }

            return;
        }

        mIsSignedIn = false;

        if (mOnRevokeAccessCompletedCallback != null)
        {
            mOnRevokeAccessCompletedCallback.onNofity(true);
            mOnRevokeAccessCompletedCallback = null;
        }

        try
        {
            // mGoogleApiClient is non-null here because isSignedIn returned true above.
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>()
                {
                    @Override
                    public void onResult(Status status)
                    {
                        if (Utile.isDebug())
                        {
                            Utile.LogDebug(TAG, "revokeAccess, onResult, status: " + status.toString());
                        }
                    }
                }
            );
        }
        catch (Throwable ex)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "revokeAccess, Throwable: " + ex.toString());
            }
        }
    }

    /**
     * Both conditions are needed: a client exists as soon as any sign-in starts, while mIsSignedIn
     * stays false until that attempt succeeds.
     */
    public boolean isSignedIn()
    {
        if (mGoogleApiClient == null)
        {
            return false;
        }

        if (!mIsSignedIn)
        {
            return false;
        }

        return true;
    }

    /**
     * The host Activity must forward its results here. Only request code 38 (the picker) and
     * RC_SIGN_IN are handled, and other codes are ignored.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent data)
    {
        if (Utile.isDebug())
        {
            Utile.LogDebug(TAG, "onActivityResult, requestCode: " + requestCode + ", responseCode: " + responseCode + ", data: " + data);
        }

        if (requestCode == 38)
        {
            // Only RESULT_OK with extras counts as a choice; a cancel or missing data reaches the
            // callback as onCancel.
            if (responseCode == Activity.RESULT_OK && data != null && data.getExtras() != null)
            {
                String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);

                if (accountName != null)
                {
                    if (Utile.isDebug())
                    {
                        Utile.LogDebug("onActivityResult, requestCode: REQUEST_GOOGLEPLAY_ACCOUNT_PICKER, accountName: " + accountName);
                    }
                }
                else
                {
                    if (Utile.isDebug())
                    {
                        Utile.LogError("onActivityResult, requestCode: REQUEST_GOOGLEPLAY_ACCOUNT_PICKER, accountName: null");
                    }

                    // A missing account name is passed on as an empty string, so onChoose never
                    // receives null.
                    accountName = "";
                }

                onChooseAccount(accountName);
            }
            else
            {
                onChooseCanceled();
            }
        }
        else if (requestCode == RC_SIGN_IN)
        {
            // A null result or an unsuccessful one becomes a failure. The message has the form
            // "status: <code>, statusMessage: <message>", or stays "Unkhown Error" when there is
            // no status to read.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result != null && result.isSuccess())
            {
                handleSignIn(result.getSignInAccount());
            }
            else
            {
                String errorMsg = "Unkhown Error";

                if (result != null)
                {
                    Status status = result.getStatus();

                    if (status != null)
                    {
                        errorMsg =  "status: " + status.getStatusCode() + ", statusMessage: " + status.getStatusMessage();
                    }
                }

                onSignInFailed(errorMsg);
            }
        }
    }

    /**
     * Builds a new, unconnected client on every call. Each sign-in path replaces mGoogleApiClient
     * with it and then registers its own callbacks before connecting.
     */
    private GoogleApiClient createGoogleApiClient()
    {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestId().requestIdToken(mClientId).requestScopes(Games.SCOPE_GAMES).build();
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity);
        builder.addApi(Auth.GOOGLE_SIGN_IN_API, options);
        builder.addApi(Games.API);
        builder.addScope(Games.SCOPE_GAMES);

        try
        {
            // Play services popups are anchored to the Activity's content view at top centre; if
            // that view cannot be obtained, the error is logged and the client is built without
            // it.
            builder.setViewForPopups(mActivity.getWindow().getDecorView().findViewById(android.R.id.content));
            builder.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }
        catch (Throwable ex)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "createGoogleApiClient, Throwable: " + ex.toString());
            }
        }

        if (Utile.isDebug())
        {
            Utile.LogDebug(TAG, "createGoogleApiClient, builder: " + builder.toString());
        }

        return builder.build();
    }

    /**
     * Delivers one choice and clears the callback, so later picker results with no new
     * chooseAccount call reach nobody.
     */
    private void onChooseAccount(String accountName)
    {
        if (mChooseAccountCallback != null)
        {
            mChooseAccountCallback.onChoose(accountName);
            mChooseAccountCallback = null;
        }
    }

    private void onChooseCanceled()
    {
        if (mChooseAccountCallback != null)
        {
            mChooseAccountCallback.onCancel();
            mChooseAccountCallback = null;
        }
    }

    /**
     * A null account throws NullPointerException on the first getter; it is caught and reported
     * through onSignInFailed with the exception text.
     */
    private void handleSignIn(GoogleSignInAccount account)
    {
        try
        {
            mEmail = account.getEmail();

            if (mEmail == null)
            {
                mEmail = "";
            }

            mId = account.getId();

            if (mId == null)
            {
                mId = "";
            }

            mIdToken = account.getIdToken();

            if (mIdToken == null)
            {
                mIdToken = "";
            }

            if (Utile.isDebug())
            {
                // Only the token's length is logged, not the token itself.
                Utile.LogDebug(TAG, "handleSignIn, email: " + mEmail + ", id: " + mId + ", idToken length: " + mIdToken.length());
            }

            onSignInSucceeded();
        }
        catch (Throwable ex)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "handleSignIn, Throwable: " + ex.toString());
            }

            onSignInFailed(ex.toString());
        }
    }

    /**
     * Marks the session signed in, informs the listener and, when the Games API did not connect,
     * reconnects the client so it can be retried. The onConnected guards on mIsSignedIn stop that
     * reconnect from starting a new sign-in.
     */
    private void onSignInSucceeded()
    {
        boolean hasConnectedGames = false;

        try
        {
            // If this check throws, it is treated as Games not connected, which triggers the
            // reconnect below.
            hasConnectedGames = mGoogleApiClient.hasConnectedApi(Games.API);
        }
        catch (Throwable ex)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "onSignInSucceeded, Throwable: " + ex.toString());
            }
        }

        if (Utile.isDebug())
        {
            Utile.LogDebug(TAG, "onSignInSucceeded, isSignInSilently: " + mIsSignInSilently + ", hasConnectedGames: " + hasConnectedGames);
        }

        // Set before the listener runs, so a listener that calls isSignedIn already sees true.
        mIsSignedIn = true;

        if (mSignInListener != null)
        {
            if (mIsSignInSilently)
            {
                mSignInListener.onSignInSilently();
            }
            else
            {
                mSignInListener.onSignInSucceeded(mEmail, mId, mIdToken);
            }
        }

        if (!hasConnectedGames)
        {
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
        }
    }

    /**
     * Every failure path converges here: mIsSignedIn is cleared and the listener receives the
     * message, with null replaced by "Unkhown Error".
     */
    private void onSignInFailed(String errorMsg)
    {
        if (errorMsg == null)
        {
            errorMsg = "Unkhown Error";
        }

        if (Utile.isDebug())
        {
            Utile.LogDebug(TAG, "onSignInFailed, errorMsg: " + errorMsg);
        }

        mIsSignedIn = false;

        if (mSignInListener != null)
        {
            mSignInListener.onSignInFailed(errorMsg);
        }
    }

    /**
     * Always returns kTokenTypeOAuth2, the only token type this helper reports.
     */
    public String getTokenType()
    {
        return kTokenTypeOAuth2;
    }
}
