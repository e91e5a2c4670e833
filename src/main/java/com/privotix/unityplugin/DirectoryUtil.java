package com.privotix.unityplugin;

import com.weltara.sdk.Utile;

import java.io.File;
import java.io.IOException;

/**
 * Folder helpers for the unpacked game data. The copies throw on the first file that fails.
 */
public class DirectoryUtil {

    public static void DeleteDirectory(File dir) {
        Utile.DeleteDir(dir);
    }

    public static void CopyDirectory(File from, File to) throws IOException {
        File[] files = from.listFiles();
        // listFiles returns null when from is not a readable folder. The target folder may already
        // exist; otherwise it is made with its parents.
        if (files == null || (!to.isDirectory() && !to.mkdirs())) {
            throw new IOException("Can't copy " + from + " to " + to);
        }
        for (File file : files) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                // A failure in a subfolder stops the whole copy and leaves the files already
                // copied in place.
                CopyDirectory(file, target);
            }
            else {
                CopyFile(file, target);
            }
        }
    }

    public static void CopyFile(File from, File to) throws IOException {
        if (!Utile.CopyFile(from, to)) {
            throw new IOException("Can't copy " + from + " to " + to);
        }
    }
}
