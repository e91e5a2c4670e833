package com.weltara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.privotix.unityplugin.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInformationTest {

    @Test
    public void initFillsTheDeviceParametersOnAWorker() throws Exception {
        // Init runs once a process; the game's activities may have run it already.
        TestSupport.setStatic(DeviceInformation.class, "mIsInited", false);
        // Clearing the parameters as well makes GetParams answer the empty string before Init,
        // which the first assertion checks.
        TestSupport.setStatic(DeviceInformation.class, "mDeviceParameters", null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The operator string is split into its first three digits as mcc and the rest as mnc:
        // "310260" gives "310" and "260".
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("310260");
        assertEquals("", DeviceInformation.GetParams("os_name"));

        DeviceInformation.Init(activity.getApplicationContext(), activity);
        // Init fills the values on another thread, so this polls IsFinished every 10 ms for up to
        // ten seconds rather than asserting at once.
        long end = System.currentTimeMillis() + 10000;
        while (!DeviceInformation.IsFinished() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }

        assertEquals("android", DeviceInformation.GetParams("os_name"));
        assertEquals(Build.VERSION.RELEASE, DeviceInformation.GetParams("os_version"));
        assertEquals(Build.MODEL, DeviceInformation.GetParams("device_name"));
        assertEquals("phone", DeviceInformation.GetParams("device_type"));
        assertEquals(String.valueOf(activity.getResources().getDisplayMetrics().widthPixels), DeviceInformation.GetParams("display_width"));
        assertEquals("310", DeviceInformation.GetParams("mcc"));
        assertEquals("260", DeviceInformation.GetParams("mnc"));
        assertFalse(DeviceInformation.GetParams("cpu_type").isEmpty());
        // An unknown key gives the empty string, not null.
        assertEquals("", DeviceInformation.GetParams("no_such_key"));
        String all = DeviceInformation.LazyGetAll();
        assertTrue(all, all.contains("os_name=android") && all.contains("&"));
    }
}
