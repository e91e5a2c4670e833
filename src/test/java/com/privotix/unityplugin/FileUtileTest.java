package com.privotix.unityplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class FileUtileTest {

    @Test
    public void assetsAreFoundReadAndUnzipped() throws Exception {
        Activity activity = TestSupport.startActivity();
        // Paths are relative to the assets root.
        assertTrue(FileUtile.IsFileExist("test.zip"));
        assertFalse(FileUtile.IsFileExist("missing.zip"));
        assertArrayEquals("moba library\n".getBytes(StandardCharsets.UTF_8), FileUtile.ReadFile("comlibs/armeabi-v7a/libmoba.bytes"));
        // A missing asset gives null rather than an exception.
        assertNull(FileUtile.ReadFile("missing.zip"));

        File destination = new File(activity.getFilesDir(), "unzipped");
        // The unzip runs asynchronously and reports completion to Unity with an empty message.
        FileUtile.UnzipResToFolder(activity, "test.zip", destination.getPath(), "ResourceManager", "OnUnzipFinished");

        assertEquals("ResourceManager.OnUnzipFinished: ", TestSupport.awaitMessage("ResourceManager.OnUnzipFinished"));
        assertEquals("first\n", DynamicSOLoaderTest.read(new File(destination, "a.txt")));
        // Subfolders inside the zip are recreated under the destination.
        assertEquals("second\n", DynamicSOLoaderTest.read(new File(destination, "sub/b.txt")));
    }
}
