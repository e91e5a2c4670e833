package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

    @Test
    public void aConnectivityChangeSetsTheFlagsAndTellsTheListeners() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the two networks added below decide the flags.
        shadowOf(manager).clearAllNetworks();
        // Wi-Fi is connected and mobile is not, so the flags must read Wi-Fi true, mobile false
        // and VPN false.
        shadowOf(manager).addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(manager).addNetwork(ShadowNetwork.newInstance(2), ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        final int[] notified = new int[1];
        NetworkStateReceiver.IStateChangedCallback callback = new NetworkStateReceiver.IStateChangedCallback() {
            @Override
            public void OnNotify() {
                notified[0]++;
            }
        };
        // The same callback is added twice but notified once, so the listener list holds no
        // duplicates.
        NetworkStateReceiver.AddListener(callback);
        NetworkStateReceiver.AddListener(callback);
        context.registerReceiver(new NetworkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered when the main looper idles.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(1, notified[0]);
        assertTrue(NetworkStateReceiver.isWIFIConnected());
        assertFalse(NetworkStateReceiver.isMobileConnected());
        assertFalse(NetworkStateReceiver.isVPNConnected());
        // The listener list is reached statically, so it would still count in later tests if it
        // stayed.
        NetworkStateReceiver.RemoveListener(callback);
    }
}
