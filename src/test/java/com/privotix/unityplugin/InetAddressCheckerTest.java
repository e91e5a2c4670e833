package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InetAddressCheckerTest {

    private static final String RESULT = "NetworkManager.OnCheckResult: ";

    @Test
    public void aUrlWithPortAndPathIsCheckedOnItsHost() throws Exception {
        Activity activity = TestSupport.startActivity();
        // Port 0 lets the system pick a free loopback port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // The port and path are dropped, and only the host is resolved and reported in
            // "hostAddress".
            JSONObject result = check(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/status");
            assertEquals("127.0.0.1", result.getString("hostAddress"));
            // Results are JSON strings "true" or "false", not booleans.
            assertEquals("true", result.getString("result"));
            assertEquals("true", result.getString("isReachable"));
            assertEquals("", result.getString("errorMsg"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anUnknownHostIsReportedAsAnError() throws Exception {
        Activity activity = TestSupport.startActivity();
        // A malformed IPv6 literal is an unknown host before any name lookup.
        JSONObject result = check(activity, "https://[not-ipv6]/status");
        assertEquals("false", result.getString("result"));
        assertEquals("false", result.getString("isReachable"));
        assertFalse(result.getString("errorMsg").isEmpty());
    }

    @Test
    public void aCheckCanBeStartedAgainFromItsCallback() throws Exception {
        Activity activity = TestSupport.startActivity();
        InetAddressChecker checker = new InetAddressChecker(activity, "https://[not-ipv6]/status", 3000);
        checker.SetUnityGameObjectName("NetworkManager");
        checker.SetUnityGameObjectMethodName("OnCheckResult");
        // The callback starts a new check from inside the first one's result. The first result
        // must still reach the game.
        checker.SetJavaCallback(reachable -> checker.check());
        checker.check();
        assertEquals("false", new JSONObject(TestSupport.awaitMessage(RESULT).substring(RESULT.length())).getString("result"));
    }

    @Test
    public void aServerThatNeverAnswersIsNotOnline() throws Exception {
        Activity activity = TestSupport.startActivity();
        // The backlog is 1 and nothing ever accepts or answers, so the check can only end by
        // timing out.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            InetAddressChecker checker = new InetAddressChecker(activity, "http://127.0.0.1:" + silent.getLocalPort() + "/status", 1000);
            // isOnline runs off the test thread, and the 10-second bound keeps a hanging check
            // from stalling the test.
            assertFalse(Executors.newSingleThreadExecutor().submit(checker::isOnline).get(10, TimeUnit.SECONDS));
        }
    }

    private static JSONObject check(Activity activity, String address) throws Exception {
        InetAddressChecker checker = new InetAddressChecker(activity, address, 3000);
        checker.SetUnityGameObjectName("NetworkManager");
        checker.SetUnityGameObjectMethodName("OnCheckResult");
        checker.check();
        // The text after the prefix is the JSON result.
        return new JSONObject(TestSupport.awaitMessage(RESULT).substring(RESULT.length()));
    }
}
