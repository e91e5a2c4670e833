package com.privotix.unityplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.qiniu.android.storage.UploadManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class QiniuManagerTest {

    private Activity mUnity;
    private File mReplay;

    @Before
    public void setUp() throws Exception {
        mUnity = TestSupport.launchGame();
        // Uploads are stored under this folder, so the test can compare the stored file byte for
        // byte.
        UploadManager.storage = new File(mUnity.getCacheDir(), "storage");
        mReplay = new File(mUnity.getFilesDir(), "match.mp4");
        // The fixed seed gives 600 KiB of the same bytes each run, which is three chunks of 256
        // KiB.
        byte[] bytes = new byte[600 * 1024];
        new Random(7).nextBytes(bytes);
        Files.write(mReplay.toPath(), bytes);

        // QiniuManager keeps one instance for the process; clearing it lets Init take this test's
        // settings.
        TestSupport.setStatic(QiniuManager.class, "instance", null);
        HashMap<String, String> settings = new HashMap<>();
        settings.put("chunkSize", String.valueOf(256 * 1024));
        QiniuManager.Init(mUnity, settings);
        HashMap<String, String> callbacks = new HashMap<>();
        callbacks.put("complete", "OnUploadComplete");
        callbacks.put("progress", "OnUploadProgress");
        QiniuManager.RegisterCallback("Share", callbacks);
    }

    private HashMap<String, String> upload(String key) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("FilePath", mReplay.getPath());
        parameters.put("Bucket", "replays");
        parameters.put("Token", "access:sign:policy");
        parameters.put("Key", key);
        return parameters;
    }

    @Test
    public void aFileIsUploadedUnderItsKey() throws Exception {
        QiniuManager.Upload(upload("2026/match.mp4"));

        assertEquals("Share.OnUploadComplete: complete, , key: 2026/match.mp4, result: ResponseInfo: {statusCode: 200, error: null}, "
                + "JSONObject: {\"key\":\"2026\\/match.mp4\"}", TestSupport.awaitMessage("Share.OnUploadComplete"));
        // Progress is reported per chunk: 256/600 = 0.4267, 512/600 = 0.8533, then 1.0 for the
        // last 88 KiB.
        assertEquals(List.of("Share.OnUploadProgress: 0.4266666666666667", "Share.OnUploadProgress: 0.8533333333333334",
                "Share.OnUploadProgress: 1.0"), UnityPlayer.messages.subList(0, 3));
        assertArrayEquals(Files.readAllBytes(mReplay.toPath()), Files.readAllBytes(new File(UploadManager.storage, "2026/match.mp4").toPath()));
    }

    @Test
    public void aCancelledUploadKeepsNothing() throws Exception {
        QiniuManager.Upload(upload("cancelled.mp4"));
        // Cancelled straight after the call, the upload must leave no file under its key.
        QiniuManager.SetCancelled(true);

        assertEquals("Share.OnUploadComplete: cancelled", TestSupport.awaitMessage("Share.OnUploadComplete"));
        assertFalse(new File(UploadManager.storage, "cancelled.mp4").exists());
        // The next upload starts uncancelled.
        UnityPlayer.messages.clear();
        QiniuManager.Upload(upload("next.mp4"));
        assertTrue(TestSupport.awaitMessage("Share.OnUploadComplete").startsWith("Share.OnUploadComplete: complete, , key: next.mp4"));
    }

    @Test
    public void anUploadWithoutBucketTokenOrKeyIsNotStarted() throws Exception {
        for (String missing : new String[] {"Bucket", "Token", "Key"}) {
            HashMap<String, String> parameters = upload("match.mp4");
            parameters.remove(missing);
            QiniuManager.Upload(parameters);
            shadowOf(Looper.getMainLooper()).idle();
            // The missing field names the failure; none of the three may send a message or create
            // the storage folder.
            assertEquals(missing, List.of(), UnityPlayer.messages);
        }
        assertFalse(UploadManager.storage.exists());
    }
}
