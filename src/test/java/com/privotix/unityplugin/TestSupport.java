package com.privotix.unityplugin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;
import com.weltara.sdk.SDKReportClient;
import com.weltara.sdk.Utile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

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
        // The persistent path is kept in a static; clearing it lets this test's activity set its
        // own.
        setStatic(DeviceEnvironment.class, "mPersistentDataPath", "");
        // A port just freed with nothing listening, so launch log reports go nowhere.
        sendLaunchLogTo(closedPort());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityInstanceManager.SetupEnvironment(activity);
        FileUtile.SetAssetManager(activity.getAssets());
        new File(DeviceEnvironment.GetPersistentAssetsDataPath()).mkdirs();
        UnityPlayer.messages.clear();
        return activity;
    }

    /**
     * The launch log goes to this machine, to the port given. Each test's app has new folders, so
     * FileProvider's roots, which it keeps for the process, are read anew.
     */
    public static void sendLaunchLogTo(int port) throws Exception {
        setStatic(FileProvider.class, "sCache", new HashMap<>());
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("LaunchLog", 0);
        // commit writes at once, before Init is handed the settings.
        settings.edit().putString("ReportIP", "127.0.0.1").putInt("ReportPort", port).commit();
        SDKReportClient.Init(settings, RuntimeEnvironment.getApplication().getAssets().open("version/android/version.xml"), "JavaClass2");
    }

    /**
     * Binds port 0 for a free port and closes it, so nothing listens there.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static final Map<Class<?>, ActivityController<? extends Activity>> sActivities = new HashMap<>();

    /**
     * Starts the manifest's launcher activity as Android does, on a device where the game has not
     * run yet.
     */
    public static Activity launch() throws Exception {
        return launch(closedPort());
    }

    /** As launch(), with the launch log going to that port of this machine. */
    public static Activity launch(int launchLogPort) throws Exception {
        setStatic(DeviceEnvironment.class, "mPersistentDataPath", "");
        sendLaunchLogTo(launchLogPort);
        // Activities from an earlier launch are forgotten, so the launcher comes up new.
        sActivities.clear();
        UnityPlayer.messages.clear();
        return deliver(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /**
     * Hands the intent on as Android does with the game's singleTask activities: to the running
     * activity's onNewIntent, or to a new activity, which comes up.
     */
    public static Activity deliver(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> running = sActivities.get(type);
        // A finishing activity gets no intent; a new one is built in its place.
        if (running != null && !running.get().isFinishing()) {
            running.newIntent(intent);
        } else {
            running = Robolectric.buildActivity(type, intent).setup();
            sActivities.put(type, running);
            System.out.println("Activity up: " + type.getSimpleName() + ", tag " + intent.getIntExtra(Utile.ACTIVITY_TAG, 0));
        }
        return running.get();
    }

    /** How Android drives that activity's lifecycle. */
    public static ActivityController<? extends Activity> controller(Class<? extends Activity> type) {
        return sActivities.get(type);
    }

    /** The running activity of that class, or null. */
    public static <T extends Activity> T running(Class<T> type) {
        ActivityController<? extends Activity> running = sActivities.get(type);
        return running == null || running.get().isFinishing() ? null : type.cast(running.get());
    }

    /**
     * Runs the main looper for that much device time, in steps that leave the worker threads time
     * to post, and delivers every activity started meanwhile.
     */
    public static void run(long millis) throws Exception {
        // Steps of 50 ms, so run(1000) idles the looper 20 times; the 2 ms real sleep gives worker
        // threads time to post.
        for (long step = 0; step < millis; step += 50) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Starts made meanwhile are handed on after each step, so a chain of starts is
            // followed through.
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                deliver(started);
            }
        }
    }

    /**
     * Launches the game and runs the start-up until the Unity activity is up and the launcher has
     * settled, with no start left to hand on.
     */
    public static MobaGameUnityActivity launchGame() throws Exception {
        launch();
        // Up to 200 runs of 100 ms, 20 s of device time.
        for (int i = 0; i < 200 && running(MobaGameUnityActivity.class) == null; i++) {
            run(100);
        }
        // One more second lets the launcher settle after the Unity activity is up.
        run(1000);
        MobaGameUnityActivity unity = running(MobaGameUnityActivity.class);
        // Robolectric keeps each start in a second list, for starts for a result: empty it.
        while (unity != null && shadowOf(unity).getNextStartedActivityForResult() != null) {
        }
        return unity;
    }

    /** Returns the first message to Unity that starts with the prefix, waiting up to 10 s. */
    public static String awaitMessage(String prefix) throws InterruptedException {
        return awaitMessage(prefix, "");
    }

    /** As awaitMessage(prefix), for a message that also holds the text. */
    public static String awaitMessage(String prefix, String text) throws InterruptedException {
        // The deadline is real time, not device time, because work on other threads needs
        // wall-clock time to finish.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Messages may be added from other threads while the looper runs, so the list is read
            // under its own lock.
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
        // Not reached, as fail throws.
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
        // Only create is run: the screen's result is read straight after it.
        Activity screen = Robolectric.buildActivity(screenClass, started.intent).create().get();
        receiver.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the activity's permission request as Android does. */
    public static void answerPermissions(Activity activity, int requestCode, String[] permissions, int[] results) throws Exception {
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Android delivers a permission answer through this hidden method with the
        // "@android:requestPermissions:" tag, which reaches onRequestPermissionsResult as the
        // system would.
        Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult", String.class, int.class, int.class, Intent.class, String.class);
        dispatch.setAccessible(true);
        dispatch.invoke(activity, "@android:requestPermissions:", requestCode, Activity.RESULT_OK, data, "permissions");
    }

    /**
     * Sets a static field, private or not; a null value clears it.
     */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
