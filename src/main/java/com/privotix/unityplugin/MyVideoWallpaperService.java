package com.privotix.unityplugin;

import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.weltara.sdk.Utile;

import java.io.File;

/**
 * The live wallpaper that WallpaperManager.SetLiveWallpaper offers: it plays the video that
 * Wallpaper built, muted and in a loop, while the wallpaper is visible.
 */
public class MyVideoWallpaperService extends WallpaperService {
    private static final String TAG = "MyVideoWallpaperService";

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    private final class VideoEngine extends Engine {
        private MediaPlayer mMediaPlayer = null;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);

            // Without a built video the wallpaper stays blank.
            File videoFile = Wallpaper.getInstance().getWallpaperVideoFile(MyVideoWallpaperService.this);
            if (!videoFile.exists()) {
                Utile.LogWarn(TAG, "onSurfaceCreated, no video: " + videoFile.getAbsolutePath());
                return;
            }

            try {
                mMediaPlayer = new MediaPlayer();
                // The surface is set before prepare so the frames go to the wallpaper's surface.
                mMediaPlayer.setSurface(holder.getSurface());
                mMediaPlayer.setDataSource(videoFile.getAbsolutePath());
                mMediaPlayer.setLooping(true);
                mMediaPlayer.setVolume(0.0F, 0.0F);
                mMediaPlayer.prepare();
                // When hidden at creation, playback waits for onVisibilityChanged to start it.
                if (isVisible()) {
                    mMediaPlayer.start();
                }
            } catch (Throwable throwable) {
                Utile.LogError(TAG, "onSurfaceCreated, Throwable: " + throwable.toString());
                // Any failure leaves mMediaPlayer null, so visibility changes then do nothing.
                release();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Null when there was no video, setup failed, or the surface was destroyed.
            if (mMediaPlayer == null) {
                return;
            }

            if (visible) {
                mMediaPlayer.start();
            } else {
                mMediaPlayer.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // The player is released with its surface; the next onSurfaceCreated builds a new one.
            release();
        }

        private void release() {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }
}
