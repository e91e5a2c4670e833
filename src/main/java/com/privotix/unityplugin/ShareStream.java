/*
 * Pushes the device screen to a streaming URL through a bound StreamService. start() binds the
 * service, and onServiceConnected leads into startPushIntent(). That method either asks the user
 * for screen-capture consent, whose answer returns through onActivityResult and calls it again,
 * or, with a grant already stored, reports success and starts the stream. A screen-dim wake lock
 * is held from each stream start until stopStreaming(). mContext is cast to Activity on the
 * request and start paths, so it must be one.
 */
package com.privotix.unityplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

/**
 * share stream to streaming server
 */
public class ShareStream {
    static final String TAG = "ShareStream";

    public final static int CAMERA_WIDTH = 640;
    public final static int CAMERA_HEIGHT = 480;

    /**
     * Compared with Build.VERSION.SDK_INT before using MediaProjectionManager, which the platform
     * only provides from API level 21.
     */
    public final static int Build_VERSION_CODES_LOLLIPOP = 21;
    public final static int Build_VERSION_CODES_NOUGAT = 24;

    /**
     * Called at most once per start(), then cleared: true when capture consent is granted or
     * already stored, false when the user refuses.
     */
    public interface OnStartPushCallback {
        void onStartPush(boolean bStarted);
    }

    private Context mContext;
    /**
     * Set only in onServiceConnected and nulled on disconnect or stop(); every push path returns
     * early while it is null.
     */
    private StreamService streamerService;
    private PowerManager.WakeLock wakeLock;

    //video share
    static int mResultCode = 0;
    /**
     * Together with mResultCode this is the screen-capture grant; being static it is shared by all
     * instances and survives until stop() clears it, and a null intent or a code of 0 means no
     * grant.
     */
    static Intent mResultIntent = null;

    private OnStartPushCallback mOnStartPushCallback;

    private String mBroadcastId;

    private String mRTMPURL;

    public ShareStream(Context context) {
        mContext = context;
        if (YouTubeApi.DEBUG) Log.i(TAG, "ShareStream");
    }

    /**
     * Returns before storing the callback when the context, broadcast id or URL is missing or the
     * URL is empty. The first call binds and the push continues asynchronously in
     * onServiceConnected; later calls restart through pause() and resume() with the new URL.
     */
    public void start(String broadcastId, String rtmpUrl, OnStartPushCallback callback) {
        mBroadcastId = broadcastId;
        mRTMPURL = rtmpUrl;
        if (mContext == null || mBroadcastId == null || mRTMPURL == null || mRTMPURL.isEmpty()) {
            if (YouTubeApi.DEBUG) Log.i(TAG, "start,  null");
            return;
        }

        mOnStartPushCallback = callback;
        if (streamerService == null) {
            Intent serviceIntent = new Intent(mContext.getApplicationContext(), StreamService.class);
            // BIND_AUTO_CREATE creates the service if it is not running; a false result means no
            // connection callback will ever arrive.
            if (!mContext.getApplicationContext().bindService(serviceIntent, streamerConnection,
                    Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND)) {
                Log.e(TAG, "start, failed to bind StreamService");
                return;
            }

            if (YouTubeApi.DEBUG) Log.i(TAG, "start, url: " + mRTMPURL);
        }
        else {
            if (YouTubeApi.DEBUG) Log.i(TAG, "start, url: " + mRTMPURL + " on streamerService");
            // pause() ends the current stream so that startStreaming() does not skip the new URL
            // because the service is still streaming.
            this.pause();
            this.resume();
        }
    }

    /**
     * Unbinding, stopping and clearing the static grant means the next start() binds again and
     * asks the user for consent again.
     */
    public void stop() {
        // Also unbinds a binding whose connection has not arrived yet, so it never starts streaming.
        if (mContext != null) {
            try {
                mContext.getApplicationContext().unbindService(streamerConnection);
            } catch (IllegalArgumentException e) {
                if (YouTubeApi.DEBUG) Log.d(TAG, "stop, not bound");
            }
        }
        stopStreaming();
        if (YouTubeApi.DEBUG) Log.i(TAG, "stop");
        // Nulled only after stopStreaming(), which still needs the service to stop its stream.
        streamerService = null;
        mResultIntent = null;
        mResultCode = 0;
    }

    public void pause() {
        if (YouTubeApi.DEBUG) Log.d(TAG, "pause");
        stopStreaming();
    }

    /**
     * If the service is still streaming, startStreaming() leaves it running on the old URL, so
     * pause() must come first for the new URL to take effect.
     */
    public void resumeWithUrl(String url) {
        if (YouTubeApi.DEBUG) Log.d(TAG, "resumeWithUrl" + url);
        mRTMPURL = url;
        startPushIntent();
    }

    public void resume() {
        if (YouTubeApi.DEBUG) Log.d(TAG, "resume");
        startPushIntent();
    }

    public boolean isStreaming() {
        if (mContext == null || streamerService == null) {
            return false;
        }
        return streamerService.isStreaming();
    }

    /**
     * Mutes or unmutes the device microphone through AudioManager; any failure is logged and
     * ignored.
     */
    public void setMicrophoneMute(boolean bMute) {
        try {
            AudioManager audio = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
            if (audio != null) {
                audio.setMicrophoneMute(bMute);
            }
        }
        catch (Throwable e) {
            if (YouTubeApi.DEBUG) Log.d(TAG, "setMicrophoneMute, error: " + e.toString());
        }
    }

    /*****************Video Share**************/
    private static final int REQUEST_MEDIA_PROJECTION = 1002;
    /**
     * Must be forwarded from the host Activity. Codes other than REQUEST_MEDIA_PROJECTION are
     * ignored. RESULT_OK (-1) is non-zero, so the grant passes the check in startPushIntent() and
     * streaming starts; RESULT_CANCELED (0) leaves no grant.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (YouTubeApi.DEBUG) Log.e(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);

        if (requestCode != REQUEST_MEDIA_PROJECTION) {
            return;
        }

        mResultCode = resultCode;
        if (resultCode == Activity.RESULT_OK) {
            if (YouTubeApi.DEBUG) Log.e(TAG, "onActivityResult, get capture permission success");
            mResultIntent = data;
            if ( mOnStartPushCallback != null) {
                // Cleared before startPushIntent() so the stored-grant branch there cannot report
                // a second time.
                mOnStartPushCallback.onStartPush(true);
                mOnStartPushCallback = null;
            }

            startPushIntent();
        }
        else {
            mResultIntent = null;
            if (mOnStartPushCallback != null) {
                mOnStartPushCallback.onStartPush(false);
                mOnStartPushCallback = null;
            }
        }
    }

    /**
     * The same instance is passed to bindService and unbindService, which the platform needs in
     * order to match the binding.
     */
    private ServiceConnection streamerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (YouTubeApi.DEBUG) Log.d(TAG, "onServiceConnected, binder: " + binder);
            try {
                // The cast succeeds only for the LocalBinder of a service in this process; a
                // failure is caught and leaves streamerService null.
                streamerService = ((StreamService.LocalBinder) binder).getService();
                if (YouTubeApi.DEBUG) Log.d(TAG, "onServiceConnected, streamerService: " + streamerService);
                startPushIntent();
            } catch (Throwable e) {
                if (YouTubeApi.DEBUG) Log.d(TAG, "onServiceConnected, error: " + e.toString());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (YouTubeApi.DEBUG) Log.e(TAG, "onServiceDisconnected");
            // Makes isStreaming() report false and makes later push calls return early until a new
            // binding connects.
            streamerService = null;
        }
    };

    /**
     * Needs both a URL and a bound service. With no grant on API 21 or above it launches the
     * system consent screen; below 21 nothing happens. With a grant it reports success and starts
     * streaming.
     */
    @SuppressLint("NewApi")
    private void startPushIntent() {
        if (mRTMPURL == null || streamerService == null) {
            if (YouTubeApi.DEBUG) {
                if (mRTMPURL == null) Log.e(TAG, "startPushIntent, url is null");
                if (streamerService == null) Log.e(TAG, "startPushIntent, streamerService is null");
            }
            return;
        }

        if (YouTubeApi.DEBUG) Log.e(TAG, "startPushIntent, url: " + mRTMPURL + ", streamerService: " + streamerService.toString());

        if (YouTubeApi.DEBUG) Log.i(TAG, "startPushIntent, mResultIntent: " + mResultIntent + ", resultCode: " + mResultCode);

        if (mResultIntent == null || mResultCode == 0) {
            if (Build.VERSION.SDK_INT >= Build_VERSION_CODES_LOLLIPOP) {
                Activity activity = (Activity) mContext;
                if (activity != null) {
                    MediaProjectionManager manager = (MediaProjectionManager)activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    final Intent intent =  manager.createScreenCaptureIntent();
                    // The request code lets onActivityResult recognise this answer among the
                    // Activity's other results.
                    activity.startActivityForResult(intent, REQUEST_MEDIA_PROJECTION);
                }
                else if (YouTubeApi.DEBUG) {
                    Log.i(TAG, "startPushIntent, activity is null");
                }
            }
        }
        else {
            // A grant still stored from earlier answers the start at once.
            if (mOnStartPushCallback != null) {
                mOnStartPushCallback.onStartPush(true);
                mOnStartPushCallback = null;
            }
            restoreStateFromService();
            startStreaming();
        }
    }

    private void restoreStateFromService() {
        if (YouTubeApi.DEBUG) Log.i(TAG, "restoreStateFromService");
        if (streamerService == null) {
        }
    }

    /**
     * Holds the wake lock, then asks the service to stream mRTMPURL only if it is not already
     * streaming.
     */
    private void startStreaming() {
        if (YouTubeApi.DEBUG) Log.i(TAG, "startStreaming");
        if (streamerService == null) {
            if (YouTubeApi.DEBUG) Log.e(TAG, "startStreaming, streamerService is null");
            return;
        }

        Activity activity = (Activity) mContext;
        if (activity == null) {
            if (YouTubeApi.DEBUG) Log.e(TAG, "startStreaming, activity is null");
            return;
        }

        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // A new lock is created on every start, after the one still held from an earlier start is
        // released. stopStreaming() releases it.
        if (wakeLock != null) {
            wakeLock.release();
        }
        // SCREEN_DIM_WAKE_LOCK keeps the screen on but dimmed; the class name serves as the lock
        // tag.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass().getName());
        wakeLock.acquire();

        // When the service is already streaming the lock is still held, but only a log line
        // follows.
        if (streamerService != null && !streamerService.isStreaming()) {
            streamerService.startStreaming(mRTMPURL);
        }
        else if (YouTubeApi.DEBUG) {
            Log.e(TAG, "startStreaming, failed");
        }
    }

    /**
     * Nulling the lock after release lets this run repeatedly, since releasing a reference-counted
     * lock that is no longer held throws.
     */
    private void stopStreaming() {
        if (YouTubeApi.DEBUG) Log.i(TAG, "stopStreaming");
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        if (streamerService != null) {
            streamerService.stopStreaming();
        }
    }
}
