package com.weltara.sdk;

import android.content.SharedPreferences;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class SDKReportClient {
    private static String mReportIP = "logs.host.example";
    private static int mReportPort = 30071;
    private static String mToken = "JavaActivity";
    private static String mClientVersion = "1.3.88.416.1";
    public static boolean mIsDebugMode = false;

    /**
     * The lock, the running flag, the wait list and the start time make up the sending state
     * shared across all static callers.
     */
    private static ReentrantLock mThreadLock = new ReentrantLock();
    private static boolean mThreadIsRunging = false;
    private static List<SDKReportClientItem> mWaitSendList = new ArrayList<>();
    private static long mCurrentStartTime = 0;

    /**
     * One queued log entry: the text, its index and the time it was captured.
     */
    public static class SDKReportClientItem {
        public String mLogItem;
        public int mLogIndex;
        public long mCurrentTime;
    }

    /**
     * Init, SendReport, SendLog and SendError have empty bodies, so calling them has no effect.
     */
    public static void Init(SharedPreferences settings, InputStream inputStream, String version) {
    }

    private static void SendReport(String log, int logIndex) {
    }

    public static void SendLog(String log) {
    }

    public static void SendError(String log) {
    }
}
