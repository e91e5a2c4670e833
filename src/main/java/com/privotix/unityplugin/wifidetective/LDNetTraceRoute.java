package com.privotix.unityplugin.wifidetective;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Traces the route to an address with the device's ping, one hop per TTL from 1 up, on a thread
 * of its own. Each hop goes to Unity as "ttl\taddress\tms" ("*" for a hop that did not answer);
 * the trace ends at the hop where the address itself answers, or after 30 hops.
 */
public class LDNetTraceRoute {
    private static final int kMaxHops = 30;
    // "64 bytes from 127.0.0.1: ... time=0.040 ms" comes from the address, "From 10.0.0.1 ... exceeded" from a hop
    private static final Pattern kFrom = Pattern.compile("(?i)(bytes )?from ([0-9a-f.:]+?):?\\s");
    private static final Pattern kTime = Pattern.compile("time=([0-9.]+)");

    private static LDNetTraceRoute sInstance = null;

    public static synchronized LDNetTraceRoute getInstance() {
        if (sInstance == null) {
            sInstance = new LDNetTraceRoute();
        }
        return sInstance;
    }

    public void startTraceRoute(final String ip, final String gameObjectName, final String callbackName) {
        // A null or empty address starts no thread and sends nothing.
        if (ip == null || ip.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One ping per TTL, in turn; each waits up to 1 s, so 30 silent hops take at least
                // 30 s.
                for (int ttl = 1; ttl <= kMaxHops; ttl++) {
                    String[] hop = traceHop(ip, ttl);
                    // Sent for silent hops too, so Unity gets one line per TTL.
                    UnityPlayer.UnitySendMessage(gameObjectName, callbackName, ttl + "\t" + hop[0] + "\t" + hop[1]);
                    if (hop[2] != null) {
                        break;
                    }
                }
            }
        }, "LDNetTraceRoute").start();
    }

    /** {address or "*", ms or "", non-null when the address itself answered} */
    private static String[] traceHop(String ip, int ttl) {
        String[] hop = {"*", "", null};
        long start = System.nanoTime();
        try {
            // -n skips name lookup, -c 1 sends one packet, -W 1 waits 1 s, -t sets the TTL.
            Process ping = Runtime.getRuntime().exec(new String[] {"ping", "-n", "-c", "1", "-W", "1", "-t", String.valueOf(ttl), ip});
            try (BufferedReader output = new BufferedReader(new InputStreamReader(ping.getInputStream()))) {
                for (String line; (line = output.readLine()) != null; ) {
                    Matcher from = kFrom.matcher(line);
                    if (from.find()) {
                        Matcher time = kTime.matcher(line);
                        hop[0] = from.group(2);
                        // Without a time= field the time is measured from before exec, process
                        // start included: 12345678 ns gives "12.346".
                        hop[1] = time.find() ? time.group(1) : String.format(Locale.US, "%.3f", (System.nanoTime() - start) / 1e6);
                        // Group 1 ("bytes ") appears only in a reply from the address itself, and
                        // a non-null value ends the trace.
                        hop[2] = from.group(1);
                        break;
                    }
                }
            }
            // Stops ping if it is still running after the first matching line.
            ping.destroy();
        } catch (Exception e) {
            DeviceScanManager.LogWarn("LDNetTraceRoute", "traceHop, " + e.toString());
        }
        return hop;
    }
}
