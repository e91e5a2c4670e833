package com.privotix.unityplugin;

import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The start, not one of the tests (the README's start command runs it): launches the game under
 * Robolectric as Android does, on a device where it has not run yet, and runs the main looper
 * through the start-up until the Unity activity is up. It prints each activity that comes up, the
 * unpack's progress, every message to Unity and the launch log, which goes to a port of this
 * machine.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Port 0 on the loopback picks a free port, and the game sends its launch log there.
        try (final ServerSocket launchLog = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Thread server = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each report is one connection with one line; when the try closes the
                        // socket, accept throws and the loop ends.
                        while (true) {
                            try (Socket report = launchLog.accept()) {
                                System.out.println("Launch log: " + new BufferedReader(new InputStreamReader(report.getInputStream(), "UTF-8")).readLine());
                            }
                        }
                    } catch (Exception closed) {
                    }
                }
            });
            // Daemon, so a blocked accept cannot keep the JVM alive.
            server.setDaemon(true);
            server.start();

            MobaGameMainActivityWithExtractor launcher = (MobaGameMainActivityWithExtractor) TestSupport.launch(launchLog.getLocalPort());
            String shown = "";
            // Up to 400 steps of 50 ms of device time, 20 s in all, for the Unity activity to come
            // up.
            for (int i = 0; i < 400 && TestSupport.running(MobaGameUnityActivity.class) == null; i++) {
                TestSupport.run(50);
                TextView label = launcher.findViewById(R.id.progress_number_label);
                String progress = "Unpacking: " + launcher.mCurrentUnZipCnt + " of " + launcher.mAllNeedUnzipCnt + " entries"
                        + (label == null ? "" : ", progress bar " + label.getText());
                // Only changes are printed, so a slow unpack does not repeat the same line.
                if (!progress.equals(shown)) {
                    System.out.println(progress);
                    shown = progress;
                }
            }
            assertNotNull("the Unity activity did not come up", TestSupport.running(MobaGameUnityActivity.class));
            System.out.println("Up: MobaGameUnityActivity");
            // Gives the last launch log reports time to arrive before the socket closes.
            Thread.sleep(1000);
        }
    }
}
