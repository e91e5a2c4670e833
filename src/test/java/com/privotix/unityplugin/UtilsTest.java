package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.os.Build;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void theDeviceChecks() {
        // Robolectric's device reports itself as unknown hardware, as emulators do.
        assertTrue(Utils.CheckEmulator());
        assertFalse(Utils.isRoot());

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off the state is -1. When it is on with nothing connected, it is 0.
        assertEquals(-1, Utils.GetBluetoothState());
        shadowOf(adapter).setEnabled(true);
        assertEquals(0, Utils.GetBluetoothState());
        // Once a headset is connected, its profile state is what gets reported.
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        assertEquals(BluetoothProfile.STATE_CONNECTED, Utils.GetBluetoothState());
    }

    @Test
    public void theBuildValuesOfAPhoneAndOfAnEmulator() {
        // A phone on Android 15, whose serial every app reads as "unknown".
        ReflectionHelpers.setStaticField(Build.class, "BOOTLOADER", "S918BXXU3BWK3");
        ShadowBuild.setBoard("kalama");
        ShadowBuild.setBrand("samsung");
        ShadowBuild.setDevice("dm3q");
        ShadowBuild.setModel("SM-S918B");
        ShadowBuild.setProduct("dm3qxxx");
        ShadowBuild.setHardware("qcom");
        // Every value is a real phone's, so none of them matches an emulator's.
        assertFalse(Utils.CheckEmulatorBuild(null));

        // An emulator's values, read from system properties as Android does.
        ShadowBuild.setBoard(new String("unknown"));
        ShadowBuild.setBrand(new String("generic"));
        ShadowBuild.setHardware(new String("goldfish"));
        // Only board, brand and hardware change. The phone's device, model and product stay, and
        // these three values are enough.
        assertTrue(Utils.CheckEmulatorBuild(null));
    }

    @Test
    public void jsonBecomesMapsAndLists() throws Exception {
        // Nested objects become maps and arrays become lists. JSON null stays JSONObject.NULL
        // rather than Java null.
        Map<String, Object> map = Utils.jsonToMap(new JSONObject("{\"hero\":\"Lyra\",\"level\":12,\"gear\":{\"slots\":[1,\"ring\"]},\"none\":null}"));
        assertEquals("Lyra", map.get("hero"));
        // level comes back as the Integer 12, not as a Long or a Double.
        assertEquals(12, map.get("level"));
        assertEquals(Collections.singletonMap("slots", Arrays.asList(1, "ring")), map.get("gear"));
        assertEquals(JSONObject.NULL, map.get("none"));
    }

    @Test
    public void anAssetIsCopiedToAFolderItMakes() throws Exception {
        Activity activity = TestSupport.startActivity();
        File dir = new File(activity.getFilesDir(), "version/android");
        // The target folder does not exist yet, and the copy creates it.
        assertTrue(Utils.CopyAsset(activity.getAssets(), "version/android/version.xml", dir.getPath(), "version.xml"));
        assertTrue(new String(Files.readAllBytes(new File(dir, "version.xml").toPath())).contains("<version>1.3.88.416.1</version>"));
        // A missing asset gives false instead of throwing.
        assertFalse(Utils.CopyAsset(activity.getAssets(), "no/such.xml", dir.getPath(), "such.xml"));
    }
}
