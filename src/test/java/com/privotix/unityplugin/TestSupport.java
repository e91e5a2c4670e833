package com.privotix.unityplugin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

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

    /** Where the game's activity forwards its activity results. */
    public interface ResultReceiver {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Runs the screen that the activity started for a result (an SDK's sign-in screen, which
     * answers at once) and hands its result on, as the game's activity does.
     */
    public static void answerStartedActivity(Activity activity, ResultReceiver receiver) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Class<? extends Activity> screenClass = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(screenClass, started.intent).create().get();
        receiver.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
