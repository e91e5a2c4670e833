package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TracRouteTest {

    @Test
    public void aTraceToThisMachineReportsItsHopAndFinishes() throws Exception {
        TestSupport.startActivity();
        // At most 3 TTLs, and every reply goes to the object Trace as Trace.<method>.
        MobaGameUnityActivity.TraceRt("127.0.0.1", 3, "Trace");
        // The finish message is the third message counted below, after the two hop reports.
        TestSupport.awaitMessage("Trace.OnTraceFinished");
        MobaGameUnityActivity.TraceStop(true);

        // The target answers at the first hop, which is pinged again at the last TTL.
        assertEquals(3, UnityPlayer.messages.size());
        // A hop report is the hop, the address and three timings, each field followed by a space
        // and a tab.
        assertTrue(UnityPlayer.messages.get(0), UnityPlayer.messages.get(0).matches("Trace\\.OnTraceRtInfo: 1 \t127\\.0\\.0\\.1 \t[0-9.]+ \t[0-9.]+ \t[0-9.]+"));
        assertTrue(UnityPlayer.messages.get(1), UnityPlayer.messages.get(1).startsWith("Trace.OnTraceRtInfo: 3 \t127.0.0.1 \t"));
    }
}
