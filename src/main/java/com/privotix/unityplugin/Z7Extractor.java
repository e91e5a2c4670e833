package com.privotix.unityplugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Unpacks a 7z asset into the persistent assets folder on a worker thread. The handler gets
 * arg1 = 1 with arg2 = the entry count, 2 with obj = the entry name for each entry, 4 when all
 * are done, or 3 with obj = the error text.
 */
public class Z7Extractor {

    public static void StartExtract(final Handler handler, final String assetName) {
        // Taken on the caller's thread; the worker uses it for the cache folder and the assets.
        final Activity activity = ActivityInstanceManager.GetCurrentActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // SevenZFile needs random access, so the asset is first copied out of the APK.
                File archive = new File(activity.getCacheDir(), assetName + ".7z");
                try {
                    InputStream in = activity.getAssets().open(assetName);
                    // Replaces a copy left by an earlier run.
                    Files.copy(in, archive.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    in.close();
                    File destination = new File(DeviceEnvironment.GetPersistentAssetsDataPath());
                    try (SevenZFile sevenZFile = SevenZFile.builder().setFile(archive).get()) {
                        int count = 0;
                        // A first pass only counts, so message 1 can give the total before any
                        // entry is written.
                        for (SevenZArchiveEntry entry : sevenZFile.getEntries()) {
                            count++;
                        }
                        Post(handler, 1, count, null);
                        byte[] buffer = new byte[64 * 1024];
                        SevenZArchiveEntry entry;
                        while ((entry = sevenZFile.getNextEntry()) != null) {
                            // Entry names are joined to the destination as they stand.
                            File file = new File(destination, entry.getName());
                            if (entry.isDirectory()) {
                                file.mkdirs();
                            }
                            else {
                                // The parent is made here because a file entry may come before the
                                // entry of its folder.
                                file.getParentFile().mkdirs();
                                try (OutputStream out = new FileOutputStream(file)) {
                                    // read gives the current entry's bytes and -1 at its end; an
                                    // empty entry leaves an empty file.
                                    for (int read; (read = sevenZFile.read(buffer)) > 0; ) {
                                        out.write(buffer, 0, read);
                                    }
                                }
                            }
                            // Sent for folder entries as well as files.
                            Post(handler, 2, 0, entry.getName());
                        }
                    }
                    Post(handler, 4, 0, null);
                } catch (Throwable e) {
                    // Files written before the failure stay; message 3 comes instead of 4.
                    Post(handler, 3, 0, e.toString());
                } finally {
                    // The cache copy is removed on success and on failure.
                    archive.delete();
                }
            }
        }, "Z7Extractor").start();
    }

    /**
     * The kind goes in arg1, not in Message.what, which stays 0.
     */
    private static void Post(Handler handler, int what, int count, String text) {
        Message message = handler.obtainMessage();
        message.arg1 = what;
        message.arg2 = count;
        message.obj = text;
        handler.sendMessage(message);
    }
}
