package com.weltara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.PowerManager;

import com.privotix.unityplugin.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtileTest {

    @Test
    public void aRestartIsRefusedWithinASecondOfExit() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Utile.canRestart(activity));
        // onExit stamps the exit time, and canRestart stays false for a second after it. Sleeping
        // 1100 ms leaves a margin over that second.
        Utile.onExit(activity);
        assertFalse(Utile.canRestart(activity));
        Thread.sleep(1100);
        assertTrue(Utile.canRestart(activity));
    }

    @Test
    public void theActivityTagStaysUntilItIsReset() {
        Intent intent = new Intent().putExtra(Utile.ACTIVITY_TAG, 3000).putExtra("PushName", "daily");
        Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();

        // Reading twice gives the same value: GetBuddleTag does not consume the tag.
        assertEquals(3000, Utile.GetBuddleTag(activity));
        assertEquals(3000, Utile.GetBuddleTag(activity));

        Utile.ResetBuddleTag(activity);
        // After ResetBuddleTag the tag reads -1, while other extras on the intent stay.
        assertEquals(-1, Utile.GetBuddleTag(activity));
        assertEquals("daily", activity.getIntent().getStringExtra("PushName"));
    }

    @Test
    public void privateFilesAndDigests() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Utile.writeToFile(activity, "lastOutputApkVersion", "1.3.88"));
        assertEquals("1.3.88", Utile.readFromFile(activity, "lastOutputApkVersion"));
        // A missing file reads as the empty string.
        assertEquals("", Utile.readFromFile(activity, "missing"));

        // MD5 of "abc" is the standard test vector, given as uppercase hex. FileMD5 over the same
        // bytes must match it.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Utile.MD5("abc"));
        File file = new File(activity.getCacheDir(), "abc.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("abc".getBytes("US-ASCII"));
        }
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Utile.FileMD5(file.getPath(), null));

        // Each hash closes its file.
        int open = new File("/proc/self/fd").list().length;
        // 64 hashes that each leaked a descriptor would raise the count by 64. The bound of 32
        // leaves room for descriptors the runtime opens meanwhile.
        for (int i = 0; i < 64; i++) {
            Utile.FileMD5(file.getPath(), null);
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 32);
    }

    @Test
    public void theWakeLockIsHeldUntilUnlocked() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The lock is made once a process; the game's activity may have made it already.
        TestSupport.setStatic(Utile.class, "mWakeLock", null);
        Utile.WakeLock(activity);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // A second WakeLock call while held does not stack: one WakeUnLock releases the lock.
        Utile.WakeLock(activity);
        Utile.WakeUnLock();
        assertFalse(lock.isHeld());
    }
}
