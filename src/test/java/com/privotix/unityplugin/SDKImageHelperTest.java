package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class SDKImageHelperTest {

    /**
     * A quality-100 JPEG of one flat colour, so the centre pixel still reads as that colour after
     * compression.
     */
    private static void writeImage(OutputStream out, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
    }

    /**
     * The thresholds leave room for JPEG rounding, and only the centre pixel is checked.
     */
    private static boolean isRed(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int color = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.red(color) > 200 && Color.green(color) < 50 && Color.blue(color) < 50;
    }

    /** Plays the crop screen: it writes a red square to the output it was given. */
    private static void crop(Activity unity, Intent answer) throws Exception {
        ShadowActivity.IntentForResult chooser = shadowOf(unity).getNextStartedActivityForResult();
        // The crop screen is started for a result through a chooser, whose target is carried in
        // EXTRA_INTENT.
        assertEquals(13, chooser.requestCode);
        Intent crop = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The square's side is the crop's own outputX, so the file written matches the size the
        // helper asked for.
        int size = crop.getIntExtra("outputX", 0);
        writeImage(unity.getContentResolver().openOutputStream((Uri) crop.getParcelableExtra("output")), size, size, Color.RED);
        shadowOf(unity).receiveResult(chooser.intent, Activity.RESULT_OK, answer);
    }

    @Test
    public void aPickedImageIsCroppedToBothSizes() throws Exception {
        Activity unity = TestSupport.launchGame();
        File picked = new File(unity.getCacheDir(), "beach.jpg");
        // The picked image is blue and the crop writes red, so red files prove they came from the
        // crop output.
        writeImage(new FileOutputStream(picked), 400, 300, Color.BLUE);
        String saveDir = new File(unity.getFilesDir(), "avatar").getPath();

        SDKImageHelper.Init(unity, "Avatar");
        // Given with a trailing slash here and without one below, the reported path is the same
        // either way.
        SDKImageHelper.OpenAlbum(saveDir + "/", true, 300);
        ShadowActivity.IntentForResult album = shadowOf(unity).getNextStartedActivityForResult();
        assertEquals(12, album.requestCode);
        shadowOf(unity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop screen answers with the picture it was given; the crop is in its output.
        crop(unity, new Intent().setData(Uri.fromFile(picked)));

        assertEquals("Avatar.OnGetImage: " + saveDir + "/sdk_image.jpg", TestSupport.awaitMessage("Avatar.OnGetImage"));
        assertEquals("Avatar.OnGetHDImage: " + saveDir + "/sdk_image_hd.jpg", TestSupport.awaitMessage("Avatar.OnGetHDImage"));
        assertTrue(isRed(saveDir + "/sdk_image.jpg"));
        assertTrue(isRed(saveDir + "/sdk_image_hd.jpg"));
        // One crop yields both files, and the HD one is as wide as the 300 given to OpenAlbum.
        assertEquals(300, BitmapFactory.decodeFile(saveDir + "/sdk_image_hd.jpg").getWidth());
    }

    @Test
    public void aPhotoIsCroppedAndACancelledOneIsNot() throws Exception {
        Activity unity = TestSupport.launchGame();
        String saveDir = new File(unity.getFilesDir(), "avatar").getPath();
        SDKImageHelper.Init(unity, "Avatar");

        SDKImageHelper.TakePhoto(saveDir, false, 0);
        ShadowActivity.IntentForResult camera = shadowOf(unity).getNextStartedActivityForResult();
        // A cancelled camera opens no crop screen.
        shadowOf(unity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(unity).getNextStartedActivityForResult());

        SDKImageHelper.TakePhoto(saveDir, false, 0);
        camera = shadowOf(unity).getNextStartedActivityForResult();
        assertEquals(11, camera.requestCode);
        Intent capture = camera.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // As a real camera does, the test writes the photo to the output URI given in the capture
        // intent.
        writeImage(unity.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra("output")), 640, 480, Color.GREEN);
        shadowOf(unity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // This crop answers with no data, so the helper must read the crop from its output.
        crop(unity, null);

        assertEquals("Avatar.OnGetImage: " + saveDir + "/sdk_image.jpg", TestSupport.awaitMessage("Avatar.OnGetImage"));
        // With no HD and size 0, the image comes out 150 wide and no HD message is sent.
        assertEquals(150, BitmapFactory.decodeFile(saveDir + "/sdk_image.jpg").getWidth());
        assertTrue(UnityPlayer.messages.toString(), !UnityPlayer.messages.toString().contains("OnGetHDImage"));
    }
}
