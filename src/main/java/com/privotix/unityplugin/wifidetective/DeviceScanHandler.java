package com.privotix.unityplugin.wifidetective;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scans the Wi-Fi network on the scan thread. Message 0 probes every other address of the
 * device's subnet (its Wi-Fi address and netmask), a few at a time; each address that answers is
 * a device, reported to the scan result and to Unity as "ip|mac". Message -1 stops the scan:
 * probes not yet run are dropped and nothing more is reported.
 */
public class DeviceScanHandler extends Handler {
    private static final String TAG = "DeviceScanHandler";
    private static final int kProbeThreads = 8;
    private static final int kProbeTimeoutMs = 1000;

    private Context mContext = null;
    private String mGameObjectName = null;
    private String mScanCallbackName = null;
    private DeviceScanResult mScanResult = null;
    private ExecutorService mProbes = null;
    /**
     * Written on the scan thread and read by the probe threads, hence volatile. It is never
     * cleared, so a later message 0 on this handler reports nothing.
     */
    private volatile boolean mStopped = false;

    public DeviceScanHandler(Looper looper) {
        super(looper);
    }

    public void init(Context context, String gameObjectName, String scanCallbackName, DeviceScanResult scanResult) {
        mContext = context;
        mGameObjectName = gameObjectName;
        mScanCallbackName = scanCallbackName;
        mScanResult = scanResult;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            startScan();
        } else if (msg.what == -1) {
            mStopped = true;
            // Null when no scan has run yet.
            if (mProbes != null) {
                mProbes.shutdownNow();
            }
        }
    }

    private void startScan() {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        // DhcpInfo keeps an address's first byte in the lowest bits of its int.
        int self = Integer.reverseBytes(dhcpInfo.ipAddress);
        int netmask = Integer.reverseBytes(dhcpInfo.netmask);
        int network = self & netmask;
        int broadcast = network | ~netmask;
        DeviceScanManager.LogDebug(TAG, "startScan, hosts " + (network + 1) + " to " + (broadcast - 1));

        mProbes = Executors.newFixedThreadPool(kProbeThreads);
        // Every host is queued at once; a /16 queues 65533 probes.
        for (int host = network + 1; host < broadcast; host++) {
            if (host == self) {
                continue;
            }
            final int address = host;
            mProbes.execute(new Runnable() {
                @Override
                public void run() {
                    probe(address);
                }
            });
        }
        // Queued probes still run after shutdown; only message -1 drops them.
        mProbes.shutdown();
    }

    private void probe(int address) {
        try {
            InetAddress host = InetAddress.getByAddress(ByteBuffer.allocate(4).putInt(address).array());
            // An address that does not answer holds its thread for the full second, so 254 silent
            // hosts on 8 threads take about 32 s.
            if (host.isReachable(kProbeTimeoutMs)) {
                found(new IP_MAC(host.getHostAddress(), readMac(host.getHostAddress())));
            }
        } catch (Exception e) {
            DeviceScanManager.LogWarn(TAG, "probe, " + e.toString());
        }
    }

    /**
     * Synchronized so reports go out one at a time and none passes after the stop check.
     */
    private synchronized void found(IP_MAC device) {
        if (mStopped) {
            return;
        }
        if (mScanResult != null) {
            mScanResult.deviceScanResult(device);
        }
        if (mGameObjectName != null && mScanCallbackName != null) {
            UnityPlayer.UnitySendMessage(mGameObjectName, mScanCallbackName, device.mIp + "|" + device.mMac);
        }
    }

    /** The MAC that the ARP table holds for the address, or "" (Android 10 and on keep it from apps). */
    private static String readMac(String ip) {
        try (BufferedReader arp = new BufferedReader(new FileReader("/proc/net/arp"))) {
            for (String line; (line = arp.readLine()) != null; ) {
                String[] columns = line.trim().split("\\s+");
                // /proc/net/arp rows are "IP, HW type, Flags, HW address, Mask, Device"; column 3
                // is the MAC, and an all-zero one marks an unresolved entry. The header row never
                // matches an address.
                if (columns.length >= 4 && columns[0].equals(ip) && !columns[3].equals("00:00:00:00:00:00")) {
                    return columns[3];
                }
            }
        } catch (Exception e) {
            DeviceScanManager.LogWarn(TAG, "readMac, " + e.toString());
        }
        return "";
    }
}
