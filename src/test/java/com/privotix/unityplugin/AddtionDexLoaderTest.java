package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.weltara.sdk.Utile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AddtionDexLoaderTest {

    @Test
    public void theDexIsCopiedOutOnlyWhenItsMd5Changes() throws Exception {
        Activity activity = TestSupport.startActivity();
        File copy = new File(activity.getApplicationInfo().dataDir, "AdditionDex.apk");
        String md5 = DynamicSOLoaderTest.read(new File("src/test/assets/AdditionDex.apk.md5")).trim();

        // The first load copies the asset out and stores the asset's MD5 under
        // lastOutputApkFileMD5.
        AddtionDexLoader.Load(activity, "AdditionDex.apk");
        assertEquals("not a real dex\n", DynamicSOLoaderTest.read(copy));
        assertEquals(md5, Utile.readFromFile(activity, "lastOutputApkFileMD5"));

        // Only the copy on disk is changed and the stored MD5 is left alone, so the load below
        // sees no change and keeps the file.
        DynamicSOLoaderTest.write(copy, "kept");
        AddtionDexLoader.Load(activity, "AdditionDex.apk");
        assertEquals("kept", DynamicSOLoaderTest.read(copy));

        // Any stored MD5 other than the asset's makes the next load copy the asset out again.
        Utile.writeToFile(activity, "lastOutputApkFileMD5", "00000000000000000000000000000000");
        AddtionDexLoader.Load(activity, "AdditionDex.apk");
        assertEquals("not a real dex\n", DynamicSOLoaderTest.read(copy));
    }
}
