/*
 * Logs at debug, info, warn and error levels under the fixed tag "Native", after formatting the
 * message with Util.formatString and the given arguments.
 */
package com.weltara.sdk;

import android.util.Log;

public class MufLog {

    public static void debug(String format,Object... params) {
        Log.d("Native", Util.formatString(format, params));
    }

    public static void info(String format, Object... params) {
        Log.i("Native", Util.formatString(format, params));
    }

    public static void warn(String format, Object... params) {
        Log.w("Native", Util.formatString(format, params));
    }

    public static void error(String format, Object... params) {
        Log.e("Native", Util.formatString(format, params));
    }

}
