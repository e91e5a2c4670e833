package com.privotix.unityplugin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;

import org.easydarwin.easyrtmp.push.EasyRTMP;

import java.nio.ByteBuffer;

/**
 * Pushes the screen to an RTMP URL: it captures the screen through MediaProjection with the grant
 * that ShareStream keeps, encodes it as H.264 at the static settings, and hands each encoded frame
 * to EasyRTMP. ShareStream binds it through LocalBinder; while streaming it runs in the
 * foreground, as Android asks of a screen capture.
 */
public class StreamService extends Service {
    private static final String TAG = "StreamService";
    private static final int NOTIFICATION_ID = 1025;

    /**
     * These statics are read only in startStreaming, so a change applies from the next stream.
     */
    private static int mFPS = 30;
    /**
     * Bits per second: 2000000 is 2 Mbit/s.
     */
    private static int mBitrate = 2000000;
    /**
     * Seconds between key frames: 2 s at 30 fps is one key frame every 60 frames.
     */
    private static int mIFrameInterval = 2;
    private static float mScreenScale = 1.0f;

    private final IBinder mBinder = new LocalBinder();
    private EasyRTMP mPusher;
    private MediaCodec mEncoder;
    private MediaProjection mProjection;
    private VirtualDisplay mVirtualDisplay;
    private Thread mDrainThread;
    private volatile boolean mStreaming = false;

    public static void setFPS(int fps) {
        mFPS = fps;
    }

    public static void setBitrate(int bitrate) {
        mBitrate = bitrate;
    }

    public static void setIFrameInterval(int interval) {
        mIFrameInterval = interval;
    }

    public static void setScreenScale(float scale) {
        mScreenScale = scale;
    }

    public class LocalBinder extends Binder {
        StreamService getService() {
            return StreamService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        stopStreaming();
        super.onDestroy();
    }

    public boolean isStreaming() {
        return mStreaming;
    }

    public void startStreaming(String url) {
        // A second start while streaming is ignored, whatever its URL.
        if (mStreaming) {
            return;
        }
        mPusher = new EasyRTMP();
        // On refusal nothing else has been made yet, so there is nothing to stop.
        if (!mPusher.initPush(url, getApplicationContext())) {
            if (YouTubeApi.DEBUG) Log.e(TAG, "startStreaming, the pusher refused " + url);
            mPusher = null;
            return;
        }
        try {
            // Must come before getMediaProjection: from Android 10 a media projection needs a
            // foreground service of that type already running.
            startInForeground();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The encoder wants even sizes.
            int width = ((int) (metrics.widthPixels * mScreenScale)) & ~1;
            // E.g. 1080 x 2340 at scale 0.75 gives 810 x 1755, cleared to 810 x 1754.
            int height = ((int) (metrics.heightPixels * mScreenScale)) & ~1;
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            // The encoder is fed from its input surface, not from buffers.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, mFPS);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mIFrameInterval);
            mEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec allows createInputSurface only after configure and before start.
            Surface surface = mEncoder.createInputSurface();
            mEncoder.start();

            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            mProjection = manager.getMediaProjection(ShareStream.mResultCode, ShareStream.mResultIntent);
            mVirtualDisplay = mProjection.createVirtualDisplay(TAG, width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);

            // Set before the drain thread starts, or its loop would end at once.
            mStreaming = true;
            mDrainThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    drainEncoder();
                }
            }, TAG);
            mDrainThread.start();
        } catch (Throwable e) {
            if (YouTubeApi.DEBUG) Log.e(TAG, "startStreaming, error: " + e.toString());
            // stopStreaming skips whatever was not made before the failure.
            stopStreaming();
        }
    }

    public void stopStreaming() {
        // Clearing the flag first ends the drain loop within one dequeue wait, and join waits for
        // it, so the encoder is stopped only once nothing reads from it.
        mStreaming = false;
        try {
            if (mDrainThread != null) {
                mDrainThread.join();
            }
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
            }
            if (mProjection != null) {
                mProjection.stop();
            }
            if (mEncoder != null) {
                mEncoder.stop();
                mEncoder.release();
            }
        } catch (Throwable e) {
            if (YouTubeApi.DEBUG) Log.e(TAG, "stopStreaming, error: " + e.toString());
        }
        // Outside the try so the pusher stops even when releasing the capture threw.
        if (mPusher != null) {
            mPusher.stop();
        }
        mDrainThread = null;
        mVirtualDisplay = null;
        mProjection = null;
        mEncoder = null;
        mPusher = null;
        // Also runs from onDestroy when nothing was started; every step skips what is null.
        stopForeground(true);
    }

    private void drainEncoder() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (mStreaming) {
            // The 10000 µs (10 ms) wait lets the loop recheck mStreaming; negative results such as
            // a format change are skipped.
            int index = mEncoder.dequeueOutputBuffer(info, 10000);
            if (index < 0) {
                continue;
            }
            ByteBuffer buffer = mEncoder.getOutputBuffer(index);
            // Flags are not checked, so every output buffer is pushed, codec config data included.
            byte[] frame = new byte[info.size];
            buffer.position(info.offset);
            buffer.get(frame);
            // Microseconds to milliseconds: 2500000 µs is pushed as 2500.
            mPusher.push(frame, info.presentationTimeUs / 1000);
            mEncoder.releaseOutputBuffer(index, false);
        }
    }

    private void startInForeground() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Android 8 and on need a channel; creating one that exists again is allowed.
            // IMPORTANCE_LOW keeps it silent.
            notificationManager.createNotificationChannel(new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, TAG);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager())).build();
        if (Build.VERSION.SDK_INT >= 29) {
            // From Android 10 the service must declare the media projection type when it goes to
            // the foreground.
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }
}
