/*
 * Joins a list of media files into one MP4 at filepath through VideoComposer, and turns null or
 * empty arguments and any thrown error into a false result.
 */
package com.privotix.unityplugin.images2mp4;

import com.weltara.sdk.Utile;

import java.util.ArrayList;

public class MP4ParserUtil {
    private final static String TAG = "MP4ParserUtil";

    public static boolean merge(String filepath, ArrayList<String> list) {
        if (filepath == null || filepath.isEmpty())
            return false;

        if (list == null || list.isEmpty())
            return false;

        boolean result = false;
        try {
            VideoComposer composer = new VideoComposer(list, filepath);
            result = composer.join();
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "merge, Throwable: " + e.toString());
            }
            // Any Throwable, errors included, ends as false; its message is logged only in debug
            // mode.
            result = false;
        }

        return result;
    }

}
