package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SocialGooglePlayTest {

    private static final String EMAIL = "player@example.com";

    private Activity start(boolean deviceAccount) throws Exception {
        // The default account is kept in a static; clearing it makes each test start with none.
        GoogleApiClient.sDefaultAccount = null;
        Activity activity = TestSupport.startActivity();
        if (deviceAccount) {
            // Sign-in succeeds only with a Google account on the device; start(false) leaves none.
            shadowOf(AccountManager.get(activity)).addAccount(new Account(EMAIL, "com.google"));
        }
        SocialGooglePlay.Init(Collections.<String, Object>singletonMap("clientId", "1234-web.apps.googleusercontent.com"));
        SocialGooglePlay.InitSocialGooglePlay(activity, "GooglePlay");
        return activity;
    }

    private void signIn(Activity activity) throws Exception {
        SocialGooglePlay.Login();
        shadowOf(Looper.getMainLooper()).idle();
        // The sign-in screen's answer is handed to OnActivityResult, as the game's activity
        // forwards it.
        TestSupport.answerStartedActivity(activity, SocialGooglePlay::OnActivityResult);
    }

    @Test
    public void aDeviceAccountSignsInOnce() throws Exception {
        Activity activity = start(true);
        assertTrue(SocialGooglePlay.isGooglePlayServicesAvailable());
        signIn(activity);

        // Exactly five messages: token type, email, account and token all come before success.
        assertEquals(5, UnityPlayer.messages.size());
        assertEquals("GooglePlay.OnSetTokenType: google", UnityPlayer.messages.get(0));
        assertEquals("GooglePlay.OnSetEmail: " + EMAIL, UnityPlayer.messages.get(1));
        assertTrue(UnityPlayer.messages.get(2).matches("GooglePlay.OnSetAccount: .+"));
        assertTrue(UnityPlayer.messages.get(3).matches("GooglePlay.OnSetToken: .+"));
        assertEquals("GooglePlay.OnSignInSucceeded: ", UnityPlayer.messages.get(4));
        // The reconnect that picks up Games opens no second sign-in.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void withNoAccountSignInFails() throws Exception {
        Activity activity = start(false);
        signIn(activity);
        // With no account on the device, the sign-in screen answers as cancelled.
        assertEquals("GooglePlay.OnSignInFailed: status: 12501, statusMessage: SIGN_IN_CANCELLED", TestSupport.awaitMessage("GooglePlay.OnSignInFailed"));
    }

    @Test
    public void theSignedInAccountComesBackSilentlyUntilLogout() throws Exception {
        Activity activity = start(true);
        signIn(activity);
        // Initialising again must keep the account signed in above.
        SocialGooglePlay.InitSocialGooglePlay(activity, "GooglePlay");
        UnityPlayer.messages.clear();

        SocialGooglePlay.LoginWithoutToken();
        shadowOf(Looper.getMainLooper()).idle();
        // A silent login reports success without a token and opens no screen.
        assertEquals("[GooglePlay.OnSetTokenType: google, GooglePlay.OnLightLoginSuccess: ]", UnityPlayer.messages.toString());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // After Logout, a silent login opens the sign-in screen again and signs in through it.
        SocialGooglePlay.Logout();
        shadowOf(Looper.getMainLooper()).idle();
        UnityPlayer.messages.clear();
        SocialGooglePlay.LoginWithoutToken();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.answerStartedActivity(activity, SocialGooglePlay::OnActivityResult);
        TestSupport.awaitMessage("GooglePlay.OnSignInSucceeded");

        // After RevokeAccess, the silent login starts the sign-in screen for a result.
        SocialGooglePlay.RevokeAccess();
        SocialGooglePlay.LoginWithoutToken();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void theAccountPickerAnswersUnity() throws Exception {
        Activity activity = start(true);
        SocialGooglePlay.ChooseAccount();
        TestSupport.answerStartedActivity(activity, SocialGooglePlay::OnActivityResult);
        assertEquals("GooglePlay.onChooseGooglePlayAccount: ", TestSupport.awaitMessage("GooglePlay.onChooseGooglePlayAccount"));

        // With no account left, the picker answers USER CANCEL, and choosing never signs in.
        shadowOf(AccountManager.get(activity)).removeAllAccounts();
        UnityPlayer.messages.clear();
        SocialGooglePlay.ChooseAccount();
        TestSupport.answerStartedActivity(activity, SocialGooglePlay::OnActivityResult);
        assertEquals("GooglePlay.onChooseGooglePlayAccount: USER CANCEL", TestSupport.awaitMessage("GooglePlay.onChooseGooglePlayAccount"));
        assertFalse(UnityPlayer.messages.contains("GooglePlay.OnSignInSucceeded: "));
    }
}
