package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privotix.unityplugin.ui.PromptDialog;
import com.unity3d.player.UnityPlayer;
import com.weltara.sdk.Utile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MobaGameActivitiesTest {

    /**
     * The launcher and the Unity activity act on the ACTIVITY_TAG extra.
     */
    private static Intent tag(Class<? extends Activity> to, int tag) {
        return new Intent(RuntimeEnvironment.getApplication(), to).putExtra(Utile.ACTIVITY_TAG, tag);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static MobaGameUnityActivity awaitUnity() throws Exception {
        // Polls up to 100 rounds of TestSupport.run(100) before giving up.
        for (int i = 0; i < 100 && TestSupport.running(MobaGameUnityActivity.class) == null; i++) {
            TestSupport.run(100);
        }
        assertNotNull("the Unity activity did not come up", TestSupport.running(MobaGameUnityActivity.class));
        return TestSupport.running(MobaGameUnityActivity.class);
    }

    @Test
    public void aFirstLaunchUnpacksBehindTheProgressBarThenStartsUnity() throws Exception {
        Activity launcher;
        // The unpack waits for the assets while the splash plays, so the progress screen shows.
        synchronized (RuntimeEnvironment.getApplication().getAssets()) {
            launcher = TestSupport.launch();
            TestSupport.run(1200);
        }
        // Mid-unpack the label shows a whole percentage, such as "37%".
        TextView label = launcher.findViewById(R.id.progress_number_label);
        assertTrue(label.getText().toString().matches("\\d+%"));

        MobaGameUnityActivity unity = awaitUnity();
        // The launcher always hands the Unity activity tag 400 in these tests.
        assertEquals(400, unity.getIntent().getIntExtra(Utile.ACTIVITY_TAG, 0));
        String data = DeviceEnvironment.GetPersistentAssetsDataPath();
        // The "_extractor_" file marks a finished unpack; with it present the next launch skips
        // the unpack.
        assertTrue(new File(data + "_extractor_").exists());
        assertTrue(new File(data + "UnityData/Managed/Metadata/global-metadata.dat").exists());
        assertTrue(new File(data + "version/android/realversion.xml").exists());
        // The label ends at the bar's tip, kept on the screen.
        DisplayMetrics metrics = launcher.getResources().getDisplayMetrics();
        // For example, 1080 px wide at density 3.0 gives 1080 - 150 = 930; the cast truncates the
        // dp product.
        assertEquals(metrics.widthPixels - (int) (metrics.density * 50), ((ViewGroup.MarginLayoutParams) label.getLayoutParams()).leftMargin);
    }

    @Test
    public void anUnpackDoneBeforeTheSplashEndsStartsUnityAndTheNextLaunchSkipsIt() throws Exception {
        TestSupport.launch();
        File flag = new File(DeviceEnvironment.GetPersistentAssetsDataPath() + "_extractor_");
        // The unpack runs off the main thread. This polls up to 500 times, idling the main looper
        // with 10 ms sleeps.
        for (int i = 0; i < 500 && !flag.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(flag.exists());
        awaitUnity();

        // The flag now exists, so this launch reaches Unity within run(300) without unpacking.
        TestSupport.launch();
        TestSupport.run(300);
        assertEquals(400, TestSupport.running(MobaGameUnityActivity.class).getIntent().getIntExtra(Utile.ACTIVITY_TAG, 0));
        assertTrue(new File(DeviceEnvironment.GetPersistentAssetsDataPath() + "UnityData_NEW/data.unity3d").exists());
    }

    @Test
    public void theLauncherDispatchesTheTagsItGets() throws Exception {
        TestSupport.launchGame();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // Tag 2000 makes the launcher start the Unity activity with tag 400.
        TestSupport.deliver(tag(MobaGameMainActivityWithExtractor.class, 2000));
        Intent started = nextStarted();
        assertEquals(MobaGameUnityActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(400, started.getIntExtra(Utile.ACTIVITY_TAG, 0));

        // Tag 30001 schedules a notification alarm from string extras, then starts an activity
        // with tag 700.
        TestSupport.deliver(tag(MobaGameMainActivityWithExtractor.class, 30001).putExtra("name", "energy")
                .putExtra("title", "Chaos Warfare").putExtra("body", "Your energy is full").putExtra("delay", "3600")
                .putExtra("repeat", "false").putExtra("priority", "1"));
        assertEquals("Your energy is full", shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("body"));
        assertEquals(700, nextStarted().getIntExtra(Utile.ACTIVITY_TAG, 0));
        // Tag 30002 cancels the alarm named by "PushName".
        TestSupport.deliver(tag(MobaGameMainActivityWithExtractor.class, 30002).putExtra("PushName", "energy"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        TestSupport.deliver(tag(MobaGameMainActivityWithExtractor.class, 30001).putExtra("name", "arena")
                .putExtra("title", "Chaos Warfare").putExtra("body", "Arena opens").putExtra("delay", "7200"));
        // Tag 30003 cancels every alarm, including "arena", which was scheduled without "repeat"
        // or "priority".
        TestSupport.deliver(tag(MobaGameMainActivityWithExtractor.class, 30003));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Tag 600 finishes the launcher.
        Activity launcher = TestSupport.deliver(tag(MobaGameMainActivityWithExtractor.class, 600));
        assertTrue(launcher.isFinishing());
    }


    @Test
    public void theUnityActivityRestartsAndEndsOnItsTags() throws Exception {
        MobaGameUnityActivity unity = TestSupport.launchGame();
        // Removing the folder shows that tag 3000 writes it again.
        new File(DeviceEnvironment.GetPersistentAssetsDataPath() + "UnityData_NEW").delete();

        TestSupport.deliver(tag(MobaGameUnityActivity.class, 3000));
        // Tag 3000 is consumed: the Unity activity's intent is left with -1.
        assertEquals(-1, unity.getIntent().getIntExtra(Utile.ACTIVITY_TAG, 0));
        assertTrue(new File(DeviceEnvironment.GetPersistentAssetsDataPath() + "UnityData_NEW/data.unity3d").exists());
        TestSupport.run(100);
        assertTrue(unity.isFinishing());
        // The launcher got 2000 and started a new Unity activity.
        MobaGameUnityActivity restarted = TestSupport.running(MobaGameUnityActivity.class);
        assertNotNull(restarted);
        assertEquals(400, restarted.getIntent().getIntExtra(Utile.ACTIVITY_TAG, 0));

        // Tag 6000 ends the Unity activity.
        TestSupport.deliver(tag(MobaGameUnityActivity.class, 6000));
        assertTrue(restarted.isFinishing());
    }

    @Test
    public void aTappedNotificationReopensTheGameWithItsName() throws Exception {
        TestSupport.launchGame();
        Bundle bundle = new Bundle();
        bundle.putString("name", "energy");
        Intent click = new Intent(RuntimeEnvironment.getApplication(), NotificationClickReceiver.class)
                .setAction("notification_clicked").putExtra(NotificationClickReceiver.BUNDLE, bundle);
        new NotificationClickReceiver().onReceive(RuntimeEnvironment.getApplication(), click);
        TestSupport.run(200);

        assertEquals("energy", PushNotifacationManager.GetLaunchNotification());
        // The launch notification is handed out once; a second read gives "".
        assertEquals("", PushNotifacationManager.GetLaunchNotification());
        assertNotNull(TestSupport.running(MobaGameUnityActivity.class));
    }

    @Test
    public void anUnpackThatCantWriteShowsTheNoSpaceDialog() throws Exception {
        TestSupport.startActivity();
        // A file where the unpack needs a folder makes it fail.
        Files.write(new File(DeviceEnvironment.GetPersistentAssetsDataPath() + "UnityData").toPath(), new byte[] {1});
        Activity launcher = TestSupport.launch();
        TestSupport.run(2000);

        // The no-space prompt opens storage settings on its positive button and finishes the
        // launcher; Unity never starts.
        PromptDialog dialog = (PromptDialog) ShadowDialog.getLatestDialog();
        assertEquals(launcher.getString(R.string.SpaceTips), ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        dialog.findViewById(R.id.btnPositive).performClick();
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, nextStarted().getAction());
        assertTrue(launcher.isFinishing());
        assertNull(TestSupport.running(MobaGameUnityActivity.class));
    }

    @Test
    public void afterTheErrorDialogTheLauncherStillEndsItsLifecycle() throws Exception {
        TestSupport.launchGame();
        MobaGameMainActivityWithExtractor launcher = TestSupport.running(MobaGameMainActivityWithExtractor.class);
        try {
            // ShowErrorDialog throws after posting the dialog, which shows only once the main
            // looper idles.
            launcher.ShowErrorDialog("Exception at Create");
            fail();
        } catch (RuntimeException expected) {
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("oops", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The lifecycle must still reach destroy after the error.
        TestSupport.controller(MobaGameMainActivityWithExtractor.class).pause().stop().destroy();
        assertTrue(launcher.isDestroyed());
    }

    @Test
    public void theUnityActivitysStaticsAndForwarding() throws Exception {
        MobaGameUnityActivity unity = TestSupport.launchGame();

        // An app link opened while the game runs reaches Unity through the launcher.
        Intent link = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(unity.getPackageName());
        TestSupport.deliver(link.setData(Uri.parse("chaoswarfare://invite?code=42")));
        TestSupport.run(100);
        assertEquals("chaoswarfare://invite?code=42", MobaGameUnityActivity.GetDeepLinkUrl());
        // The deep link is read once by getDeepLinkURI and is "" afterwards.
        assertEquals("chaoswarfare://invite?code=42", MobaGameUnityActivity.getDeepLinkURI());
        assertEquals("", MobaGameUnityActivity.getDeepLinkURI());

        // The copied library's content shows that 2 selects armeabi-v7a.
        assertTrue(MobaGameUnityActivity.SetCPUArchitecture(2));
        assertTrue(MobaGameUnityActivity.CopySOToAppLib());
        assertEquals("placeholder for the game logic library (armeabi-v7a)\n", new String(Files.readAllBytes(new File(MobaGameUnityActivity.GetSOPath()).toPath())));
        MobaGameUnityActivity.setupIL2CPP();
        // getSDPath gives the external storage directory only while storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().toString(), MobaGameUnityActivity.getSDPath());

        View splash = unity.findViewById(R.id.my_relative_layout_id);
        MobaGameUnityActivity.StopSplashScreenFromCSharp();
        // The splash is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, splash.getVisibility());

        final List<String> heard = new ArrayList<>();
        MobaGameUnityActivity.AddGameActivityEventListener(new GameActivityEventListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                heard.add("result " + requestCode);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                heard.add("permissions " + requestCode);
            }
        });
        // Results reaching the activity are forwarded to each added listener.
        unity.onActivityResult(5, Activity.RESULT_OK, null);
        unity.onRequestPermissionsResult(6, new String[0], new int[0]);
        assertEquals("[result 5, permissions 6]", heard.toString());

        // The network receiver registered on resume tells the game of each change.
        AndroidUtile.RegisterNetworkStateChangedCallback(unity, "Network", "OnNetworkChanged");
        unity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        // The payload is three booleans joined by "|".
        assertTrue(TestSupport.awaitMessage("Network.OnNetworkChanged: ").matches(".*: (true|false)\\|(true|false)\\|(true|false)"));
        AndroidUtile.UnRegisterNetworkStateChangedCallback(unity, "Network", "OnNetworkChanged");
    }
}
