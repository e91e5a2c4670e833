package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Working replacement for Bugly's crash reporting (outside code; its server can't be had): keeps
 * the app id, the user id and each exception posted, where a test can read them.
 */
public class CrashReport {
    public static final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<Throwable>());
    public static String appId;
    public static String userId;

    public static void initCrashReport(Context context, String crashReportAppId, boolean isDebug) {
        appId = crashReportAppId;
    }

    public static void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void postCatchedException(Throwable thr, Thread thread) {
        exceptions.add(thr);
    }
}
