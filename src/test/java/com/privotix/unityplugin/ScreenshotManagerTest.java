package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotManagerTest {

    /** An app saves an image under Pictures, which MediaStore records; returns its path. */
    private static String saveImage(Activity activity, String name, long taken) throws Exception {
        ContentValues values = new ContentValues();
        // The name is split at its last slash: Screenshots/Shot.png gives Pictures/Screenshots/
        // and Shot.png.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name.substring(name.lastIndexOf('/') + 1));
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + name.substring(0, name.lastIndexOf('/') + 1));
        values.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        // The provider dates each row in seconds: the images come in seconds of their own.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Android's media provider tells the collection's observers; the host's doesn't.
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        // DATA holds the file's path, which is what the manager reports.
        try (Cursor row = activity.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            return row.getString(0);
        }
    }

    @After
    public void stopListening() {
        // Listening stops after each test, so one test's listener cannot report the next test's
        // images.
        ScreenshotManager.StopListen();
    }

    @Test
    public void aNewScreenshotIsReported() throws Exception {
        Activity unity = TestSupport.launchGame();
        ScreenshotManager.SetCallback("Album", "");
        ScreenshotManager.StartListen("{}");
        String shot = saveImage(unity, "Screenshots/Screenshot_20261212-101500.png", System.currentTimeMillis());

        assertEquals("Album.OnScreenshot: " + shot, TestSupport.awaitMessage("Album.OnScreenshot"));
        // Any change to the collection is reported as well, screenshot or not.
        assertEquals("Album.OnMediaContentChanged: ", TestSupport.awaitMessage("Album.OnMediaContentChanged"));
        assertEquals(shot, ScreenshotManager.GetFilePath());
    }

    @Test
    public void onlyNewImagesNamedByAKeywordAreReportedWhileListening() throws Exception {
        Activity unity = TestSupport.launchGame();
        ScreenshotManager.SetCallback("Album", "");
        ScreenshotManager.AddKeyword("victory");
        // With screenshot removed, Screenshot_1 below is not reported; Victory_3 matches victory
        // regardless of case.
        ScreenshotManager.RemoveKeyword("screenshot");
        try {
            ScreenshotManager.StartListen("{}");
            long now = System.currentTimeMillis();
            saveImage(unity, "holiday.png", now);
            saveImage(unity, "Screenshot_1.png", now);
            // Taken a minute before now, so it is too old to report even though its name matches.
            saveImage(unity, "victory_old.png", now - 60000);
            String victory = saveImage(unity, "Victory_3.png", now);
            assertEquals("Album.OnScreenshot: " + victory, TestSupport.awaitMessage("Album.OnScreenshot"));
            // 截屏 ("screenshot") is one of the given keywords.
            String chinese = saveImage(unity, "\u622a\u5c4f_20261212.png", System.currentTimeMillis());
            assertEquals("Album.OnScreenshot: " + chinese, TestSupport.awaitMessage("Album.OnScreenshot", chinese));

            ScreenshotManager.StopListen();
            saveImage(unity, "victory_4.png", System.currentTimeMillis());
            // Each insert while listening gives a change message, followed by a screenshot message
            // when it matches; nothing comes after StopListen.
            assertEquals(List.of("Album.OnMediaContentChanged: ", "Album.OnMediaContentChanged: ", "Album.OnMediaContentChanged: ",
                    "Album.OnMediaContentChanged: ", "Album.OnScreenshot: " + victory, "Album.OnMediaContentChanged: ",
                    "Album.OnScreenshot: " + chinese), UnityPlayer.messages);
        } finally {
            // Keywords outlast the test, so they are put back as they were.
            ScreenshotManager.RemoveKeyword("victory");
            ScreenshotManager.AddKeyword("screenshot");
        }
    }
}
