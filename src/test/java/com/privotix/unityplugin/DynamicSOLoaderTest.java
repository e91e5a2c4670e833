package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DynamicSOLoaderTest {

    @Test
    public void theUnityAssetTreesAreCopiedWhole() throws Exception {
        Activity activity = TestSupport.startActivity();
        String assets = DeviceEnvironment.GetPersistentAssetsDataPath();

        assertTrue(DynamicSOLoader.CopyUnityIL2CPPAssets(activity, true));

        assertEquals("unity data\n", read(new File(assets, "UnityData/data.unity3d")));
        assertEquals("metadata\n", read(new File(assets, "UnityData/Managed/Metadata/global-metadata.dat")));
        assertEquals("logic library\n", read(new File(assets, "comlibs/armeabi-v7a/liblogic.bytes")));
        assertEquals("moba library\n", read(new File(assets, "comlibs/armeabi-v7a/libmoba.bytes")));
        // The trees were copied by the call above; this call with false returns false.
        assertFalse(DynamicSOLoader.CopyUnityIL2CPPAssets(activity, false));
    }

    @Test
    public void aLibraryIsStagedFromTheApkOrFromTheReadWriteFolder() throws Exception {
        Activity activity = TestSupport.startActivity();
        // 5 is rejected. 2 is accepted, and the paths below use armeabi-v7a.
        assertFalse(DynamicSOLoader.SetCPUArchitecture(5));
        assertTrue(DynamicSOLoader.SetCPUArchitecture(2));

        assertTrue(DynamicSOLoader.CopySOToApplib("libmoba", activity));
        File applib = new File(DynamicSOLoader.GetApplibPath("libmoba"));
        // The code is 10 after a copy from the APK, and 100 below when no library of that name
        // exists.
        assertEquals(10, DynamicSOLoader.m_iCopySoToApplibErrorCode);
        assertEquals("moba library\n", read(applib));
        assertFalse(DynamicSOLoader.CopySOToApplib("libmissing", activity));
        assertEquals(100, DynamicSOLoader.m_iCopySoToApplibErrorCode);

        // The folder must exist before CopySOToReadWrite can place the library in it.
        new File(DeviceEnvironment.GetPersistentAssetsDataPath(), "comlibs/armeabi-v7a").mkdirs();
        assertTrue(DynamicSOLoader.CopySOToReadWrite("libmoba", activity));
        File readWrite = new File(DeviceEnvironment.GetPersistentAssetsDataPath(), "comlibs/armeabi-v7a/libmoba.bytes");
        write(readWrite, "moba update \n");
        // Once a copy is present in the read-write folder, it is staged instead of the APK's.
        assertTrue(DynamicSOLoader.CopySOToApplib("libmoba", activity));
        assertEquals("moba update \n", read(applib));

        // The MD5 of the source is unchanged, so the staged copy is left alone
        write(applib, "MOBA UPDATE \n");
        assertTrue(DynamicSOLoader.CopySOToApplib("libmoba", activity));
        assertEquals("MOBA UPDATE \n", read(applib));
        write(readWrite, "moba update2\n");
        assertTrue(DynamicSOLoader.CopySOToApplib("libmoba", activity));
        assertEquals("moba update2\n", read(applib));

        // Not a real library: the load fails and the staged copy is removed
        DynamicSOLoader.LoadSO("libmoba", activity);
        assertFalse(applib.exists());
    }

    /**
     * Shared by the other tests; reads the whole file as UTF-8.
     */
    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Truncates the file before writing, so the old content never survives.
     */
    static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
