package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.play.core.appupdate.StoreAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InAppUpdateManagerTest {

    private static final String OBJECT = "UpdateManager";
    private static final String STATE = OBJECT + ".OnAppUpdateStateUpdate: ";

    /**
     * Clears earlier messages so only this check's messages are awaited. 26 is the length of
     * ".OnAppUpdateCheckSuccess: " (1 + 23 + 2), and what follows it is the JSON info.
     */
    private static JSONObject check(Activity activity) throws Exception {
        UnityPlayer.messages.clear();
        InAppUpdateManager.CheckAppUpdateInfo(activity);
        assertEquals(OBJECT + ".OnAppUpdateCheckComplete: ", TestSupport.awaitMessage(OBJECT + ".OnAppUpdateCheckComplete"));
        return new JSONObject(TestSupport.awaitMessage(OBJECT + ".OnAppUpdateCheckSuccess: ").substring(OBJECT.length() + 26));
    }

    /**
     * The fake store's state outlives a test, so it goes back to "no update" after each one.
     */
    @After
    public void theStoreHasNoUpdateAgain() {
        StoreAppUpdateManager.setUpdateAvailable(0);
    }

    @Test
    public void aFlexibleUpdateIsFoundDownloadedAndInstalled() throws Exception {
        Activity activity = TestSupport.launchGame();
        assertTrue(InAppUpdateManager.IsAvailable());
        InAppUpdateManager.Init(OBJECT, "{}");
        // 0 makes the store report UPDATE_NOT_AVAILABLE, as the next assertion checks.
        StoreAppUpdateManager.setUpdateAvailable(0);
        assertEquals(String.valueOf(UpdateAvailability.UPDATE_NOT_AVAILABLE), check(activity).getString("updateAvailability"));

        // 2 makes the store report UPDATE_AVAILABLE; "name" then identifies this info in later
        // calls.
        StoreAppUpdateManager.setUpdateAvailable(2);
        JSONObject info = check(activity);
        String name = info.getString("name");
        assertEquals(String.valueOf(UpdateAvailability.UPDATE_AVAILABLE), info.getString("updateAvailability"));
        assertTrue(InAppUpdateManager.IsUpdateTypeAllowed(name, AppUpdateType.FLEXIBLE));

        // Only messages from the flow onward are awaited below.
        UnityPlayer.messages.clear();
        InAppUpdateManager.RegisterListener(name);
        assertTrue(InAppUpdateManager.StartUpdateFlowForResult(name, AppUpdateType.FLEXIBLE, activity));
        ShadowActivity.IntentForResult flow = shadowOf(activity).getNextStartedActivityForResult();
        // The flow is started for a result with request code 7000.
        assertEquals(7000, flow.requestCode);
        shadowOf(activity).receiveResult(flow.intent, Activity.RESULT_OK, null);
        // The result code is passed on as is: -1 is Activity.RESULT_OK.
        assertEquals(OBJECT + ".OnAppUpdateFlowForResult: -1", TestSupport.awaitMessage(OBJECT + ".OnAppUpdateFlowForResult"));
        // The state message names the same info, so the listener is tied to the name it was
        // registered under.
        String downloaded = TestSupport.awaitMessage(STATE, "\"installStatus\":\"" + InstallStatus.DOWNLOADED + "\"");
        assertEquals(name, new JSONObject(downloaded.substring(STATE.length())).getString("name"));

        InAppUpdateManager.CompleteUpdate();
        TestSupport.awaitMessage(OBJECT + ".OnAppUpdateComplete");
        TestSupport.awaitMessage(OBJECT + ".OnAppUpdateSuccess");
        TestSupport.awaitMessage(STATE, "\"installStatus\":\"" + InstallStatus.INSTALLED + "\"");
        InAppUpdateManager.Clear(name);
        // After Clear the name allows no update type.
        assertFalse(InAppUpdateManager.IsUpdateTypeAllowed(name, AppUpdateType.FLEXIBLE));
    }

    @Test
    public void aFlowThatCantStartIsReportedToTheListenerAndReleased() throws Exception {
        Activity activity = TestSupport.startActivity();
        InAppUpdateManager.Init(OBJECT, "{}");
        StoreAppUpdateManager.setUpdateAvailable(2);
        String name = check(activity).getString("name");
        InAppUpdateManager.RegisterListener(name);

        UnityPlayer.messages.clear();
        // With no activity the flow can't start and returns false.
        assertFalse(InAppUpdateManager.StartUpdateFlowForResult(name, AppUpdateType.IMMEDIATE, null));

        // The failure carries the info's name. ".OnAppUpdateStateFailure: " is also 26 characters.
        JSONObject failure = new JSONObject(TestSupport.awaitMessage(OBJECT + ".OnAppUpdateStateFailure: ").substring(OBJECT.length() + 26));
        assertEquals(name, failure.getString("name"));
        assertEquals(OBJECT + ".OnAppUpdateFlowForResult: 1", TestSupport.awaitMessage(OBJECT + ".OnAppUpdateFlowForResult"));
        // After the failed flow the info is released, so its name no longer allows the type.
        assertFalse(InAppUpdateManager.IsUpdateTypeAllowed(name, AppUpdateType.IMMEDIATE));

        // Nothing was downloaded, so completing reports a failure.
        InAppUpdateManager.CompleteUpdate();
        TestSupport.awaitMessage(OBJECT + ".OnAppUpdateFailure: ");
    }
}
