package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VKManagerTest {

    @Test
    public void loginFetchesTheProfileAndEveryLoginIsAnswered() throws Exception {
        Activity activity = TestSupport.startActivity();
        // The login screen answers with this account, and its name becomes the stored name.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("Ivan Petrov", "com.vkontakte.account"));
        VKManager.Init(activity, "5550001", "secret", "5.131");
        VKManager.SetCallback("VKLogin");

        VKManager.Login();
        // Answers the screen that Login started and passes the result to onActivityResult.
        TestSupport.answerStartedActivity(activity, VKManager::onActivityResult);
        assertEquals("VKLogin.__VK_LoginSuccess: ", TestSupport.awaitMessage("VKLogin"));
        assertEquals("Ivan Petrov", VKManager.GetValue("name"));
        assertFalse(VKManager.GetValue("id").isEmpty());
        assertFalse(VKManager.GetValue("token").isEmpty());
        // The login asks for no e-mail, so none is stored.
        assertEquals("", VKManager.GetValue("email"));

        // Cleared so that the wait sees only this login's reply.
        UnityPlayer.messages.clear();
        // A second login while signed in starts no screen. Running the main looper is enough to
        // get the answer.
        VKManager.Login();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("VKLogin.__VK_LoginSuccess: ", TestSupport.awaitMessage("VKLogin"));

        // Logout clears the stored values.
        VKManager.Logout();
        assertEquals("", VKManager.GetValue("name"));

        // A login screen that is cancelled is answered as a failure.
        shadowOf(AccountManager.get(activity)).removeAllAccounts();
        UnityPlayer.messages.clear();
        VKManager.Login();
        TestSupport.answerStartedActivity(activity, VKManager::onActivityResult);
        assertTrue(TestSupport.awaitMessage("VKLogin").startsWith("VKLogin.__VK_LoginFailed"));
    }
}
