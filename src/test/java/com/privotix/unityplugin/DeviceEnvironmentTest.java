package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceEnvironmentTest {

    /**
     * Preference key under which the chosen path is saved; it must match the key DeviceEnvironment
     * uses.
     */
    private static final String KEY = "__x__PersistPath_x__KEY__";

    @Test
    public void theDataPathIsTheExternalFilesDirAndIsSaved() throws Exception {
        Activity activity = TestSupport.startActivity();
        String path = activity.getExternalFilesDir("").getAbsolutePath();
        assertEquals(path, DeviceEnvironment.GetPersistentDataPath());
        assertEquals(path + "/dragon2017/assets/", DeviceEnvironment.GetPersistentAssetsDataPath());
        assertEquals(path, activity.getSharedPreferences("DeviceSettings", Context.MODE_PRIVATE).getString(KEY, ""));
    }

    @Test
    public void aSavedPathIsKeptOnlyWhileItIsWritable() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The path lookup needs the environment set up for this activity.
        ActivityInstanceManager.SetupEnvironment(activity);
        String files = activity.getFilesDir().getAbsolutePath();
        activity.getSharedPreferences("DeviceSettings", Context.MODE_PRIVATE).edit().putString(KEY, files).commit();
        // Clearing the cached static forces the next call to look the path up again from the
        // preferences.
        TestSupport.setStatic(DeviceEnvironment.class, "mPersistentDataPath", "");
        assertEquals(files, DeviceEnvironment.GetPersistentDataPath());

        // A saved path that cannot be written falls back to the external files directory.
        activity.getSharedPreferences("DeviceSettings", Context.MODE_PRIVATE).edit().putString(KEY, "/no/such/folder").commit();
        TestSupport.setStatic(DeviceEnvironment.class, "mPersistentDataPath", "");
        assertEquals(activity.getExternalFilesDir("").getAbsolutePath(), DeviceEnvironment.GetPersistentDataPath());
    }
}
