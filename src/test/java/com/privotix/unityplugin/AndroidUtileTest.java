package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtileTest {

    @Test
    public void deviceValues() throws Exception {
        final Activity activity = TestSupport.startActivity();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512 MiB free and 3 GiB total; the getters report megabytes, so 3 * 1024 = 3072.
        memory.availMem = 512L * 1024 * 1024;
        memory.totalMem = 3L * 1024 * 1024 * 1024;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(512, AndroidUtile.GetFreeMemory(activity));
        assertEquals(3072, AndroidUtile.GetTotalMemory(activity));

        // Robolectric's StatFs uses 4096-byte blocks: 2048 blocks give 8388608 total bytes, and
        // 512 available blocks give 2097152 bytes, reported as 2 MB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2048, 1024, 512);
        assertEquals(2, AndroidUtile.GetFreeDiskSpace());
        assertEquals("state:|path:/data|absolutePath:/data|availableBytes:2097152|totalBytes:8388608", AndroidUtile.GetDataStatFs());

        // The cut-out check waits for the main thread, so the game calls it from its own thread.
        final AtomicBoolean cutout = new AtomicBoolean(true);
        Thread game = new Thread(new Runnable() {
            @Override
            public void run() {
                cutout.set(AndroidUtile.GetDisplayCutoutAndroidP(activity));
            }
        });
        game.start();
        // The main looper must keep being idled so the posted cut-out query can run; without this
        // the game thread would wait forever.
        while (game.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The test display reports no cut-out.
        assertFalse(cutout.get());
    }

    @Test
    public void exitAndRestartGoThroughTheActivities() throws Exception {
        MobaGameUnityActivity unity = TestSupport.launchGame();
        // The old game activity finishes and a fresh MobaGameUnityActivity runs in its place.
        AndroidUtile.ReStart(unity, 0);
        TestSupport.run(200);
        assertTrue(unity.isFinishing());
        MobaGameUnityActivity restarted = TestSupport.running(MobaGameUnityActivity.class);
        assertNotNull(restarted);

        AndroidUtile.ExitGame(restarted);
        TestSupport.run(100);
        assertTrue(restarted.isFinishing());
        // Exit also finishes the MobaGameMainActivityWithExtractor under the game, not only the
        // game activity.
        assertTrue(TestSupport.controller(MobaGameMainActivityWithExtractor.class).get().isFinishing());
    }

    @Test
    public void theFabricFlagIsSetAndCleared() throws Exception {
        Activity activity = TestSupport.startActivity();
        // The flag is tested with external storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AndroidUtile.SetFabricEnabled(activity, true);
        assertTrue(AndroidUtile.IsFabricEnabled(activity));
        AndroidUtile.SetFabricEnabled(activity, false);
        assertFalse(AndroidUtile.IsFabricEnabled(activity));
    }

    @Test
    public void mailBrowserClipboardAndVolume() throws Exception {
        Activity activity = TestSupport.startActivity();
        AndroidUtile.sendEmail("support@example.com", "Lost my gems", activity);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
        assertEquals("Lost my gems", mail.getStringExtra(Intent.EXTRA_TEXT));

        // The intent is sent to the named package and activity rather than to whatever browser the
        // user chose.
        AndroidUtile.OpenBrowser(activity, "https://example.com/news", "com.android.chrome", "com.google.android.apps.chrome.Main");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/news", browser.getDataString());
        assertEquals("com.android.chrome", browser.getComponent().getPackageName());

        AndroidUtile.CopyTextToClipboard(activity, "INVITE-42");
        // The clipboard is set on the main thread, so the looper is idled before reading it back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("INVITE-42", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        // Stream 4 is the alarm stream. 50 percent of its whole-number steps reads back near 0.5,
        // so a tolerance of 0.1 allows for rounding.
        AndroidUtile.ChangeSoundVolume(activity, 4, 50);
        assertEquals(0.5f, AndroidUtile.GetSoundVolume(activity, 4), 0.1f);
    }

    /**
     * With a scale of 100 the level is a percentage; the temperature is in tenths of a degree, so
     * 315 reads as 31.5.
     */
    private static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315);
    }

    @Test
    public void batteryPollsAndPushes() throws Exception {
        Activity activity = TestSupport.startActivity();
        // Sticky, so the polling getters can read it without a registered receiver.
        activity.sendStickyBroadcast(battery(80, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals(80, AndroidUtile.GetBatteryLevel(activity));
        assertTrue(AndroidUtile.GetBatteryChargingState(activity));
        assertEquals(31.5f, AndroidUtile.GetBatteryTemp(activity), 0.01f);

        AndroidUtile.OnRegiesterBatteryInfoReceiver(activity, "Battery");
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the queue after registering so that only the pushed update is checked.
        UnityPlayer.messages.clear();
        activity.sendBroadcast(battery(60, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        // 30 is the length of "Battery.OnReceiveBatteryInfo: ".
        JSONObject info = new JSONObject(TestSupport.awaitMessage("Battery.OnReceiveBatteryInfo: ").substring(30));
        assertEquals("60", info.getString("level"));
        assertEquals(String.valueOf(BatteryManager.BATTERY_STATUS_DISCHARGING), info.getString("status"));

        // A change of less than 5 points is not worth telling, but 20 and 21 always are.
        UnityPlayer.messages.clear();
        // 60 to 58 is only 2 points.
        activity.sendBroadcast(battery(58, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.messages.isEmpty());
        activity.sendBroadcast(battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING));
        activity.sendBroadcast(battery(21, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        // 20 and 21 are one point apart, yet both are pushed.
        assertEquals(2, UnityPlayer.messages.size());
    }

    @Test
    public void theLogcatGivesItsNewestLinesAndIsClearedWhenAsked() throws Exception {
        TestSupport.startActivity();
        // The log lines are written to the file named by LOGCAT_FILE.
        File log = new File(System.getenv("LOGCAT_FILE"));
        Files.write(log.toPath(), "I/Game: start\nI/Game: lobby\nI/Game: match\n".getBytes());

        // "2" gives the newest two lines and "all" gives every line; passing true clears the log
        // after reading, leaving the file empty.
        assertEquals("I/Game: lobby\nI/Game: match\n", AndroidUtile.GetLogcat(false, "2"));
        assertEquals("I/Game: start\nI/Game: lobby\nI/Game: match\n", AndroidUtile.GetLogcat(true, "all"));
        assertEquals(0, log.length());
    }

    @Test
    public void reachabilityAndShellCommandsAnswerUnity() throws Exception {
        Activity activity = TestSupport.startActivity();
        AndroidUtile.CheckInetAddressReachableAsync(activity, "127.0.0.1", 2000, "Network", "OnReachable");
        // 21 is the length of "Network.OnReachable: ". The value is the string "true", not a JSON
        // boolean.
        JSONObject reachable = new JSONObject(TestSupport.awaitMessage("Network.OnReachable: ").substring(21));
        assertEquals("true", reachable.getString("isReachable"));

        AndroidUtile.RuntimeExecAsync(activity, "echo ready", "Shell", "OnExec");
        // The command output keeps its trailing newline.
        assertEquals("Shell.OnExec: ready\n", TestSupport.awaitMessage("Shell.OnExec"));
    }

    @Test
    public void aLocalSocketCanBeClosedWithoutAServer() throws Exception {
        // No server listens on this name, so the connect fails. Closing must still not throw, and
        // writes report failure.
        assertFalse(AndroidUtile.ConnectLocalSocket("perfsdkmon"));
        AndroidUtile.closeLocalSocket("perfsdkmon");
        assertFalse(AndroidUtile.writeLocalSocket("fps"));
    }

    @Test
    public void mediaFilesAndPackageSize() throws Exception {
        Activity activity = TestSupport.startActivity();
        File videos = new File(activity.getFilesDir(), "replays");
        videos.mkdirs();
        File clip = new File(videos, "match.mp4");
        Files.write(clip.toPath(), new byte[] {1, 2, 3});
        new File(videos, "notes.txt").createNewFile();
        // Only the mp4 with metadata is listed and notes.txt is skipped; each entry is
        // name|milliseconds followed by "&".
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "95000");
        assertEquals("match.mp4|95000&", AndroidUtile.getVideoDuration(activity, videos.getPath()));

        File shot = new File(activity.getFilesDir(), "victory.jpg");
        Files.write(shot.toPath(), new byte[] {1});
        AndroidUtile.udpateMedia(activity, shot.getPath());
        // The image is inserted into MediaStore, and a scan broadcast is also sent for the same
        // file.
        try (Cursor added = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[] {"victory.jpg"}, null)) {
            assertEquals(1, added.getCount());
        }
        Intent scan = shadowOf(activity).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(shot), scan.getData());

        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        PackageStats stats = new PackageStats(activity.getPackageName());
        // The sizes are given in bytes and reported in MB as 3|40|120; the other three fields stay
        // 0.
        stats.cacheSize = 3L * 1024 * 1024;
        stats.dataSize = 40L * 1024 * 1024;
        stats.codeSize = 120L * 1024 * 1024;
        shadowOf(activity.getPackageManager()).addPackage(info, stats);
        AndroidUtile.GetPackageTotalSize(activity, activity.getPackageName(), "Storage");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Storage.OnReceivePkgSize: 3|40|120|0|0|0", TestSupport.awaitMessage("Storage.OnReceivePkgSize"));
    }

    private static HttpHandler reply(final String body) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] bytes = body.getBytes("UTF-8");
                // The length is known in advance, so the response is sent with a fixed
                // Content-Length.
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        };
    }

    @Test
    public void httpAndHttpsChecksAnswerWithTheBody() throws Exception {
        Activity activity = TestSupport.startActivity();
        // Port 0 picks any free port; the actual port is read back with getAddress when building
        // the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/verify", reply("ok"));
        http.start();

        KeyStore keys = KeyStore.getInstance("PKCS12");
        // The same key store gives the server its key and, below, gives the client its trust.
        keys.load(getClass().getResourceAsStream("/verify.p12"), "changeit".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(server));
        https.createContext("/verify", reply("secure"));
        https.start();
        // The device trusts the certificate of verify.test.
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, trust.getTrustManagers(), null);
        // This replaces the factory for every HttpsURLConnection in the process, so HttpsVerify
        // trusts the test certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        try {
            // The reply arrives with a newline after the body.
            AndroidUtile.HttpVerify(activity, "http://127.0.0.1:" + http.getAddress().getPort() + "/verify", "{\"connectTimeout\":\"2000\"}", "Check", "OnHttp");
            assertEquals("Check.OnHttp: ok\n", TestSupport.awaitMessage("Check.OnHttp"));
            // The URL uses the loopback address, and the name to check the certificate against is
            // passed separately.
            AndroidUtile.HttpsVerify(activity, "https://127.0.0.1:" + https.getAddress().getPort() + "/verify", "verify.test", "{\"charsetName\":\"UTF-8\"}", "Check", "OnHttps");
            assertEquals("Check.OnHttps: secure\n", TestSupport.awaitMessage("Check.OnHttps"));
        } finally {
            // stop(0) closes at once without waiting for open exchanges.
            http.stop(0);
            https.stop(0);
        }
    }

    @Test
    public void fileUrisAndNotificationStatus() throws Exception {
        Activity activity = TestSupport.startActivity();
        Uri uri = AndroidUtile.GetFileUri(activity, new File(activity.getFilesDir(), "share/replay.mp4"));
        // The authority is the package name plus ".fileprovider", and the files directory is
        // mapped under "files".
        assertEquals("content://com.jalledor.chaoswarfare.fileprovider/files/share/replay.mp4", uri.toString());

        // Notifications start enabled in the shadow manager.
        assertTrue(AndroidUtile.GetNotificationStatus(activity));
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(AndroidUtile.GetNotificationStatus(activity));
    }
}
