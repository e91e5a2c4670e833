/*
 * Wraps the YouTube Data API for an Android host as one shared instance. A GoogleApiClient sign-in
 * connection and a GoogleAccountCredential supply the account. Each public request method stores
 * its callback in a per-kind field, packs its arguments into strings and starts an AsyncTask,
 * whose doInBackground builds a YouTube client and calls YouTubeApi. Results return through
 * private handlers that fire the stored callback and then clear it, so a second request of the
 * same kind before the first finishes replaces the first's callback. Live broadcasts move from
 * create to start to end: the current one is held in mCurrentLiveEventData and mCurrentLiveState,
 * and mirrored into default SharedPreferences under account-prefixed keys so an unended broadcast
 * can be restored. Account picking and authorization prompts use startActivityForResult on the
 * context, whose results the host must forward to onActivityResult.
 */
package com.privotix.unityplugin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.google.api.services.youtube.model.Video;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as both connection listeners in createGoogleApiClient, so onConnected and
 * onConnectionFailed below decide what the connect callback reports and whether account data is
 * loaded.
 */
public class ShareYouTube implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Serves as the fallback broadcast title, and onFirstFetchLiveEvents adopts a fetched
     * broadcast whose title contains this text, so changing it changes which existing broadcasts
     * are picked up.
     */
    public final static String DEFAULT_TITLE = "Mobile Legends: Bang Bang";
    public final static String DEFAULT_DESCRIPTION = "Mobile Legends: Bang Bang";
    /**
     * Progress dialog messages: the loading text appears in the fetch, subscription and video
     * tasks only when mShowProgressBar is set, while the creating and living texts are shown
     * unconditionally by CreateLiveEventTask and StartEventTask.
     */
    private final static String EVENT_LOADING = "YouTube Loading...";
    private final static String EVENT_CREATING = "YouTube Creating...";
    private final static String EVENT_LIVING = "YouTube Living...";
    private final static String EVENT_ENDING = "YouTube Ending...";
    /**
     * The only status values getLiveEvents forwards; any other value, null or empty, is replaced
     * by EVENT_STATUS_UPCOMING.
     */
    public final static String EVENT_STATUS_UPCOMING = "upcoming";
    public final static String EVENT_STATUS_LIVE = "live";
    public final static String EVENT_STATUS_COMPLETE = "complete";
    /**
     * Key suffixes for the persisted unended broadcast; each full key is the chosen account name,
     * an underscore and the suffix, e.g. account "user1" gives "user1_UNENDED_LIVEID", so every
     * account keeps its own saved broadcast.
     */
    private static final String UNENDED_LIVEID = "UNENDED_LIVEID";
    private static final String UNENDED_LIVETITLE = "UNENDED_LIVETITLE";
    private static final String UNENDED_LIVETHUMBURI = "UNENDED_LIVETHUMBURI";
    private static final String UNENDED_LIVEINGESTIONADDRESS = "UNENDED_LIVEINGESTIONADDRESS";
    private static final String UNENDED_LIVESTATE = "UNENDED_LIVESTATE";
    /**
     * Values of mCurrentLiveState, also persisted under UNENDED_LIVESTATE: UPCOMING after a
     * create, LIVE after a matching start, INVALID after any end result.
     */
    public final static int STATE_INVALID = 0;
    public final static int STATE_UPCOMING = 1;
    public final static int STATE_LIVE = 2;

    static final String TAG = "ShareYouTube";
    /**
     * Static, so it applies to the single instance and can be set before getShareYouTube; besides
     * logging it also decides whether the Play Services error dialog and the connection failure
     * toast are shown.
     */
    private static boolean mDebug = false;
    /**
     * Gates only the optional progress dialogs; tasks that check it leave progressDialog null when
     * it is off, which is why their onPostExecute null-checks before dismissing.
     */
    private static boolean mShowProgressBar = false;

    /**
     * Static setter so debug output can be switched on before the shared instance exists.
     */
    public static void SetDebug(boolean debug) {
        ShareYouTube.mDebug = debug;
    }
    private Context mContext;
    private String mAccountKey;
    private String mAppName = DEFAULT_TITLE;
    /**
     * One-shot flag consumed by loadData; it must be armed with setNeedLoadLiveEventsData before
     * the account is picked or the connection completes, or no initial broadcast fetch happens.
     */
    private boolean mNeedLoadLiveEventsData = false;

    /**
     * Built once in the constructor; its selected account is set from the picker result or
     * setCredentialAccountName, and tasks that act as the user pass it to YouTube.Builder as the
     * request initializer.
     */
    private GoogleAccountCredential credential;
    /**
     * Shared by every YouTube client the tasks build; each task creates a fresh client but reuses
     * this transport and the JSON factory below.
     */
    private final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    private final JsonFactory jsonFactory = new GsonFactory();

    /**
     * Set by the account picker result or copied from the credential in onConnected; getLiveEvents
     * and createLiveEvent do nothing while it is null, and it prefixes every SharedPreferences
     * key.
     */
    private String mChosenAccountName;
    /**
     * One callback slot per request kind; each is fired at most once by its result handler and
     * then set to null, so overlapping calls of the same kind share one slot.
     */
    private OnConnectCallback mOnConnectCallback;
    private OnChooseAccountCallback mOnChooseAccountCallback;
    private OnGetLiveEventsCallback mOnGetLiveEventsCallback;
    private OnCreateLiveEventCallback mOnCreateLiveEventCallback;
    private OnStartCurrentLiveEventCallback mOnStartCurrentLiveEventCallback;
    private OnEndEventCallback mOnEndEventCallback;
    private OnGetAudiencesCallback mOnGetAudiencesCallback;
    private OnAddSubscriptionCallback mOnAddSubscriptionCallback;
    private OnGetSubscriptionCallback mOnGetSubscriptionCallback;
    private OnDeleteSubscriptionCallback mOnDeleteSubscriptionCallback;
    private OnGetVideoCallback mOnGetVideoCallback;
    private OnSearchVideoCallback mOnSearchVideoCallback;
    private GoogleApiClient mGoogleApiClient;

    /**
     * mFirstFetch and mFirstFetchedEvents record the first non-null broadcast list fetched after a
     * reset; onCreateLiveEvents compares against this baseline to find the newly created
     * broadcast, and loadData and onEndEvent clear both.
     */
    private boolean mFirstFetch = false;
    private List<EventData> mFirstFetchedEvents;
    /**
     * The broadcast that start, end and audience requests act on; null means none is known, in
     * which case those methods skip their request.
     */
    private EventData mCurrentLiveEventData = null;
    private int mCurrentLiveState = STATE_INVALID;


    /**
     * Only the first call constructs the instance, so later calls ignore their context, key and
     * name arguments; use setAppName to change the name afterwards.
     */
    private static ShareYouTube mShareYouTube;
    public static ShareYouTube getShareYouTube(Context context, String accountKey, String appName) {
        if (mShareYouTube == null) {
            mShareYouTube = new ShareYouTube(context, accountKey, appName);
        }
        return mShareYouTube;
    }

    /**
     * Stores the context before createGoogleApiClient runs, since that builder reads mContext; an
     * appName of null keeps the default title.
     */
    private ShareYouTube(Context context, String accountKey, String appName) {
        if (mGoogleApiClient != null) {
            return;
        }

        mContext = context;
        mAccountKey = accountKey;
        if (appName != null) {
            mAppName = appName;
        }

        if (mDebug) {
            Log.i(TAG, "ShareYouTube" + ", accountKey: " + mAccountKey + ", appName: " + mAppName);
        }

        // Creating the client does not connect it; connection starts only in connect(), whose
        // result arrives in onConnected or onConnectionFailed.
        mGoogleApiClient = createGoogleApiClient();

        // The OAuth credential is scoped to YouTubeApi.SCOPES and retries transient failures with
        // exponential backoff; it has no account until one is selected.
        credential = GoogleAccountCredential.usingOAuth2(mContext, Arrays.asList(YouTubeApi.SCOPES));
        credential.setBackOff(new ExponentialBackOff());
    }

    /**
     * Null is ignored so the current name stays; the new name is used by each YouTube client built
     * after this call.
     */
    public void setAppName(String appName) {
        if (appName != null) {
            mAppName = appName;
        }
    }

    /**
     * Arms or disarms the one-shot fetch in loadData, which runs after an account is picked or
     * after onConnected when no connect callback is waiting.
     */
    public void setNeedLoadLiveEventsData(boolean needLoad) {
        mNeedLoadLiveEventsData = needLoad;
    }

    /**
     * Reuses the stored callback, which is null after a previous connect result fired, in which
     * case onConnected falls through to loadData instead.
     */
    public void connect() {
        connect(mOnConnectCallback);
    }

    /**
     * Optional sign-in mode lets the connection complete without forcing the sign-in UI; the
     * stored callback is answered by onConnected or onConnectionFailed.
     */
    public void connect(OnConnectCallback connectCallback) {
        if (mDebug) {
            Log.i(TAG, "connect...");
        }

        mOnConnectCallback = connectCallback;

        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
        }
    }

    /**
     * Disconnects only a connected client, so calling it twice or before connect is harmless.
     */
    public void disconnect() {
        if (mDebug) {
            Log.i(TAG, "disconnect...");
        }
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Reports false when no client exists rather than throwing.
     */
    public boolean isConnected() {
        if (mGoogleApiClient != null) {
            return mGoogleApiClient.isConnected();
        }

        return false;
    }

    /**
     * The host Activity must forward its results here; the request codes match those passed to
     * startActivityForResult, the Play Services error dialog and the connection resolution in this
     * class.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mDebug) {
            Log.i(TAG, "onActivityResult" + ", requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
        }

        switch (requestCode) {
            // A successful Play Services fix leads to the account picker if the credential has no
            // account yet; a failed one re-checks availability, which may show the error dialog
            // again.
            case 30: // REQUEST_GOOGLE_PLAY_SERVICES
                if (mDebug) {
                    Log.i(TAG, "onActivityResult, requestCode: REQUEST_GOOGLE_PLAY_SERVICES");
                }
                if (resultCode == Activity.RESULT_OK) {
                    haveGooglePlayServices();
                } else {
                    checkGooglePlayServicesAvailable();
                }
                break;

            // Only a refused or cancelled authorization is handled, by reopening the account
            // picker; an accepted one does nothing here, so the request that triggered it is not
            // retried automatically.
            case 33: // REQUEST_AUTHORIZATION
                if (resultCode != Activity.RESULT_OK) {
                    if (mDebug) {
                        Log.i(TAG, "onActivityResult, requestCode: REQUEST_AUTHORIZATION");
                    }
                    chooseAccount();
                }
                break;

            // A picked account is set on both mChosenAccountName and the credential before
            // loadData runs, because the fetch it may start needs both; the choose callback then
            // fires once and is cleared.
            case 32: // REQUEST_ACCOUNT_PICKER
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        if (mDebug) {
                            Log.i(TAG, "onActivityResult, requestCode: REQUEST_ACCOUNT_PICKER"
                                    + ", accountName: " + accountName);
                        }
                        mChosenAccountName = accountName;

                        if (credential != null) {
                            credential.setSelectedAccountName(mChosenAccountName);
                        }

                        loadData();

                        if (mOnChooseAccountCallback != null) {
                            mOnChooseAccountCallback.onChoose(mChosenAccountName != null?mChosenAccountName:"");
                            mOnChooseAccountCallback = null;
                        }
                    } else {
                        if (mDebug) {
                            Log.e(TAG, "onActivityResult, requestCode: REQUEST_ACCOUNT_PICKER"
                                    + ", accountName: " + null);
                        }
                    }
                }
                break;

            // Ends the streamer's broadcast when the streamer returns OK; a cancelled or data-less
            // result leaves everything as it is.
            case 34: // REQUEST_STREAMER
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    String broadcastId = data.getStringExtra("broadcastId");
                    if (mDebug) {
                        Log.i(TAG, "onActivityResult, requestCode: REQUEST_STREAMER"
                                + ", broadcastId: " + broadcastId);
                    }
                    if (broadcastId != null) {
                        // Matching id: only the current broadcast is ended. Different id, e.g.
                        // current "A" and returned "B": endCurrentLiveEvent ends "A" and
                        // endLiveEvent then starts a second task ending "B", both with null
                        // callbacks.
                        if (mCurrentLiveEventData != null && mCurrentLiveEventData.getId().contentEquals(broadcastId)) {
                            endCurrentLiveEvent(null);
                        } else {
                            endCurrentLiveEvent(null);
                            endLiveEvent(broadcastId, null);
                        }
                    } else {
                        // Without a returned id only the current broadcast, if any, is ended.
                        endCurrentLiveEvent(null);
                    }
                }
                break;

        }
    }

    /**
     * Reuses the stored callback, which is null once a previous choice was reported.
     */
    public void chooseAccount() {
        chooseAccount(mOnChooseAccountCallback);
    }

    /**
     * Reports "" at once when no credential exists; otherwise the callback waits for the picker
     * result in onActivityResult or for onConnected, whichever calls it first.
     */
    public void chooseAccount(OnChooseAccountCallback callback) {
        if (mDebug) {
            Log.i(TAG, "chooseAccount...");
        }

        mOnChooseAccountCallback = callback;

        if (credential == null) {
            if (mOnChooseAccountCallback != null) {
                mOnChooseAccountCallback.onChoose("");
                mOnChooseAccountCallback = null;
            }
            return;
        }

        // Request code 32 routes the picker result to the account branch of onActivityResult.
        startActivityForResult(credential.newChooseAccountIntent(), 32);
    }

    /**
     * Returns "" instead of null so callers need no null check.
     */
    public String getAccountName() {
        if (mChosenAccountName != null) {
            return mChosenAccountName;
        } else {
            return "";
        }
    }

    /**
     * Changes only the credential; mChosenAccountName stays as it was, so getLiveEvents and
     * createLiveEvent still need it set by the picker or onConnected.
     */
    public void setCredentialAccountName(String accountName) {
        if (credential != null) {
            credential.setSelectedAccountName(accountName);
        }
    }

    /**
     * Returns "" only when no credential exists; otherwise it returns the credential's selected
     * name, which can be null before any account is chosen.
     */
    public String getCredentialAccountName() {
        if (credential != null) {
            return credential.getSelectedAccountName();
        }

        return "";
    }

    /**
     * Uses the stored callback, which is null once an earlier fetch reported its result.
     */
    public void getLiveEvents(boolean broadcastsMine, String broadcastsStatus, long maxResults) {
        getLiveEvents(broadcastsMine, broadcastsStatus, maxResults,mOnGetLiveEventsCallback);
    }

    /**
     * Returns silently, without calling the callback, unless both mChosenAccountName and the
     * credential's account are set.
     */
    public void getLiveEvents(boolean broadcastsMine, String broadcastsStatus, long maxResults, OnGetLiveEventsCallback callback) {
        if (mChosenAccountName == null) {
            return;
        }

        if (credential == null) {
            return;
        }

        if (credential.getSelectedAccountName() == null) {
            return;
        }

        if (mDebug) {
            Log.i(TAG, "getLiveEvents"
                    + ", isMine: " + broadcastsMine
                    + ", status: " + broadcastsStatus
                    + ", maxResults: " + maxResults);
        }

        // Arguments become strings because the task takes String parameters; the defaults here
        // apply only to the status, since the two conversions below replace the first and third.
        String mineParam = "true";
        String statusParam = EVENT_STATUS_UPCOMING;
        String maxResultsParam = "50";

        try {
            mineParam = String.valueOf(broadcastsMine);
            maxResultsParam = String.valueOf(maxResults);
        } catch (Throwable tr) {
            if (mDebug) {
                Log.i(TAG, "getLiveEvents, parse params failed, " + tr.toString());
            }
        }

        // Only the three known statuses pass; e.g. "live" is kept, while "active", "" or null
        // leaves "upcoming".
        if (broadcastsStatus != null && !broadcastsStatus.isEmpty()) {
            if (broadcastsStatus.contentEquals(EVENT_STATUS_UPCOMING)
            || broadcastsStatus.contentEquals(EVENT_STATUS_LIVE)
            || broadcastsStatus.contentEquals(EVENT_STATUS_COMPLETE)) {
                statusParam = broadcastsStatus;
            }
        }

        // A fresh single-thread executor per call runs this task on its own thread instead of the
        // AsyncTask serial queue, so several requests can be in flight at once.
        mOnGetLiveEventsCallback = callback;
        new GetLiveEventsTask().executeOnExecutor(Executors.newSingleThreadExecutor(), mineParam, statusParam, maxResultsParam);
    }

    /**
     * Uses the stored create callback, which is null once a previous create reported.
     */
    public void createLiveEvent(String title, String description, Map<String, Object> parameters) {
        createLiveEvent(title, description, parameters, mOnCreateLiveEventCallback);
    }

    /**
     * Needs a chosen account; without one it returns without calling back.
     */
    public void createLiveEvent(String title, String description, Map<String, Object> parameters, OnCreateLiveEventCallback callback) {
        if (mChosenAccountName == null) {
            return;
        }

        mOnCreateLiveEventCallback = callback;
        // When SharedPreferences hold an unended broadcast with an ingestion address for this
        // account, it is restored as current and success is reported without creating a new
        // broadcast.
        if (checkCurrentLiveEvent()) {
            if (mCurrentLiveEventData != null && mDebug) {
                Log.i(TAG, "createLiveEvent" + ", checkCurrentLiveEvent"
                        + ", state: " + mCurrentLiveState
                        + ", id: " + mCurrentLiveEventData.getId()
                        + ", title: " + mCurrentLiveEventData.getTitle()
                        + ", ingestionAddress: " + mCurrentLiveEventData.getIngestionAddress());
            }

            if (mOnCreateLiveEventCallback != null) {
                mOnCreateLiveEventCallback.onCreate(true, "");
                mOnCreateLiveEventCallback = null;
            }

            return;
        }

        // Null title, description or parameters fall back to the defaults; an empty string is
        // passed through unchanged.
        if (title == null) {
            title = DEFAULT_TITLE;
        }
        if (description == null) {
            description = DEFAULT_DESCRIPTION;
        }

        if (parameters == null) {
            parameters = YouTubeApi.getDefaultParameters();
        }

        // The map travels to the task as JSON text because AsyncTask parameters here are Strings;
        // the task converts it back with Utils.jsonToMap.
        JSONObject jsonObject = new JSONObject(parameters);
        String parametersString = jsonObject.toString();

        if (mDebug) {
            Log.i(TAG, "createLiveEvent"
                    + ", title: " + title
                    + ", description: " + description
                    + ", parameters: " + parametersString);
        }

        new CreateLiveEventTask().executeOnExecutor(Executors.newSingleThreadExecutor(), title, description, parametersString);
    }

    /**
     * Does nothing, and never calls the callback, when no current broadcast is known; the start
     * result is handled in onStartEvent.
     */
    public void startCurrentLiveEvent(OnStartCurrentLiveEventCallback callback) {
        if (mCurrentLiveEventData != null) {
            if (mDebug) {
                Log.i(TAG, "startCurrentLiveEvent"
                        + ", state: " + mCurrentLiveState
                        + ", id: " + mCurrentLiveEventData.getId()
                        + ", title: " + mCurrentLiveEventData.getTitle());
            }

            mOnStartCurrentLiveEventCallback = callback;

            String broadcastId = mCurrentLiveEventData.getId();
            // Plain execute uses the AsyncTask default executor, unlike the other requests, which
            // each get their own single-thread executor.
            new StartEventTask().execute(broadcastId);
        }
    }

    /**
     * Clears the saved unended broadcast for the account first, even when no current broadcast is
     * held, so a later createLiveEvent will not restore it.
     */
    public void endCurrentLiveEvent(OnEndEventCallback callback) {
        if (mContext != null && mChosenAccountName != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            preferences.edit()
                    .remove(mChosenAccountName+"_"+UNENDED_LIVEID)
                    .remove(mChosenAccountName+"_"+UNENDED_LIVETITLE)
                    .remove(mChosenAccountName+"_"+UNENDED_LIVETHUMBURI)
                    .remove(mChosenAccountName+"_"+UNENDED_LIVEINGESTIONADDRESS)
                    .remove(mChosenAccountName+"_"+UNENDED_LIVESTATE)
                    .apply();
        }

        // The end request and callback happen only with a current broadcast; without one the
        // callback is never called.
        if (mCurrentLiveEventData != null) {
            String broadcastId = mCurrentLiveEventData.getId();
            if (mDebug) {
                Log.i(TAG, "endCurrentLiveEvent"
                        + ", id: " + broadcastId
                        + ", title: " + mCurrentLiveEventData.getTitle());
            }

            endLiveEvent(broadcastId, callback);
        }
    }

    public EventData getCurrentLiveEventData() {
        return  mCurrentLiveEventData;
    }

    /**
     * One of the STATE_ constants; INVALID when no broadcast is current.
     */
    public int getCurrentLiveState() {
        return  mCurrentLiveState;
    }

    /**
     * Uses the stored audience callback, which is null once a previous count was delivered.
     */
    public void getAudiences() {
        getAudiences(mOnGetAudiencesCallback);
    }

    /**
     * Without a current broadcast it reports 0 immediately; otherwise the count is fetched by the
     * broadcast's watch URI.
     */
    public void getAudiences(OnGetAudiencesCallback callback) {
        mOnGetAudiencesCallback = callback;
        if (mCurrentLiveEventData == null) {
            if (mOnGetAudiencesCallback != null) {
                mOnGetAudiencesCallback.onGetAudiences(0);
                mOnGetAudiencesCallback = null;
            }
            return;
        }

        String watchUri = mCurrentLiveEventData.getWatchUri();
        if (mDebug) {
            Log.i(TAG, "getAudiences"
                    + ", watchUri: " + watchUri);
        }

        new GetAudiencesEventTask().executeOnExecutor(Executors.newSingleThreadExecutor(), watchUri);
    }

    /**
     * Has no callback; errors from building the request, including the JSON conversion, are caught
     * and only logged in debug mode.
     */
    public void updateVideo(String videoId, Map<String, Object> parameters) {
        try {
            if (parameters == null) {
                parameters = YouTubeApi.getDefaultParameters();
            }

            JSONObject jsonObject = new JSONObject(parameters);
            String parametersString = jsonObject.toString();
            if (mDebug) {
                Log.i(TAG, "updateVideo"
                        + ", videoId: " + videoId
                        + ", parameters: " + parametersString);
            }

            // The video id and JSON-encoded parameters are decoded again inside
            // UpdateVideoEventTask.
            new UpdateVideoEventTask().executeOnExecutor(Executors.newSingleThreadExecutor(), videoId, parametersString);
        } catch (Throwable tr) {
            if (mDebug) {
                Log.i(TAG, "updateVideo: " + tr.toString());
            }
        }
    }

    /**
     * Persists and marks LIVE only when the started id equals the current broadcast's id; the
     * stored start callback is still fired with the given success and error when the ids differ.
     */
    private void onStartEvent(String broadcastId, boolean success, String error) {
        if (mDebug) {
            Log.i(TAG, "onStartEvent"
                    + ", id: " + broadcastId
                    + ", success: " + success
                    + ", error: " + error);
        }

        // A null id returns before the callback fires, leaving it stored.
        if (broadcastId == null) { return; }

        if (success && mCurrentLiveEventData != null) {
            if (mCurrentLiveEventData.getId().contentEquals(broadcastId)) {
                saveLiveEventData(mCurrentLiveEventData, STATE_LIVE);
                mCurrentLiveState = STATE_LIVE;
            } else if (mDebug) {
                Log.e(TAG, "onStartEvent"
                        + ", id: " + broadcastId
                        + " not match to the current id: " + mCurrentLiveEventData.getId()
                        + ", state: " + mCurrentLiveState);
            }
        }

        if (mOnStartCurrentLiveEventCallback != null) {
            mOnStartCurrentLiveEventCallback.onStart(success, error);
            mOnStartCurrentLiveEventCallback = null;
        }
    }

    /**
     * Rebuilds the current broadcast from SharedPreferences, and returns true, only when both the
     * saved id and a non-empty ingestion address exist for this account; otherwise nothing changes
     * and it returns false.
     */
    private boolean checkCurrentLiveEvent() {
        if (mContext != null && mChosenAccountName != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            String broadcastId = preferences.getString(mChosenAccountName+"_"+UNENDED_LIVEID, null);
            if (broadcastId != null) {
                String ingestionAddress = preferences.getString(mChosenAccountName+"_"+UNENDED_LIVEINGESTIONADDRESS, null);
                if (ingestionAddress != null && !ingestionAddress.isEmpty()) {
                    // The restored LiveBroadcast holds just id, saved title (default title if
                    // missing), the default description and a default thumbnail carrying the saved
                    // URL or "", which is all EventData needs here.
                    LiveBroadcast broadcast = new LiveBroadcast();
                    broadcast.setId(broadcastId);
                    broadcast.setSnippet(new LiveBroadcastSnippet());
                    broadcast.getSnippet().setTitle(preferences.getString(mChosenAccountName+"_"+UNENDED_LIVETITLE, DEFAULT_TITLE));
                    broadcast.getSnippet().setDescription(DEFAULT_DESCRIPTION);
                    broadcast.getSnippet().setThumbnails(new ThumbnailDetails());
                    String thumbUri = preferences.getString(mChosenAccountName+"_"+UNENDED_LIVETHUMBURI, "");
                    Thumbnail thumbnail = new Thumbnail();
                    thumbnail.setUrl(thumbUri);
                    broadcast.getSnippet().getThumbnails().setDefault(thumbnail);

                    mCurrentLiveEventData = new EventData();
                    mCurrentLiveEventData.setEvent(broadcast);
                    mCurrentLiveEventData.setIngestionAddress(ingestionAddress);

                    // A missing saved state counts as upcoming.
                    mCurrentLiveState = preferences.getInt(mChosenAccountName+"_"+UNENDED_LIVESTATE, STATE_UPCOMING);

                    return  true;
                }
            }
        }

        return false;
    }

    /**
     * Writes all five keys in one apply, which commits to memory at once and to disk
     * asynchronously; it does nothing without a context or chosen account.
     */
    private void saveLiveEventData(EventData data, int state) {
        if (data == null) { return; }

        if (mDebug) {
            Log.i(TAG, "saveLiveEventData"
                    + ", state: " + state
                    + ", id: " + data.getId()
                    + ", title: " + data.getTitle()
                    + ", ingestionAddress: " + data.getIngestionAddress());
        }

        if (mContext != null && mChosenAccountName != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            preferences.edit()
                    .putString(mChosenAccountName + "_" + UNENDED_LIVEID, data.getId())
                    .putString(mChosenAccountName + "_" + UNENDED_LIVETITLE, data.getTitle())
                    .putString(mChosenAccountName + "_" + UNENDED_LIVETHUMBURI, data.getThumbUri())
                    .putString(mChosenAccountName + "_" + UNENDED_LIVEINGESTIONADDRESS, data.getIngestionAddress())
                    .putInt(mChosenAccountName + "_" + UNENDED_LIVESTATE, state)
                    .apply();
        }
    }

    /**
     * Replaces any stored end callback, so only the latest end request's callback is fired.
     */
    private void endLiveEvent(String broadcastId, OnEndEventCallback callback) {
        if (broadcastId == null) { return; }

        if (mDebug) {
            Log.i(TAG, "endLiveEvent"
                    + ", broadcastId: " + broadcastId);
        }

        mOnEndEventCallback = callback;
        new EndEventTask().executeOnExecutor(Executors.newSingleThreadExecutor(), broadcastId);
    }

    /**
     * Fires the end callback and then resets the current broadcast, its state and the fetch
     * baseline whether the end succeeded or failed.
     */
    private void onEndEvent(String broadcastId, boolean success, String error) {
        if (mDebug) {
            Log.i(TAG, "onEndEvent"
                    + ", broadcastId: " + broadcastId
                    + ", success: " + success
                    + ", error: " + error);
        }

        if (mOnEndEventCallback != null) {
            mOnEndEventCallback.onEnd(success, error);
            mOnEndEventCallback = null;
        }

        mCurrentLiveEventData = null;
        mCurrentLiveState = STATE_INVALID;
        mFirstFetchedEvents = null;
        mFirstFetch = false;
    }

    /**
     * Uses the stored subscription callback, which is null once a previous result was delivered.
     */
    public void getSubscriptions(String channelId, Map<String, Object> options) {
        getSubscriptions(channelId, options, mOnGetSubscriptionCallback);
    }

    /**
     * The caller's options map is changed in place: "channelId" is added, and an empty or null id
     * adds "msg" and reports failure synchronously with channelId "".
     */
    public void getSubscriptions(String channelId, Map<String, Object> options, OnGetSubscriptionCallback callback) {
        if (options == null) {
            options = new HashMap<>();
        }

        mOnGetSubscriptionCallback = callback;
        if (channelId == null || channelId.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "getSubscriptions"
                        + ", channelId is null or empty");
            }
            options.put("msg", "channelId is null or empty");
            onGetSubscription("", options, null);
            return;
        }

        options.put("channelId", channelId);

        JSONObject jsonObject = new JSONObject(options);
        String parametersString = jsonObject.toString();
        if (mDebug) {
            Log.i(TAG, "getSubscriptions"
                    + ", channelId: " + channelId
                    + ", parameters: " + parametersString);
        }

        // The channel id is sent both on its own and inside the JSON parameters, which the task
        // decodes for YouTubeApi.getSubscriptions.
        new GetSubscriptionEventTask().executeOnExecutor(Executors.newSingleThreadExecutor(), channelId, parametersString);
    }

    /**
     * Adds "channelId" and "result" as the strings "true" or "false"; success means a non-null
     * list, so an empty list still counts as success.
     */
    private void onGetSubscription(String channelId, Map<String, Object> options, List<Subscription> result) {
        if (options == null) {
            options = new HashMap<>();
        }

        options.put("channelId", channelId);
        if (result != null) {
            options.put("result", "true");
        } else {
            options.put("result", "false");
        }

        if (mOnGetSubscriptionCallback != null) {
            mOnGetSubscriptionCallback.onCallback((result != null), options, result);
            mOnGetSubscriptionCallback = null;
        }
    }

    /**
     * Uses the stored add callback, which is null once a previous add was reported.
     */
    public void addSubscription(String channelId, Map<String, Object> options) {
        addSubscription(channelId, options, mOnAddSubscriptionCallback);
    }

    /**
     * Same validation as getSubscriptions: an empty or null id fails at once with "msg" set and
     * channelId "".
     */
    public void addSubscription(String channelId, Map<String, Object> options, OnAddSubscriptionCallback callback) {
        if (options == null) {
            options = new HashMap<>();
        }

        mOnAddSubscriptionCallback = callback;
        if (channelId == null || channelId.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "addSubscription"
                        + ", channelId is null or empty");
            }
            options.put("msg", "channelId is null or empty");
            onAddSubscription("", options, null);
            return;
        }

        options.put("channelId", channelId);

        JSONObject jsonObject = new JSONObject(options);
        String parametersString = jsonObject.toString();
        if (mDebug) {
            Log.i(TAG, "addSubscription"
                    + ", channelId: " + channelId
                    + ", parameters: " + parametersString);
        }

        new AddSubscriptionEventTask().executeOnExecutor(Executors.newSingleThreadExecutor(), channelId, parametersString);
    }

    /**
     * Success here means the API returned a Subscription object; null means the add failed or was
     * interrupted by an authorization prompt.
     */
    private void onAddSubscription(String channelId, Map<String, Object> options, Subscription result) {
        if (options == null) {
            options = new HashMap<>();
        }

        options.put("channelId", channelId);
        if (result != null) {
            options.put("result", "true");
        } else {
            options.put("result", "false");
        }

        if (mOnAddSubscriptionCallback != null) {
            mOnAddSubscriptionCallback.onCallback((result != null), options, result);
            mOnAddSubscriptionCallback = null;
        }
    }

    /**
     * Uses the stored delete callback, which is null once a previous delete was reported.
     */
    public void deleteSubscription(String channelId, Map<String, Object> options) {
        deleteSubscription(channelId, options, mOnDeleteSubscriptionCallback);
    }

    /**
     * An empty or null channel id reports false at once with a "msg" entry.
     */
    public void deleteSubscription(String channelId, Map<String, Object> options, OnDeleteSubscriptionCallback callback) {
        if (options == null) {
            options = new HashMap<>();
        }

        mOnDeleteSubscriptionCallback = callback;
        if (channelId == null || channelId.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "deleteSubscription"
                        + ", channelId is null or empty");
            }
            options.put("msg", "channelId is null or empty");
            onDeleteSubscription("", options, false);
            return;
        }

        options.put("channelId", channelId);

        JSONObject jsonObject = new JSONObject(options);
        String parametersString = jsonObject.toString();
        if (mDebug) {
            Log.i(TAG, "deleteSubscription"
                    + ", channelId: " + channelId
                    + ", parameters: " + parametersString);
        }

        new DeleteSubscriptionEventTask().executeOnExecutor(Executors.newSingleThreadExecutor(), channelId, parametersString);
    }

    /**
     * The delete result is passed both as the success flag and as the result argument, so the two
     * are equal.
     */
    private void onDeleteSubscription(String channelId, Map<String, Object> options, boolean result) {
        if (options == null) {
            options = new HashMap<>();
        }

        options.put("channelId", channelId);
        if (result) {
            options.put("result", "true");
        } else {
            options.put("result", "false");
        }

        if (mOnDeleteSubscriptionCallback != null) {
            mOnDeleteSubscriptionCallback.onCallback(result, options, result);
            mOnDeleteSubscriptionCallback = null;
        }
    }

    /**
     * Uses the stored video callback, which is null once a previous lookup was reported.
     */
    public void getVideo(String videoId, Map<String, Object> options) {
        getVideo(videoId, options, mOnGetVideoCallback);
    }

    /**
     * Validates the video id rather than a channel id, and adds it as "videoId" for the task to
     * decode.
     */
    public void getVideo(String videoId, Map<String, Object> options, OnGetVideoCallback callback) {
        if (options == null) {
            options = new HashMap<>();
        }

        mOnGetVideoCallback = callback;
        if (videoId == null || videoId.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "getVideo"
                        + ", videoId is null or empty");
            }
            options.put("msg", "videoId is null or empty");
            onGetVideo("", options, null);
            return;
        }

        options.put("videoId", videoId);

        JSONObject jsonObject = new JSONObject(options);
        String parametersString = jsonObject.toString();
        if (mDebug) {
            Log.i(TAG, "getVideo"
                    + ", videoId: " + videoId
                    + ", parameters: " + parametersString);
        }

        new GetVideoEventTask().executeOnExecutor(Executors.newSingleThreadExecutor(), videoId, parametersString);
    }

    /**
     * Success means a non-null video list; an empty list still counts as success.
     */
    private void onGetVideo(String videoId, Map<String, Object> options, List<Video> result) {
        if (options == null) {
            options = new HashMap<>();
        }

        options.put("videoId", videoId);
        if (result != null) {
            options.put("result", "true");
        } else {
            options.put("result", "false");
        }

        if (mOnGetVideoCallback != null) {
            mOnGetVideoCallback.onCallback((result != null), options, result);
            mOnGetVideoCallback = null;
        }
    }

    /**
     * Uses the stored search callback, which is null once a previous search was reported.
     */
    public void searchVideos(String channelId, Map<String, Object> options) {
        searchVideos(channelId, options, mOnSearchVideoCallback);
    }

    /**
     * Same channel id validation as the subscription requests; the options map carries the search
     * settings to YouTubeApi.searchVideos.
     */
    public void searchVideos(String channelId, Map<String, Object> options, OnSearchVideoCallback callback) {
        if (options == null) {
            options = new HashMap<>();
        }

        mOnSearchVideoCallback = callback;
        if (channelId == null || channelId.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "searchVideos"
                        + ", channelId is null or empty");
            }
            options.put("msg", "channelId is null or empty");
            onSearchVideo("", options, null);
            return;
        }

        options.put("channelId", channelId);

        JSONObject jsonObject = new JSONObject(options);
        String parametersString = jsonObject.toString();
        if (mDebug) {
            Log.i(TAG, "searchVideos"
                    + ", channelId: " + channelId
                    + ", parameters: " + parametersString);
        }

        new SearchVideoEventTask().executeOnExecutor(Executors.newSingleThreadExecutor(), channelId, parametersString);
    }

    /**
     * Success means a non-null result list, empty included; "result" mirrors it as text.
     */
    private void onSearchVideo(String channelId, Map<String, Object> options, List<SearchResult> result) {
        if (options == null) {
            options = new HashMap<>();
        }

        options.put("channelId", channelId);
        if (result != null) {
            options.put("result", "true");
        } else {
            options.put("result", "false");
        }

        if (mOnSearchVideoCallback != null) {
            mOnSearchVideoCallback.onCallback((result != null), options, result);
            mOnSearchVideoCallback = null;
        }
    }

    /**
     * Runs only once per arming of mNeedLoadLiveEventsData, clearing the flag first so a repeated
     * picker or connection result does not refetch.
     */
    private void loadData() {
        if (!mNeedLoadLiveEventsData) {
            if (mDebug) {
                Log.w(TAG, "loadData"
                        + ", mNeedLoadLiveEventsData: " + mNeedLoadLiveEventsData);
            }
            return;
        }

        mNeedLoadLiveEventsData = false;

        if (mDebug) {
            Log.w(TAG, "loadData"
                    + ", accountName: " + mChosenAccountName);
        }

        // Order matters: ending the current broadcast removes the account's saved keys, and
        // clearing the baseline lets the coming fetch become the new first fetch.
        endCurrentLiveEvent(null);
        mFirstFetchedEvents = null;
        mFirstFetch = false;
        // Fetches at most two of the user's upcoming broadcasts, with the stored fetch callback if
        // any.
        getLiveEvents(true, "upcoming", 2, mOnGetLiveEventsCallback);
    }

    //第一次拉取所有没结束的直播
    private void onFirstFetchLiveEvents(List<EventData> events) {
        // A null list, from a failed fetch, does not use up the first-fetch slot, so the next
        // successful fetch still becomes the baseline.
        if (events == null) { return; }

        if (mFirstFetch) {
            return;
        }

        mFirstFetch = true;

        mFirstFetchedEvents = events;

        // A saved unended broadcast takes priority over the fetched list; when restored, no title
        // matching is done.
        if (checkCurrentLiveEvent()){
            if (mCurrentLiveEventData != null && mDebug) {
                Log.i(TAG, "onFirstFetchLiveEvents, checkCurrentLiveEvent"
                        + ", state: " + mCurrentLiveState
                        + ", id: " + mCurrentLiveEventData.getId()
                        + ", title: " + mCurrentLiveEventData.getTitle()
                        + ", ingestionAddress: " + mCurrentLiveEventData.getIngestionAddress());
            }
            return;
        }

        for (int i = 0; i < mFirstFetchedEvents.size(); i++) {
            EventData data = mFirstFetchedEvents.get(i);
            if (mDebug) {
                Log.i(TAG, "onFirstFetchLiveEvents"
                        + ", i: " + i
                        + ", id: " + data.getId()
                        + ", title: " + data.getTitle()
                        + ", ingestionAddress: " + data.getIngestionAddress()
                        + ", watchUri: " + data.getWatchUri());
            }

            // Only the first event whose title contains DEFAULT_TITLE is adopted, and only if
            // nothing was current before; e.g. titles "Practice" then one containing the default
            // title picks the second.
            if (mCurrentLiveEventData == null
                    && data.getTitle().contains(DEFAULT_TITLE)) {
                mCurrentLiveEventData = data;
            }
        }

        if (mCurrentLiveEventData != null && mDebug) {
            Log.i(TAG, "onFirstFetchLiveEvents"
                    + ", state: " + mCurrentLiveState
                    + ", id: " + mCurrentLiveEventData.getId()
                    + ", title: " + mCurrentLiveEventData.getTitle()
                    + ", ingestionAddress: " + mCurrentLiveEventData.getIngestionAddress());
        }
    }

    //创建一个新的直播，所以是当前的直播
    private void onCreateLiveEvents(List<EventData> events, String errorMsg) {
        // A null list means the create or refetch failed; the error text from the task goes to the
        // callback and no state changes.
        if (events == null) {
            if (mOnCreateLiveEventCallback != null) {
                mOnCreateLiveEventCallback.onCreate(false, errorMsg);
                mOnCreateLiveEventCallback = null;
            }
            return;
        }

        if (mDebug) {
            Log.e(TAG, "onCreateLiveEvents");
        }

        // Sets the baseline if none exists yet; in that case the baseline is this same list, every
        // event matches it, and the fallback below picks the last event.
        onFirstFetchLiveEvents(events);

        int size = events.size();
        mCurrentLiveEventData = null;
        // Picks the last event whose id is absent from the baseline; e.g. baseline [A] and fetched
        // [B, A] selects B, while fetched [A] alone matches everything and falls back to A.
        for (int i = 0; i < size; i++) {
            EventData data = events.get(i);
            boolean isFirst = false;
            if (mFirstFetchedEvents != null) {
                for (int j = 0; j < mFirstFetchedEvents.size(); j++) {
                    if (mFirstFetchedEvents.get(j).getId().contentEquals(data.getId())) {
                        isFirst = true;
                        break;
                    }
                }
            }

            if (!isFirst) {
                mCurrentLiveEventData = data;
                if (mDebug) {
                    Log.e(TAG, "onCreateLiveEvents"
                            + ", i: " + i
                            + ", id: " + mCurrentLiveEventData.getId()
                            + ", title: " + mCurrentLiveEventData.getTitle()
                            + ", ingestionAddress: " + mCurrentLiveEventData.getIngestionAddress()
                            + ", watchUri: " + mCurrentLiveEventData.getWatchUri());
                }
            }
        }

        if (mCurrentLiveEventData == null && size > 0) {
            mCurrentLiveEventData = events.get(size-1);
            if (mDebug) {
                Log.e(TAG, "onCreateLiveEvents"
                        + ", id: " + mCurrentLiveEventData.getId()
                        + ", title: " + mCurrentLiveEventData.getTitle()
                        + ", ingestionAddress: " + mCurrentLiveEventData.getIngestionAddress()
                        + ", watchUri: " + mCurrentLiveEventData.getWatchUri());
            }
        }

        // Persists the chosen broadcast as upcoming so it can be restored after a restart; with an
        // empty list nothing is current, so saving is skipped while state and callback still
        // proceed.
        saveLiveEventData(mCurrentLiveEventData, STATE_UPCOMING);
        mCurrentLiveState = STATE_UPCOMING;

        if (mOnCreateLiveEventCallback != null) {
            mOnCreateLiveEventCallback.onCreate(true, "");
            mOnCreateLiveEventCallback = null;
        }
    }

    /**
     * Delivers the count once and clears the callback.
     */
    private void onGetAudiencesEvent(long audiences) {
        if (mOnGetAudiencesCallback != null) {
            mOnGetAudiencesCallback.onGetAudiences(audiences);
            mOnGetAudiencesCallback = null;
        }
    }

    /**
     * Requires mContext to be an Activity; a null context makes this a no-op.
     */
    private void startActivityForResult(Intent intent, int requestCode) {
        Activity activity = (Activity) mContext;
        if (activity != null) {
            if (mDebug) {
                Log.i(TAG, "startActivityForResult"
                        + ", requestCode: " + requestCode);
            }
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The dialog is shown only in debug mode, on the UI thread, with request code 30 so its result
     * reaches onActivityResult; otherwise only the status code is logged.
     */
    private void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
        if (mDebug) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "showGooglePlayServicesAvailabilityErrorDialog"
                            + ", connectionStatusCode: " + connectionStatusCode);
                    Dialog dialog = GooglePlayServicesUtil
                            .getErrorDialog(connectionStatusCode, (Activity) mContext, 30);
                    dialog.show();
                }
            });
        } else {
            Log.e(TAG, "showGooglePlayServicesAvailabilityErrorDialog, connectionStatusCode: " + connectionStatusCode);
        }
    }

    //check if Google Play Service is available or not
    private boolean checkGooglePlayServicesAvailable() {
        // Returns false only for a user-recoverable status, after offering the dialog; any other
        // status, success included, returns true.
        final int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Opens the account picker only when the credential still has no account.
     */
    private void haveGooglePlayServices() {
        if (credential != null) {
            if (credential.getSelectedAccountName() == null) {
                chooseAccount();
            }
        }

    }

    /**
     * Reports failure to the connect callback before any resolution attempt, so the callback is
     * answered even when the resolution later succeeds.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (mOnConnectCallback != null) {
            mOnConnectCallback.onConnect(false);
            mOnConnectCallback = null;
        }

        if (!connectionResult.hasResolution()) {
            return;
        }

        if (mDebug) {
            String message = String.format("Connection to Play Services Failed, error: %d, reason: %s"
                    , connectionResult.getErrorCode(), connectionResult.toString());
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            Log.e(TAG, "onConnectionFailed: " + message);
        }


        // Launches the resolution with code 33, whose refused result reopens the account picker in
        // onActivityResult.
        try {
            connectionResult.startResolutionForResult((Activity) mContext, 33);
        } catch (IntentSender.SendIntentException e) {
            if (mDebug) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the credential's account, which may be null, into mChosenAccountName; errors are
     * caught so the callbacks below still run.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        try {
            String getAccountName = credential.getSelectedAccountName();
            if (mDebug) {
                Log.w(TAG, "onConnected, getAccountName: " + getAccountName);
            }
            mChosenAccountName = getAccountName;
        } catch (Throwable tr) {
            if (mDebug) {
                Log.e(TAG, "onConnected, getAccountName, Throwable: " + tr.toString());
            }
        }

        // A waiting connect callback gets true only for a non-empty account name, and in that case
        // loadData is skipped; without one, loadData runs if armed.
        if (mOnConnectCallback != null) {
            mOnConnectCallback.onConnect((mChosenAccountName != null && !mChosenAccountName.isEmpty()));
            mOnConnectCallback = null;
        } else {
            loadData();
        }

        // Also answers a pending choose callback, so a chooseAccount made before connecting can be
        // completed here instead of by the picker.
        if (mOnChooseAccountCallback != null) {
            mOnChooseAccountCallback.onChoose(mChosenAccountName != null?mChosenAccountName:"");
            mOnChooseAccountCallback = null;
        }
     }

    /**
     * Only logs; no reconnect is attempted here.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        if (mDebug) {
            Log.w(TAG, "onConnectionSuspended: " + cause);
        }
    }

    /**
     * Requests email, id and profile on top of the default sign-in, and registers this instance
     * for both connection results.
     */
    private GoogleApiClient createGoogleApiClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestProfile()
                .build();

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mContext);
        builder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);

        return builder.build();
    }

    public interface OnConnectCallback {
        void onConnect(boolean success);
    }

    public interface OnChooseAccountCallback {
        void onChoose(String accountName);
    }

    /**
     * Receives null when the fetch failed or needed authorization.
     */
    public interface OnGetLiveEventsCallback {
        void onGet(List<EventData> events);
    }

    /**
     * Error text is "" on success, including when an unended broadcast was restored instead of
     * created.
     */
    public interface OnCreateLiveEventCallback {
        void onCreate(boolean success, String error);
    }

    public interface OnStartCurrentLiveEventCallback {
        void onStart(boolean success, String error);
    }

    public interface OnEndEventCallback {
        void onEnd(boolean success, String error);
    }

    public interface OnGetAudiencesCallback {
        void onGetAudiences(long audiences);
    }

    public interface OnAddSubscriptionCallback {
        void onCallback(boolean success, Map<String, Object> options, Subscription result);
    }

    public interface OnGetSubscriptionCallback {
        void onCallback(boolean success, Map<String, Object> options, List<Subscription> result);
    }

    /**
     * The success flag and result are always the same value.
     */
    public interface OnDeleteSubscriptionCallback {
        void onCallback(boolean success, Map<String, Object> options, boolean result);
    }

    public interface OnGetVideoCallback {
        void onCallback(boolean success, Map<String, Object> options, List<Video> result);
    }

    public interface OnSearchVideoCallback {
        void onCallback(boolean success, Map<String, Object> options, List<SearchResult> result);
    }

    /**
     * Takes mine, status and maxResults as strings; onPostExecute feeds the list to the
     * first-fetch logic before the caller's callback.
     */
    private class GetLiveEventsTask extends AsyncTask<String, Void, List<EventData>> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            if (mShowProgressBar) {
                progressDialog = ProgressDialog.show(mContext, null, EVENT_LOADING, true);
            }
        }

        @Override
        protected List<EventData> doInBackground(String... params) {
            YouTube youTube = new YouTube.Builder(
                    transport, jsonFactory, credential).setApplicationName(mAppName).build();

            try {
                boolean broadcastsMine = true;
                String broadcastsStatus = "upcoming";
                long maxResults = 50;

                // Parsing stops at the first bad value and keeps defaults for the rest; e.g.
                // ("true", "live", "abc") gives mine true, status "live" and maxResults 50.
                if (params != null) {
                    try {
                        if (params.length > 0) {
                            broadcastsMine = Boolean.parseBoolean(params[0]);
                        }
                        if (params.length > 1) {
                            broadcastsStatus = params[1];
                        }
                        if (params.length > 2) {
                            maxResults = Long.parseLong(params[2]);
                        }
                    } catch (Throwable tr) {
                        if (mDebug) {
                            Log.e(TAG, "GetLiveEventsTask, parse params error: " + tr.toString());
                        }
                    }
                }

                return YouTubeApi.getLiveEvents(
                        youTube, broadcastsMine, broadcastsStatus, maxResults);
            } catch (UserRecoverableAuthIOException e) {
                startActivityForResult(e.getIntent(), 33);
            } catch (IOException e) {
                if (mDebug) {
                    Log.e(TAG, "GetLiveEventsTask, YouTubeApi error: " + e.toString());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<EventData> output) {
            if (output != null && mDebug) {
                for (int i = 0; i < output.size(); i++) {
                    EventData data = output.get(i);
                    Log.i(TAG, "GetLiveEventsTask"
                            + ", i: " + i
                            + ", id: " + data.getId()
                            + ", title: " + data.getTitle()
                            + ", ingestionAddress: " + data.getIngestionAddress()
                            + ", watchUri: " + data.getWatchUri());
                }
            }

            // Runs before the callback so the baseline and current broadcast are set when the
            // caller reacts.
            onFirstFetchLiveEvents(output);

            if (mOnGetLiveEventsCallback != null) {
                mOnGetLiveEventsCallback.onGet(output);
                mOnGetLiveEventsCallback = null;
            }

            // Null unless mShowProgressBar was set when the task started.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Creates a broadcast and then refetches, so onCreateLiveEvents can find the new one by
     * comparing with the baseline; errorMsg carries the failure text to the create callback.
     */
    private class CreateLiveEventTask extends AsyncTask<String, Void, List<EventData>> {
        private ProgressDialog progressDialog;
        private String errorMsg ="";

        @Override
        protected void onPreExecute() {
            // Shown regardless of mShowProgressBar and dismissed in onPostExecute.
            progressDialog = ProgressDialog.show(mContext, null, EVENT_CREATING, true);
        }

        @Override
        protected List<EventData> doInBackground(String... params) {
            YouTube youTube = new YouTube.Builder(
                    transport, jsonFactory, credential).setApplicationName(mAppName).build();

            String title = DEFAULT_TITLE;
            String description = DEFAULT_DESCRIPTION;

            Map<String, Object> parameters = null;

            try {
                if (params.length >= 1){
                    title = params[0];
                }
                if (params.length >= 2){
                    description = params[1];
                }
                // A malformed JSON string leaves parameters null, which is passed on to
                // YouTubeApi.createLiveEvent.
                if (params.length >= 3){
                    String parametersString = params[2];
                    parameters = Utils.jsonToMap(new JSONObject(parametersString));
                }
            } catch (JSONException e) {
                if (mDebug) {
                    Log.e(TAG, "CreateLiveEventTask, parameters error: " + e.toString());
                }
            }

            try {
                YouTubeApi.createLiveEvent(
                        youTube, title, description, parameters);

                // The refetch is limited to two upcoming broadcasts, so the new one is found only
                // among those two.
                return YouTubeApi.getLiveEvents(
                        youTube,true, EVENT_STATUS_UPCOMING, 2);
            } catch (UserRecoverableAuthIOException e) {
                startActivityForResult(e.getIntent(), 33);
                errorMsg = e.toString();
            } catch (IOException e) {
                if (mDebug) {
                    Log.e(TAG, "CreateLiveEventTask, YouTubeApi error: " + e.toString());
                }
                errorMsg = e.toString();
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<EventData> output) {
            if (output != null && mDebug) {
                for (int i = 0; i < output.size(); i++) {
                    EventData data = output.get(i);
                    Log.w(TAG, "CreateLiveEventTask"
                            + ", i: " + i
                            + ", id: " + data.getId()
                            + ", title: " + data.getTitle()
                            + ", ingestionAddress: " + data.getIngestionAddress()
                            + ", watchUri: " + data.getWatchUri());
                }
            }

            onCreateLiveEvents(output, errorMsg);

            progressDialog.dismiss();
        }
    }

    /**
     * Starts the given broadcast; onStartEvent is called from doInBackground, and on an
     * authorization prompt no start result is reported, so the stored start callback stays set.
     */
    private class StartEventTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(mContext, null, EVENT_LIVING, true);
        }

        @Override
        protected Void doInBackground(String... params) {
            YouTube youTube = new YouTube.Builder(
                    transport, jsonFactory, credential).setApplicationName(mAppName).build();

            if (params.length >= 1) {
                String broadcastId = params[0];
                try {
                    YouTubeApi.startEvent(youTube, broadcastId);

                    onStartEvent(broadcastId, true, "");
                } catch (UserRecoverableAuthIOException e) {
                    startActivityForResult(e.getIntent(), 33);
                } catch (IOException e) {
                    if (mDebug) {
                        Log.e(TAG, "StartEventTask, YouTubeApi error: " + e.toString());
                    }
                    onStartEvent(broadcastId, false, e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            progressDialog.dismiss();
        }
    }

    /**
     * Ends the given broadcast without a dialog; onEndEvent is called on success or IOException,
     * but not when an authorization prompt is launched instead.
     */
    private class EndEventTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            YouTube youTube = new YouTube.Builder(
                    transport, jsonFactory, credential).setApplicationName(mAppName).build();

            if (params.length >= 1) {
                String broadcastId = params[0];
                try {
                    YouTubeApi.endEvent(youTube, broadcastId);
                    onEndEvent(broadcastId, true, "");
                } catch (UserRecoverableAuthIOException e) {
                    startActivityForResult(e.getIntent(), 33);
                } catch (IOException e) {
                    if (mDebug) {
                        Log.e(TAG, "EndEventTask, YouTubeApi error: " + e.toString());
                    }
                    onEndEvent(broadcastId, false, e.toString());
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void v) {
        }
    }

    /**
     * Returns the audience count as text, or null on failure or authorization prompt.
     */
    private class GetAudiencesEventTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            YouTube youTube = new YouTube.Builder(
                    transport, jsonFactory, credential).setApplicationName(mAppName).build();

            if (params.length >= 1) {
                String watchUri = params[0];
                try {
                    return YouTubeApi.getAudiences(youTube, watchUri);
                } catch (UserRecoverableAuthIOException e) {
                    startActivityForResult(e.getIntent(), 33);
                } catch (IOException e) {
                    if (mDebug) {
                        Log.e(TAG, "GetAudiencesEventTask, error: " + e.toString());
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String output) {
            // Null or empty text counts as 0; e.g. "125" becomes 125.
            long audiences = 0;
            if (output != null && !output.isEmpty()) {
                audiences = Long.parseLong(output);
            }
            onGetAudiencesEvent(audiences);
        }
    }

    /**
     * channelId and parameters are filled in doInBackground and read in onPostExecute, which
     * AsyncTask runs after doInBackground completes.
     */
    private class AddSubscriptionEventTask extends AsyncTask<String, Void, Subscription> {
        private ProgressDialog progressDialog = null;

        String channelId = "";
        Map<String, Object> parameters = null;

        @Override
        protected void onPreExecute() {
            if (mShowProgressBar) {
                progressDialog = ProgressDialog.show(mContext, null, EVENT_LOADING, true);
            }
        }

        @Override
        protected Subscription doInBackground(String... params) {
            YouTube youTube = new YouTube.Builder(
                    transport, jsonFactory, credential).setApplicationName(mAppName).build();

            try {
                if (params.length >= 1){
                    channelId = params[0];
                }
                if (params.length >= 2){
                    String parametersString = params[1];
                    parameters = Utils.jsonToMap(new JSONObject(parametersString));
                }
            } catch (JSONException e) {
                if (mDebug) {
                    Log.e(TAG, "AddSubscriptionEventTask, parameters error: " + e.toString());
                }
            }

            try {
                // The decoded map, which includes "channelId" added by addSubscription, is what
                // YouTubeApi.addSubscription receives.
                return YouTubeApi.addSubscription(youTube, parameters);
            } catch (UserRecoverableAuthIOException e) {
                startActivityForResult(e.getIntent(), 33);
            } catch (IOException e) {
                if (mDebug) {
                    Log.e(TAG, "AddSubscriptionEventTask, YouTubeApi error: " + e.toString());
                }
                // The error text goes into the options returned to the caller as "msg".
                parameters.put("msg", e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Subscription result) {
            if (result != null && mDebug) {
                Log.w(TAG, "AddSubscriptionEventTask"
                        + ", channelId: " + channelId
                        + ", id: " + result.getId()
                        + ", title: " + result.getSnippet().getTitle()
                        + ", description: " + result.getSnippet().getThumbnails());
            }

            if (result != null) {
                // A success replaces "msg" with "" before the handler adds channelId and the
                // result flag.
                parameters.put("msg", "");
            }
            onAddSubscription(channelId, parameters, result);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Fetches subscriptions with the decoded options; error text flows back through "msg" as in
     * the add task.
     */
    private class GetSubscriptionEventTask extends AsyncTask<String, Void, List<Subscription>> {
        private ProgressDialog progressDialog = null;

        String channelId = "";
        Map<String, Object> parameters = null;

        @Override
        protected void onPreExecute() {
            if (mShowProgressBar) {
                progressDialog = ProgressDialog.show(mContext, null, EVENT_LOADING, true);
            }
        }

        @Override
        protected List<Subscription> doInBackground(String... params) {
            YouTube youTube = new YouTube.Builder(
                    transport, jsonFactory, credential).setApplicationName(mAppName).build();

            try {
                if (params.length >= 1){
                    channelId = params[0];
                }
                if (params.length >= 2){
                    String parametersString = params[1];
                    parameters = Utils.jsonToMap(new JSONObject(parametersString));
                }
            } catch (JSONException e) {
                if (mDebug) {
                    Log.e(TAG, "GetSubscriptionEventTask, parameters error: " + e.toString());
                }
            }

            try {
                return YouTubeApi.getSubscriptions(youTube, parameters);
            } catch (UserRecoverableAuthIOException e) {
                startActivityForResult(e.getIntent(), 33);
            } catch (IOException e) {
                if (mDebug) {
                    Log.e(TAG, "GetSubscriptionEventTask, YouTubeApi error: " + e.toString());
                }
                parameters.put("msg", e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<Subscription> result) {
            if (result != null && mDebug) {
                for (int i = 0; i < result.size(); i++) {
                    Subscription data = result.get(i);
                    Log.w(TAG, "GetSubscriptionEventTask"
                            + ", channelId: " + channelId
                            + ", " + i + " / " + result.size()
                            + ", id: " + data.getId()
                            + ", title: " + data.getSnippet().getTitle()
                            + ", description: " + data.getSnippet().getDescription());
                }
            }

            if (result != null) {
                parameters.put("msg", "");
            }
            onGetSubscription(channelId, parameters, result);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Returns Boolean false rather than null on failure, so the unboxing in onPostExecute works.
     */
    private class DeleteSubscriptionEventTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog progressDialog = null;

        String channelId = "";
        Map<String, Object> parameters = null;

        @Override
        protected void onPreExecute() {
            if (mShowProgressBar) {
                progressDialog = ProgressDialog.show(mContext, null, EVENT_LOADING, true);
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            YouTube youTube = new YouTube.Builder(
                    transport, jsonFactory, credential).setApplicationName(mAppName).build();

            try {
                if (params.length >= 1){
                    channelId = params[0];
                }
                if (params.length >= 2){
                    String parametersString = params[1];
                    parameters = Utils.jsonToMap(new JSONObject(parametersString));
                }
            } catch (JSONException e) {
                if (mDebug) {
                    Log.e(TAG, "DeleteSubscriptionEventTask, error: " + e.toString());
                }
            }

            try {
                return YouTubeApi.deleteSubscription(youTube, parameters);
            } catch (UserRecoverableAuthIOException e) {
                startActivityForResult(e.getIntent(), 33);
            } catch (IOException e) {
                if (mDebug) {
                    Log.e(TAG, "DeleteSubscriptionEventTask, error: " + e.toString());
                }
                parameters.put("msg", e.toString());
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result && mDebug) {
                Log.w(TAG, "DeleteSubscriptionEventTask"
                        + ", channelId: " + channelId
                        + ", result: " + result);
            }

            // "msg" is cleared only on success; on failure it keeps any error text set in
            // doInBackground.
            if (result) {
                parameters.put("msg", "");
            }
            onDeleteSubscription(channelId, parameters, result);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Builds its YouTube client with a no-op HttpRequestInitializer instead of the credential, so
     * requests carry no OAuth token from the chosen account.
     */
    private class GetVideoEventTask extends AsyncTask<String, Void, List<Video>> {
        private ProgressDialog progressDialog = null;

        String videoId = "";
        Map<String, Object> parameters = null;

        @Override
        protected void onPreExecute() {
            if (mShowProgressBar) {
                progressDialog = ProgressDialog.show(mContext, null, EVENT_LOADING, true);
            }
        }

        @Override
        protected List<Video> doInBackground(String... params) {
            HttpRequestInitializer requestInitializer = new HttpRequestInitializer() {
                @Override
                public void initialize(HttpRequest httpRequest) throws IOException {

                }
            };

            YouTube youTube = new YouTube.Builder(
                    transport, jsonFactory, requestInitializer).setApplicationName(mAppName).build();

            try {
                if (params.length >= 1){
                    videoId = params[0];
                }
                if (params.length >= 2){
                    String parametersString = params[1];
                    parameters = Utils.jsonToMap(new JSONObject(parametersString));
                }
            } catch (JSONException e) {
                if (mDebug) {
                    Log.e(TAG, "GetVideoEventTask, parameters error: " + e.toString());
                }
            }

            try {
                // The decoded options, including "videoId", are what YouTubeApi.getVideo receives.
                return YouTubeApi.getVideo(youTube, parameters);
            } catch (UserRecoverableAuthIOException e) {
                startActivityForResult(e.getIntent(), 33);
            } catch (IOException e) {
                if (mDebug) {
                    Log.e(TAG, "GetVideoEventTask, YouTubeApi error: " + e.toString());
                }
                parameters.put("msg", e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<Video> result) {
            if (result != null && mDebug) {
                for (int i = 0; i < result.size(); i++) {
                    Video data = result.get(i);
                    Log.w(TAG, "GetVideoEventTask"
                            + ", videoId: " + videoId
                            + ", " + i + " / " + result.size()
                            + ", id: " + data.getId()
                            + ", title: " + data.getSnippet().getTitle()
                            + ", thumbnails: " + data.getSnippet().getThumbnails());
                }
            }

            if (result != null) {
                parameters.put("msg", "");
            }
            onGetVideo(videoId, parameters, result);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Like GetVideoEventTask, uses a no-op request initializer rather than the credential for its
     * searches.
     */
    private class SearchVideoEventTask extends AsyncTask<String, Void, List<SearchResult>> {
        private ProgressDialog progressDialog = null;

        String channelId = "";
        Map<String, Object> parameters = null;

        @Override
        protected void onPreExecute() {
            if (mShowProgressBar) {
                progressDialog = ProgressDialog.show(mContext, null, EVENT_LOADING, true);
            }
        }

        @Override
        protected List<SearchResult> doInBackground(String... params) {
            HttpRequestInitializer requestInitializer = new HttpRequestInitializer() {
                @Override
                public void initialize(HttpRequest httpRequest) throws IOException {

                }
            };

            YouTube youTube = new YouTube.Builder(
                    transport, jsonFactory, requestInitializer).setApplicationName(mAppName).build();

            try {
                if (params.length >= 1){
                    channelId = params[0];
                }
                if (params.length >= 2){
                    String parametersString = params[1];
                    parameters = Utils.jsonToMap(new JSONObject(parametersString));
                }
            } catch (JSONException e) {
                if (mDebug) {
                    Log.e(TAG, "SearchVideoEventTask, parameters error: " + e.toString());
                }
            }

            try {
                // The decoded options, including "channelId", drive YouTubeApi.searchVideos.
                return YouTubeApi.searchVideos(youTube, parameters);
            } catch (UserRecoverableAuthIOException e) {
                startActivityForResult(e.getIntent(), 33);
            } catch (IOException e) {
                if (mDebug) {
                    Log.e(TAG, "SearchVideoEventTask, YouTubeApi error: " + e.toString());
                }
                parameters.put("msg", e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<SearchResult> result) {
            if (result != null && mDebug) {
                for (int i = 0; i < result.size(); i++) {
                    SearchResult data = result.get(i);
                    Log.w(TAG, "SearchVideoEventTask"
                            + ", channelId: " + channelId
                            + ", " + i + " / " + result.size()
                            + ", id: " + data.getId().getVideoId()
                            + ", title: " + data.getSnippet().getTitle()
                            + ", thumbnails: " + data.getSnippet().getThumbnails());
                }
            }

            if (result != null) {
                parameters.put("msg", "");
            }
            onSearchVideo(channelId, parameters, result);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Updates a video with the credential and reports nothing back; failures are logged only in
     * debug mode.
     */
    private class UpdateVideoEventTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            YouTube youTube = new YouTube.Builder(
                    transport, jsonFactory, credential).setApplicationName(mAppName).build();

            String videoId = "";
            Map<String, Object> parameters = null;

            if (params.length >= 1){
                videoId = params[0];
            }
            // A malformed JSON string leaves parameters null, which is still passed to
            // YouTubeApi.updateVideo.
            if (params.length >= 2){
                try {
                    String parametersString = params[1];
                    parameters = Utils.jsonToMap(new JSONObject(parametersString));
                } catch (JSONException e) {
                    if (mDebug) {
                        Log.e(TAG, "UpdateVideoEventTask, error: " + e.toString());
                    }
                }
            }

            try {
                YouTubeApi.updateVideo(youTube, videoId, parameters);
            } catch (UserRecoverableAuthIOException e) {
                startActivityForResult(e.getIntent(), 33);
            } catch (IOException e) {
                if (mDebug) {
                    Log.e(TAG, "UpdateVideoEventTask, error: " + e.toString());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
        }
    }
}
