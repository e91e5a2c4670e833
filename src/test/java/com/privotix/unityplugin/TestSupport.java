package com.privotix.unityplugin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Test helpers: an activity set up as the start-up does it, waiting for a message to Unity while
 * the main looper runs, and resetting a static that a job caches for the process.
 */
public class TestSupport {

    /**
     * A new activity made current, with its persistent assets folder created, as
     * MobaGameMainActivityWithExtractor does before it copies or unpacks anything.
     */
    public static Activity startActivity() throws Exception {
        setStatic(DeviceEnvironment.class, "mPersistentDataPath", "");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityInstanceManager.SetupEnvironment(activity);
        FileUtile.SetAssetManager(activity.getAssets());
        new File(DeviceEnvironment.GetPersistentAssetsDataPath()).mkdirs();
        UnityPlayer.messages.clear();
        return activity;
    }

    /** Returns the first message to Unity that starts with the prefix, waiting up to 10 s. */
    public static String awaitMessage(String prefix) throws InterruptedException {
        return awaitMessage(prefix, "");
    }

    /** As awaitMessage(prefix), for a message that also holds the text. */
    public static String awaitMessage(String prefix, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (UnityPlayer.messages) {
                for (String message : UnityPlayer.messages) {
                    if (message.startsWith(prefix) && message.contains(text)) {
                        return message;
                    }
                }
            }
            Thread.sleep(10);
        }
        fail("no message " + prefix + "..." + text + " in " + UnityPlayer.messages);
        return null;
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
