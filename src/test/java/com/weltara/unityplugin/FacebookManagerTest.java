package com.weltara.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.privotix.unityplugin.TestSupport;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest {

    @Test
    public void loginValuesPictureShareAndLogout() throws Exception {
        Activity activity = TestSupport.startActivity();
        FacebookManager.InitFacebook(activity, "100200300", "public_profile,email");
        FacebookManager.SetFacebookCallback("FBLogin");

        FacebookManager.FacebookLogin();
        TestSupport.answerStartedActivity(activity, FacebookManager::onActivityResult);
        assertEquals("FBLogin.__FB_LoginFailed: cancel", TestSupport.awaitMessage("FBLogin"));

        // Cleared so the next await sees this login's message, not the first one.
        UnityPlayer.messages.clear();
        // An account of this type makes the login screen answer with success and this name.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("Anna Berg", "com.facebook.auth.login"));
        FacebookManager.FacebookLogin();
        TestSupport.answerStartedActivity(activity, FacebookManager::onActivityResult);
        assertEquals("FBLogin.__FB_LoginSuccess: ", TestSupport.awaitMessage("FBLogin"));
        String id = FacebookManager.GetFaceBookValue("id");
        assertFalse(id.isEmpty());
        assertEquals("Anna Berg", FacebookManager.GetFaceBookValue("name"));
        assertFalse(FacebookManager.GetFaceBookValue("token").isEmpty());
        FacebookManager.SetFacebookPicture("large");
        // The photo URL is built from the user id and the size set just before.
        assertEquals("https://graph.facebook.com/" + id + "/picture?type=large", FacebookManager.GetFaceBookValue("photoURL"));

        HashMap<String, String> share = new HashMap<>();
        share.put("url", "https://example.com/replay/42");
        share.put("quote", "Victory!");
        FacebookManager.Share(share);
        Intent shared = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("https://example.com/replay/42", shared.getDataString());
        assertEquals("Victory!", shared.getStringExtra(Intent.EXTRA_TEXT));

        FacebookManager.FacebookLogout();
        // After logout the values are empty strings, not null.
        assertEquals("", FacebookManager.GetFaceBookValue("name"));
    }
}
