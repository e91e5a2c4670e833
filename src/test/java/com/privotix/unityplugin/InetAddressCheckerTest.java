package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class InetAddressCheckerTest {

    private static final String RESULT = "NetworkManager.OnCheckResult: ";

    @Test
    public void aUrlWithPortAndPathIsCheckedOnItsHost() throws Exception {
        Activity activity = TestSupport.startActivity();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            JSONObject result = check(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/status");
            assertEquals("127.0.0.1", result.getString("hostAddress"));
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

    private static JSONObject check(Activity activity, String address) throws Exception {
        InetAddressChecker checker = new InetAddressChecker(activity, address, 3000);
        checker.SetUnityGameObjectName("NetworkManager");
        checker.SetUnityGameObjectMethodName("OnCheckResult");
        checker.check();
        return new JSONObject(TestSupport.awaitMessage(RESULT).substring(RESULT.length()));
    }
}
