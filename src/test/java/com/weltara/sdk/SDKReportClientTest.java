package com.weltara.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Each test points the client at a local port through the ReportIP and ReportPort preferences
 * handed to Init.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKReportClientTest {

    @Test
    public void logsAndErrorsGoToTheConfiguredServerInOrder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (ServerSocket server = new ServerSocket(0)) {
            // The ten-second accept timeout makes the test fail, not hang, if no report arrives.
            server.setSoTimeout(10000);
            SharedPreferences settings = context.getSharedPreferences("LaunchLog", 0);
            settings.edit().putString("ReportIP", "127.0.0.1").putInt("ReportPort", server.getLocalPort()).commit();
            SDKReportClient.Init(settings, context.getAssets().open("version/android/version.xml"), "JavaClass2");

            SDKReportClient.SendLog("Enter Application");
            SDKReportClient.SendError("Can't find so");

            // Each report comes on its own connection as one UTF-8 line of JSON. The index counts
            // from 0 after Init, so the log precedes the error.
            JSONObject log = new JSONObject(readLine(server));
            assertEquals("JavaClass2", log.getString("token"));
            assertEquals("1.3.88.416.1", log.getString("version"));
            assertEquals(0, log.getInt("index"));
            assertEquals("Enter Application", log.getString("log"));
            JSONObject error = new JSONObject(readLine(server));
            assertEquals(1, error.getInt("index"));
            assertEquals("Can't find so", error.getString("log"));
        }
    }

    @Test
    public void aReportThatCantBeSentIsDropped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences settings = context.getSharedPreferences("LaunchLog", 0);
        int closedPort;
        // Opening and closing a ServerSocket leaves a port nothing listens on, so the first report
        // cannot be delivered.
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = closed.getLocalPort();
        }
        settings.edit().putString("ReportIP", "127.0.0.1").putInt("ReportPort", closedPort).commit();
        SDKReportClient.Init(settings, context.getAssets().open("version/android/version.xml"), "JavaClass2");
        SDKReportClient.SendLog("lost");
        // This gives the failed send time to end before the port changes.
        Thread.sleep(500);

        try (ServerSocket server = new ServerSocket(0)) {
            server.setSoTimeout(10000);
            settings.edit().putInt("ReportPort", server.getLocalPort()).commit();
            SDKReportClient.Init(settings, context.getAssets().open("version/android/version.xml"), "JavaClass2");
            SDKReportClient.SendLog("kept");
            // Only "kept" arrives: the report to the closed port is not sent again to the new one.
            assertEquals("kept", new JSONObject(readLine(server)).getString("log"));
        }
    }

    private static String readLine(ServerSocket server) throws Exception {
        try (Socket socket = server.accept()) {
            return new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
        }
    }
}
