package com.privotix.unityplugin.wifidetective;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.privotix.unityplugin.TestSupport;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.CellSignalStrengthWcdmaBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanManagerTest {

    /** The device's Wi-Fi is 127.0.0.1 with that netmask: every address of its subnet is this machine. */
    private static void joinWifi(Context context, int netmask) {
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo holds addresses in little-endian order, hence reverseBytes. 0x7f000001 is
        // 127.0.0.1.
        dhcp.ipAddress = Integer.reverseBytes(0x7f000001);
        // The netmask is stored in the same byte order as the address.
        dhcp.netmask = Integer.reverseBytes(netmask);
        shadowOf((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** Waits until the scan threads have handled their stop and ended (one may have ended already). */
    private static void awaitScanThreadsEnd() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("DeviceScanThread")) {
                thread.join(5000);
            }
        }
    }

    @Test
    public void theScanFindsTheDevicesOfTheSubnet() throws Exception {
        Activity unity = TestSupport.launchGame();
        joinWifi(unity, 0xfffffff8);

        DeviceScanManager.SetCallback("Detective", "OnDeviceFound");
        DeviceScanManager.Init(unity);
        DeviceScanManager.StartScanDevice();
        for (int host = 2; host <= 6; host++) {
            TestSupport.awaitMessage("Detective.OnDeviceFound: 127.0.0." + host + "|");
        }
        DeviceScanManager.stopScan();
        // Five hosts give five messages, and the device's own address is never reported.
        assertEquals(5, UnityPlayer.messages.size());
    }

    @Test
    public void scanResultsGoToTheCallerUntilTheScanStops() throws Exception {
        Activity unity = TestSupport.launchGame();
        // A /27 has 32 addresses, so many probes are still pending when the scan stops.
        joinWifi(unity, 0xffffffe0);
        // The listener runs on the scan threads, hence a synchronized list.
        final List<String> found = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch first = new CountDownLatch(1);
        final CountDownLatch stopped = new CountDownLatch(1);

        DeviceScanManager.SetCallback("Detective", "OnDeviceFound");
        DeviceScanManager.startScan(unity, device -> {
            found.add(device.mIp);
            first.countDown();
            try {
                // The first device holds the scan until the caller has stopped it.
                stopped.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // the stop interrupts the probes
            }
        });
        // Stop only after one device has been reported.
        assertTrue(first.await(5, TimeUnit.SECONDS));
        DeviceScanManager.stopScan();
        awaitScanThreadsEnd();
        // The held listener is released only after the threads have ended. The sleep then lets any
        // late report show up.
        stopped.countDown();
        Thread.sleep(500);

        assertEquals(1, found.size());
        // One device and one message: nothing is reported after the stop.
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void theMobileSignalAndNetworkTypeReachUnity() throws Exception {
        Activity unity = TestSupport.launchGame();
        TelephonyManager telephony = (TelephonyManager) unity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        SignalStrength signal = SignalStrengthBuilder.newBuilder().setCellSignalStrengths(List.<CellSignalStrength>of(
                CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).setRssi(-70).build())).build();

        DeviceScanManager.checkSignalStrength(unity, "Detective", "OnSignal", "");
        // Runs the main-thread work, so the listener is in place before the first signal is set.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(telephony).setSignalStrength(signal);
        // On LTE the level and dBm come from the RSRP: -95 dBm is ASU 9, level 3.
        String lte = "Detective.OnSignal: 3|" + signal + "|13|-95|-95";
        assertEquals(lte, TestSupport.awaitMessage("Detective.OnSignal"));

        // On UMTS a weak WCDMA signal gives level 1 at its dBm.
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        SignalStrength wcdma = SignalStrengthBuilder.newBuilder().setCellSignalStrengths(List.<CellSignalStrength>of(
                CellSignalStrengthWcdmaBuilder.newBuilder().setRssi(-103).setRscp(-103).build())).build();
        shadowOf(telephony).setSignalStrength(wcdma);
        // Integer.MAX_VALUE is Android's value for a field that the signal does not report.
        String weak = "Detective.OnSignal: 1|" + wcdma + "|3|" + Integer.MAX_VALUE + "|-103";
        // The second argument picks the message that contains |3|, skipping any repeat of the LTE
        // one.
        assertEquals(weak, TestSupport.awaitMessage("Detective.OnSignal", "|3|"));

        DeviceScanManager.unRegisterPhoneStateListener(unity);
        // After unregistering, a new signal sends nothing more.
        shadowOf(telephony).setSignalStrength(signal);
        DeviceScanManager.mobileNetworkType(unity, "Detective", "OnNetworkType");
        // 3 is TelephonyManager.NETWORK_TYPE_UMTS, the type set last.
        assertEquals(List.of(lte, weak, "Detective.OnNetworkType: 3"), UnityPlayer.messages);
    }

    @Test
    public void theTraceRouteReachesThisMachineInOneHop() throws Exception {
        TestSupport.launchGame();
        DeviceScanManager.startTraceRoute("127.0.0.1", "Detective", "OnTrace");

        // Only hop 1 is reported, because the target answers at once.
        assertTrue(TestSupport.awaitMessage("Detective.OnTrace").matches("Detective.OnTrace: 1\t127.0.0.1\t[0-9.]+"));
        // Waits a second, so any further hop message would show up.
        Thread.sleep(1000);
        assertEquals(1, UnityPlayer.messages.size());
    }
}
