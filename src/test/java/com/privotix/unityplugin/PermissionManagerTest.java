package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppOpsManager;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;

    @Test
    public void grantedPermissionsAreReportedAtOnce() throws Exception {
        Activity activity = TestSupport.startActivity();
        // No permission is granted until the test grants it.
        assertFalse(PermissionManager.IsPermissionGranted(activity, CAMERA));
        shadowOf(activity.getApplication()).grantPermissions(CAMERA, AUDIO);
        assertTrue(PermissionManager.IsPermissionGranted(activity, CAMERA));

        // Permissions are joined by ";". Each answer is "permission|code", where 0 is
        // PERMISSION_GRANTED; with all granted, the answer comes without asking.
        PermissionManager.RequestUserPermissions(activity, CAMERA + ";" + AUDIO);
        assertEquals("PermissionManagerPlugin.RequestSuccess: " + CAMERA + "|0;" + AUDIO + "|0", TestSupport.awaitMessage("PermissionManagerPlugin"));
    }

    @Test
    public void aMissingPermissionIsRequestedAndItsAnswerReported() throws Exception {
        Activity activity = TestSupport.launchGame();
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        PermissionManager.RequestUserPermissions(activity, CAMERA + ";" + AUDIO);

        // CAMERA is already granted, so only AUDIO is requested.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(AUDIO, request.requestedPermissions[0]);
        TestSupport.answerPermissions(activity, request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // Only the denied permission is reported, with -1, which is PERMISSION_DENIED.
        assertEquals("PermissionManagerPlugin.RequestFailed: " + AUDIO + "|-1", TestSupport.awaitMessage("PermissionManagerPlugin"));

        UnityPlayer.messages.clear();
        PermissionManager.RequestUserPermissions(activity, AUDIO);
        // The earlier request code is reused, so the code must stay the same on every request.
        TestSupport.answerPermissions(activity, request.requestCode, new String[] {AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("PermissionManagerPlugin.RequestSuccess: " + AUDIO + "|0", TestSupport.awaitMessage("PermissionManagerPlugin"));

        // An interrupted request comes back with empty arrays and grants nothing.
        UnityPlayer.messages.clear();
        PermissionManager.RequestUserPermissions(activity, AUDIO);
        TestSupport.answerPermissions(activity, request.requestCode, new String[0], new int[0]);
        assertTrue(TestSupport.awaitMessage("PermissionManagerPlugin").startsWith("PermissionManagerPlugin.RequestFailed"));
    }

    @Test
    public void theRationaleComesFirstWhenTheGameAsksForIt() throws Exception {
        Activity activity = TestSupport.startActivity();
        // A rationale is reported only when the system wants one and the game enabled it. -1 means
        // not yet granted.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        PermissionManager.SetShowRationale(true);
        PermissionManager.RequestUserPermissions(activity, CAMERA);
        assertEquals("PermissionManagerPlugin.ShowRationale: " + CAMERA + "|-1", TestSupport.awaitMessage("PermissionManagerPlugin"));

        // Once the game has shown its rationale, this call goes straight to the system request.
        PermissionManager.RequestPermissionsAfterShowRationale(activity, CAMERA);
        assertEquals(CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The flag is static and would carry into other tests.
        PermissionManager.SetShowRationale(false);
    }

    @Test
    public void writeSettingsAreAskedForInTheSystemSettings() throws Exception {
        Activity activity = TestSupport.launchGame();
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        ShadowAppOpsManager shadowAppOps = shadowOf(appOps);
        int uid = Process.myUid();
        // MODE_ERRORED makes the request open the write-settings screen for a result.
        shadowAppOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, uid, activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        PermissionManager.RequestWriteSettingPermission(activity);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());

        // The mode is allowed before the result comes back, so the result reports success with 0.
        shadowAppOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, uid, activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals("PermissionManagerPlugin.RequestSuccess: " + Manifest.permission.WRITE_SETTINGS + "|0", TestSupport.awaitMessage("PermissionManagerPlugin"));
    }
}
