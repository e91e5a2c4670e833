/*
 * Queues log and error lines and sends them to a report server over plain TCP, each as one
 * newline-terminated JSON object. Init sets the server address, token, client version and the zero
 * point for timestamps. SendLog and SendError enqueue under a shared ReentrantLock, and the
 * running flag lets at most one background thread drain the queue at a time. Init should run
 * before the first report, because the time field subtracts mCurrentStartTime, which is 0 until
 * then.
 */
package com.weltara.sdk;

import android.content.SharedPreferences;
import android.util.Xml;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class SDKReportClient {
    private static String mReportIP = "logs.host.example";
    private static int mReportPort = 30071;
    private static String mToken = "JavaActivity";
    private static String mClientVersion = "1.3.88.416.1";
    public static boolean mIsDebugMode = false;

    private static ReentrantLock mThreadLock = new ReentrantLock();
    /**
     * True while a sender thread is draining the queue; it is read and written only under
     * mThreadLock, which keeps a second sender from starting.
     */
    private static boolean mThreadIsRunging = false;
    private static List<SDKReportClientItem> mWaitSendList = new ArrayList<>();
    private static long mCurrentStartTime = 0;

    public static class SDKReportClientItem {
        public String mLogItem;
        public int mLogIndex;
        public long mCurrentTime;
    }

    /**
     * Starts the launch clock, takes the tag as token and the client version from the version
     * file's text (e.g. {@code <version>1.3.88.416.1</version>}). The settings "ReportIP" and
     * "ReportPort" point the reports at another server.
     */
    public static void Init(SharedPreferences settings, InputStream inputStream, String version) {
        mCurrentStartTime = System.currentTimeMillis();
        mToken = version;
        // Missing keys keep the current values, so without these settings the built-in host and
        // port are used.
        mReportIP = settings.getString("ReportIP", mReportIP);
        mReportPort = settings.getInt("ReportPort", mReportPort);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            // Only the first text node that is not pure whitespace is taken, and the loop stops
            // there; e.g. <v> 2.0 </v> gives "2.0" after trim.
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.TEXT && !parser.isWhitespace()) {
                    mClientVersion = parser.getText().trim();
                    break;
                }
            }
            inputStream.close();
        } catch (Throwable e) {
            Utile.LogError("SDKReportClient", "Init, version Throwable: " + e.toString());
        }
    }

    /**
     * Queues the entry and starts the sender unless it is already running.
     */
    private static void SendReport(String log, int logIndex) {
        SDKReportClientItem item = new SDKReportClientItem();
        item.mLogItem = log;
        item.mLogIndex = logIndex;
        item.mCurrentTime = System.currentTimeMillis();
        mThreadLock.lock();
        try {
            mWaitSendList.add(item);
            // A running sender takes this item on a later pass, because its empty check and its
            // flag reset happen under this same lock, so no queued item is left without a sender.
            if (mThreadIsRunging) {
                return;
            }
            mThreadIsRunging = true;
        } finally {
            mThreadLock.unlock();
        }
        // The thread is started after the lock is released, so callers never hold the lock while a
        // thread starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SendWaitingItems();
            }
        }, "SDKReportClient").start();
    }

    /**
     * Sends the queue in order, one JSON line per connection: token, version, index (0 a log,
     * 1 an error), the time in ms since Init and the text. An entry that can't be sent is dropped.
     */
    private static void SendWaitingItems() {
        while (true) {
            SDKReportClientItem item;
            mThreadLock.lock();
            try {
                if (mWaitSendList.isEmpty()) {
                    // Clearing the flag in the same locked step as the empty check means a
                    // concurrent SendReport either adds before this check and is drained, or sees
                    // false and starts a new thread.
                    mThreadIsRunging = false;
                    return;
                }
                item = mWaitSendList.remove(0);
            } finally {
                mThreadLock.unlock();
            }
            try (Socket socket = new Socket()) {
                // The connect gives up after 3000 ms; the write below has no timeout of its own.
                socket.connect(new InetSocketAddress(mReportIP, mReportPort), 3000);
                JSONObject json = new JSONObject();
                json.put("token", mToken);
                json.put("version", mClientVersion);
                json.put("index", item.mLogIndex);
                // Example: Init at 1000 ms and an entry queued at 4500 ms gives time 3500.
                json.put("time", item.mCurrentTime - mCurrentStartTime);
                json.put("log", item.mLogItem);
                OutputStream out = socket.getOutputStream();
                out.write((json.toString() + "\n").getBytes("UTF-8"));
                out.flush();
            } catch (Throwable e) {
                // Any failure, from connect to write, drops only this entry; the loop goes on with
                // the next one.
                Utile.LogWarn("SDKReportClient", "dropped: " + item.mLogItem + ", " + e.toString());
            }
        }
    }

    public static void SendLog(String log) {
        SendReport(log, 0);
    }

    /**
     * Index 1 marks the entry as an error; SendLog uses 0.
     */
    public static void SendError(String log) {
        SendReport(log, 1);
    }
}
