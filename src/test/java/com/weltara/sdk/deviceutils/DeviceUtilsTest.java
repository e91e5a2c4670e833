package com.weltara.sdk.deviceutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.privotix.unityplugin.TestSupport;
import com.weltara.sdk.datareport.DataReportManager;
import com.weltara.sdk.mufsdk.R;
import com.weltara.sdk.tools.ActivityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    private static Activity start() throws Exception {
        Activity activity = TestSupport.startActivity();
        ActivityUtil.getInstance().setCurrentActivity(activity);
        return activity;
    }

    @Test
    public void deviceValuesByName() throws Exception {
        Activity activity = start();
        // The values are read once a process; the game's activity is the first to ask.
        TestSupport.setStatic(ShareDeviceUtils.class, "mInstance", null);
        // Every cached reference in both classes must be cleared, or the first GetValue would
        // answer from an earlier activity.
        TestSupport.setStatic(ShareDeviceUtils.class, "mActivity", null);
        TestSupport.setStatic(ShareDeviceUtils.class, "mContext", null);
        TestSupport.setStatic(DeviceUtilsManager.class, "ShareDeviceUtilsObj", null);
        // A known ANDROID_ID lets the values built from it be checked exactly.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1a7c00ffee0042");

        assertEquals("5e1a7c00ffee0042", DeviceUtilsManager.GetValue("GetAndroidId"));
        assertEquals("phone", DeviceUtilsManager.GetValue("GetDeviceType"));
        assertEquals("Chaos Warfare", DeviceUtilsManager.GetValue("GetAppName"));
        assertEquals("1.3.88.416.1", DeviceUtilsManager.GetValue("GetVersionCode"));
        assertEquals("android", DeviceUtilsManager.GetValue("GetOsName"));
        // An unknown name yields the empty string.
        assertEquals("", DeviceUtilsManager.GetValue("NoSuchValue"));
        String unique = DeviceUtilsManager.GetValue("GetDeviceUniqueIdentifier");
        // The unique identifier is 32 lowercase hex digits, then the ANDROID_ID, then "none".
        assertTrue(unique, unique.matches("[0-9a-f]{32}5e1a7c00ffee0042none"));

        // The device id waits for the advertising id before it is kept.
        assertEquals("5e1a7c00ffee0042", DeviceUtilsManager.GetValue("GetDeviceId"));
        // The advertising id is read from the activity's private preferences under GPSAdId. Once
        // present, it is appended to the ANDROID_ID, so the earlier answer was not kept.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putString("GPSAdId", "38400000-8cf0-11bd-b23e-10b96e40000d").commit();
        assertEquals("5e1a7c00ffee004238400000-8cf0-11bd-b23e-10b96e40000d", DeviceUtilsManager.GetValue("GetDeviceId"));
    }

    @Test
    public void theDataFolderTheAlertAndTheNativeBridges() throws Exception {
        Activity activity = start();
        String path = DeviceEnvironment.GetPersistentAssetsDataPath(activity);
        // The data folder ends in muf_sdk/ and exists once asked for.
        assertTrue(path.endsWith("/muf_sdk/"));
        assertTrue(new File(path).isDirectory());

        DeviceEnvironment.ShowAlertDialog("Update", "A new version is ready");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update", shadowOf(alert).getTitle().toString());
        assertEquals("A new version is ready", shadowOf(alert).getMessage().toString());

        // The game's native library is absent here: each bridge logs and goes on.
        DataReportManager.getInstance().setDebug(true);
        // The test passes as long as neither call throws.
        DataReportManager.getInstance().initApp(activity, "key", "secret");
        DataReportManager.getInstance().send("level_up", new HashMap<>(Collections.singletonMap("level", "3")));
    }

    @Test
    public void aShakeShowsTheLogWhichCanBeEmptied() throws Exception {
        Activity activity = start();
        File log = new File(activity.getFilesDir(), "game.log");
        Files.write(log.toPath(), "I/Game: lobby\nE/Game: desync\n".getBytes());
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // The accelerometer is added to the shadow manager so the helper finds a sensor to
        // register with.
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        SensorManagerHelper.getInstance().InstallEasyShowLog(log.getPath());

        // Readings alternate between 30 and 0 on every axis, 60 ms apart, to simulate a shake. At
        // most eight are sent, stopping once the log dialog shows.
        for (int i = 0; i < 8 && !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(60);
            float value = i % 2 == 0 ? 30f : 0f;
            SensorEvent event = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {value, value, value}).build();
            shadowSensors.sendSensorEventToListeners(event);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the file's text from its start.
        assertTrue(((TextView) dialog.findViewById(R.id.txtContent)).getText().toString().startsWith("I/Game: lobby\nE/Game: desync\n"));

        dialog.findViewById(R.id.deletefile).performClick();
        // Deleting asks for confirmation. After the positive button, the file's length reads 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, log.length());
        // The close button dismisses the log dialog.
        dialog.findViewById(R.id.closelogview).performClick();
        assertFalse(dialog.isShowing());
    }
}
