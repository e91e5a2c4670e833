package com.privotix.unityplugin;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /** Draws the frames as the game writes them: frame00001.png and on, each a colour of its own. */
    private static File drawFrames(Context context, int count) throws Exception {
        File folder = new File(context.getCacheDir(), "frames");
        folder.mkdirs();
        for (int i = 1; i <= count; i++) {
            // 48x64 matches the width and height sent in parameters.
            Bitmap frame = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
            // The colour steps by 20 per frame, so frame 12 is rgb(240, 0, 15). The count must
            // stay at 12 or less to keep each channel within 0 to 255.
            frame.eraseColor(Color.rgb(i * 20, 0, 255 - i * 20));
            // %05d pads the number to five digits, so frame 4 is frame00004.png.
            try (OutputStream out = new FileOutputStream(new File(folder, String.format("frame%05d.png", i)))) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return folder;
    }

    private static String parameters(File frames, int frameCount) {
        // The default is two workers and no cache.
        return parameters(frames, frameCount, 2, "");
    }

    private static String parameters(File frames, int frameCount, int threadCount, String cacheIdentifier) {
        // Every value is sent as a JSON string, numbers included. useCache and cacheIdentifier are
        // added only when an identifier is given.
        return "{\"FPS\":\"10\",\"width\":\"48\",\"height\":\"64\",\"fileType\":\"png\",\"frameCount\":\"" + frameCount
                + "\",\"folderPath\":\"" + frames + "\",\"fileNamePrefix\":\"frame\",\"threadCount\":\"" + threadCount + "\""
                + (cacheIdentifier.isEmpty() ? "" : ",\"useCache\":\"true\",\"cacheIdentifier\":\"" + cacheIdentifier + "\"") + "}";
    }

    /** The segment that worker n encodes. */
    private static File segment(Activity activity, int worker) {
        return segment(activity, "", worker);
    }

    private static File segment(Activity activity, String cacheIdentifier, int worker) {
        // Worker n's segment is the cache path with n placed before .mp4, so X.mp4 becomes X2.mp4
        // for worker 2.
        return new File(WallpaperManager.GetWallpaperVideoCacheFilePath(activity, cacheIdentifier).replace(".mp4", worker + ".mp4"));
    }

    /** The host can't read an MP4, so the merge is told the segment's video track and its samples. */
    private static void registerTrack(File segment, byte[] samples) {
        // Keyed by the absolute path, so it must be the same path the merge opens.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(segment.getAbsolutePath()),
                MediaFormat.createVideoFormat("video/avc", 48, 64), samples);
    }

    @Test
    public void numberedFramesBecomeTheWallpaperVideo() throws Exception {
        Activity unity = TestSupport.launchGame();
        File frames = drawFrames(unity, 4);
        // The merged video is segment 1's samples and then segment 2's, so the worker order shows
        // in the bytes.
        registerTrack(segment(unity, 1), "first half,".getBytes());
        registerTrack(segment(unity, 2), "second half".getBytes());

        WallpaperManager.SetCallback("Wallpaper", "");
        // The frames are found in a language that writes its own digits too.
        Locale.setDefault(Locale.forLanguageTag("fa"));
        WallpaperManager.CreateLiveWallpaper(parameters(frames, 4));
        assertEquals("Wallpaper.OnCreateLiveWallpaperCompleted: ", TestSupport.awaitMessage("Wallpaper.OnCreateLiveWallpaperCompleted"));
        // Set back to US once the video is made.
        Locale.setDefault(Locale.US);
        // 0.25 is one frame out of four, and 1.0 is reported at the end.
        assertTrue(UnityPlayer.messages.contains("Wallpaper.OnCreateLiveWallpaperProgress: 0.25"));
        assertTrue(UnityPlayer.messages.contains("Wallpaper.OnCreateLiveWallpaperProgress: 1.0"));
        File video = new File(WallpaperManager.GetWallpaperVideoFilePath(unity));
        assertEquals("first half,second half", new String(Files.readAllBytes(video.toPath())));
        // Merged segments are deleted.
        assertFalse(segment(unity, 1).exists());
        assertFalse(segment(unity, 2).exists());
    }

    @Test
    public void twelveWorkersWithTheCacheOfAnIdentifierOnAFreshInstall() throws Exception {
        Activity unity = TestSupport.launchGame();
        File frames = drawFrames(unity, 12);
        StringBuilder parts = new StringBuilder();
        for (int worker = 1; worker <= 12; worker++) {
            // Each worker has its own samples, so the merged bytes show every segment in worker
            // order.
            registerTrack(segment(unity, "dawn", worker), ("part " + worker + ",").getBytes());
            parts.append("part ").append(worker).append(",");
        }

        WallpaperManager.SetCallback("Wallpaper", "");
        // Twelve workers for twelve frames, with the cache kept under the identifier dawn and
        // nothing cached beforehand.
        WallpaperManager.CreateLiveWallpaper(parameters(frames, 12, 12, "dawn"));
        assertEquals("Wallpaper.OnCreateLiveWallpaperCompleted: ", TestSupport.awaitMessage("Wallpaper.OnCreateLiveWallpaperCompleted"));
        File video = new File(WallpaperManager.GetWallpaperVideoFilePath(unity));
        assertEquals(parts.toString(), new String(Files.readAllBytes(video.toPath())));
        // With the cache on, the file for dawn is still there after the merge.
        assertTrue(new File(WallpaperManager.GetWallpaperVideoCacheFilePath(unity, "dawn")).exists());
    }

    @Test
    public void aCancelWhileTheFramesAreListedMakesNothingMore() throws Exception {
        Activity unity = TestSupport.launchGame();
        File frames = drawFrames(unity, 4);
        registerTrack(segment(unity, 1), "first half,".getBytes());
        registerTrack(segment(unity, 2), "second half".getBytes());
        // A video already in place, which a cancelled run must leave unchanged.
        File video = Wallpaper.getInstance().getWallpaperVideoFile(unity);
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), "the wallpaper before".getBytes());
        final CountDownLatch listing = new CountDownLatch(1);
        final List<String> completions = new ArrayList<>();

        // The callback blocks on the first progress report, so generation is held while the cancel
        // comes in.
        Wallpaper.getInstance().createLiveWallpaper(unity, parameters(frames, 4), progress -> {
            listing.countDown();
            try {
                // This is longer than the rest of the test, so progress cannot move on before the
                // cancel.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, (succeeded, message) -> completions.add(succeeded + message));
        listing.await();
        Wallpaper.getInstance().cancel();

        // Joins every generation thread, so the checks below see the final file and callbacks.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Wallpaper-VideoGenerateThread")) {
                thread.join();
            }
        }
        assertEquals("the wallpaper before", new String(Files.readAllBytes(video.toPath())));
        // A cancelled run reports no completion, neither success nor failure.
        assertEquals(new ArrayList<String>(), completions);
    }

    @Test
    public void theMergeWaitsForEverySegmentToBeFinished() throws Exception {
        final Activity unity = TestSupport.launchGame();
        File frames = drawFrames(unity, 6);
        final List<Integer> unfinished = new ArrayList<>();
        final ByteArrayOutputStream segments = new ByteArrayOutputStream();
        final List<String> completions = new ArrayList<>();

        Wallpaper.getInstance().createLiveWallpaper(unity, parameters(frames, 6), progress -> {
            // From 0.9 on the encoding is reported over: each segment must be a finished MP4, with
            // its index (moov) written, and the merge comes next.
            if (progress >= 0.9F && progress < 1.0F) {
                for (int worker = 1; worker <= 2; worker++) {
                    try {
                        byte[] bytes = Files.readAllBytes(segment(unity, worker).toPath());
                        if (!new String(bytes, ISO_8859_1).contains("moov")) {
                            unfinished.add(worker);
                        }
                        // The tracks are registered from the real bytes here, just before the
                        // merge reads them.
                        registerTrack(segment(unity, worker), bytes);
                        segments.write(bytes);
                    } catch (Exception e) {
                        unfinished.add(worker);
                    }
                }
            }
        }, (succeeded, message) -> completions.add(succeeded + message));

        // Polls up to 1000 times at 10 ms each, about 10 s, for the completion.
        for (int i = 0; i < 1000 && completions.isEmpty(); i++) {
            Thread.sleep(10);
        }
        // A short grace period, so any late second callback would show up in the list.
        Thread.sleep(200);
        assertEquals(new ArrayList<Integer>(), unfinished);
        // Exactly one completion: a success with an empty message.
        assertEquals(List.of("true"), completions);
        File video = Wallpaper.getInstance().getWallpaperVideoFile(unity);
        // The merged video equals both segments' bytes, in worker order.
        assertArrayEquals(segments.toByteArray(), Files.readAllBytes(video.toPath()));
    }

    @Test
    public void theLiveWallpaperPlaysTheVideoAndCanBeCleared() throws Exception {
        Activity unity = TestSupport.launchGame();
        File video = Wallpaper.getInstance().getWallpaperVideoFile(unity);
        video.getParentFile().mkdirs();
        // One byte is enough, because the player gets the media info below instead of reading the
        // file.
        Files.write(video.toPath(), new byte[] {1});
        // 4000 ms long and ready with no delay, keyed by the file's absolute path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        // Collects every player the engine creates, so the test can check its state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        // This opens the system's live wallpaper preview rather than applying the wallpaper.
        assertTrue(WallpaperManager.SetLiveWallpaper(unity));
        Intent preview = shadowOf(unity).getNextStartedActivity();
        assertEquals(android.app.WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        ComponentName component = preview.getParcelableExtra(android.app.WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        // The preview finds the service as a live wallpaper, with its description.
        ResolveInfo service = unity.getPackageManager().resolveService(
                new Intent(WallpaperService.SERVICE_INTERFACE).setComponent(component), PackageManager.GET_META_DATA);
        // Android lists a live wallpaper only if its service requires BIND_WALLPAPER.
        assertEquals(android.Manifest.permission.BIND_WALLPAPER, service.serviceInfo.permission);
        // WallpaperInfo throws when the service lacks its wallpaper meta-data, so building it
        // checks the description.
        assertEquals(component, new WallpaperInfo(unity, service).getComponent());

        // Android runs the service that the preview named.
        WallpaperService wallpaper = (WallpaperService) Robolectric.setupService(
                Class.forName(component.getClassName()).asSubclass(WallpaperService.class));
        WallpaperService.Engine engine = wallpaper.onCreateEngine();
        // The surface comes before visibility, in the order Android calls them.
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        // While visible the video plays in a loop, and once hidden it pauses.
        assertTrue(players.get(0).isPlaying());
        assertTrue(players.get(0).isLooping());
        engine.onVisibilityChanged(false);
        assertFalse(players.get(0).isPlaying());

        assertTrue(WallpaperManager.ClearWallpaper(unity));
    }
}
