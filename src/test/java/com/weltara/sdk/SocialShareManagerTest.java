package com.weltara.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.privotix.unityplugin.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SocialShareManagerTest {

    @Test
    public void sharedTextAndImagesAnswerUnityThroughTheGamesActivity() throws Exception {
        Activity unity = TestSupport.launchGame();
        SocialShareManager.SetCallback("Share");
        SocialShareManager.Init(unity);
        SocialShareManager.Setup();

        SocialShareManager.ShareText("Share with", "Victory", "I won the arena!");
        // ShareText starts a chooser for a result. The actual send intent rides inside it as
        // EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(unity).getNextStartedActivityForResult();
        Intent text = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I won the arena!", text.getStringExtra(Intent.EXTRA_TEXT));
        // Feeding the result back to the game's activity is what produces the Unity message.
        shadowOf(unity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        // The JSON follows the first 20 characters of the message.
        JSONObject result = new JSONObject(TestSupport.awaitMessage("Share.OnShareResult").substring(20));
        assertEquals(0x23, result.getInt("requestCode"));
        assertEquals(Activity.RESULT_OK, result.getInt("resultCode"));

        File shot = new File(unity.getFilesDir(), "shots/victory.png");
        SocialShareManager.ShareSingleImage("Share with", "Victory", "Look!", shot.getPath());
        Intent image = shadowOf(unity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", image.getType());
        // A path under the files directory is shared as a content URI of the file provider, with
        // files/ in place of that directory.
        assertEquals(Uri.parse("content://com.jalledor.chaoswarfare.fileprovider/files/shots/victory.png"), image.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
