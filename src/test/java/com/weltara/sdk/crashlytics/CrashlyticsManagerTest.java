package com.weltara.sdk.crashlytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.privotix.unityplugin.TestSupport;
import com.tencent.bugly.crashreport.CrashReport;
import com.weltara.sdk.crashlytics.muf.ExceptionHandler;
import com.weltara.sdk.tools.ActivityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CrashlyticsManagerTest {

    /** The game's activity is current and the crash reporters are set up anew, as at a start. */
    private static CrashlyticsManager start() throws Exception {
        Activity activity = TestSupport.startActivity();
        ActivityUtil.getInstance().setCurrentActivity(activity);
        // Clearing the instance makes initApp run against this test's activity instead of one kept
        // from an earlier test.
        TestSupport.setStatic(CrashlyticsManager.class, "mInstance", null);
        CrashlyticsManager crashlytics = CrashlyticsManager.getInstance();
        crashlytics.initApp(activity, "chaos-warfare", "key");
        return crashlytics;
    }

    @Test
    public void buglyAndFirebaseGetTheUserAndTheCrashes() throws Exception {
        CrashlyticsManager crashlytics = start();
        crashlytics.init("Bugly", "{\"app_id\":\"a1b2c3d4e5\"}");
        crashlytics.init("firebase", "{\"Enabled\":\"1\"}");
        // Reporter setup is posted to the main looper and finishes only when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(crashlytics.isAvailable("bugly"));
        assertEquals("a1b2c3d4e5", CrashReport.appId);

        crashlytics.setUserinfo("{\"accountID\":\"90210\"}");
        assertEquals("90210", CrashReport.userId);
        IllegalStateException crash = new IllegalStateException("lost the match state");
        // A null thread is accepted, and the exception reaches every initialised reporter.
        crashlytics.sendUncaughtException(null, crash);
        assertTrue(CrashReport.exceptions.contains(crash));
        assertTrue(FirebaseCrashlytics.exceptions.contains(crash));
    }

    @Test
    public void anUncaughtCrashIsSavedReportedAndHandedOn() throws Exception {
        final List<Throwable> previous = new CopyOnWriteArrayList<>();
        // This is the handler in place before init, which the crash must be handed on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> previous.add(ex));
        // A fresh ExceptionHandler captures this test's previous handler, not one from an earlier
        // test.
        TestSupport.setStatic(ExceptionHandler.class, "mInstance", null);
        CrashlyticsManager crashlytics = start();
        final List<String> reports = new CopyOnWriteArrayList<>();
        crashlytics.setCrashReportCallback((String event, HashMap<String, String> desc) -> reports.add(event + ": " + desc.get("stackTrace")));
        crashlytics.init("muf", "{\"app_id\":\"chaos-warfare\"}");
        shadowOf(Looper.getMainLooper()).idle();

        Thread match = new Thread(() -> {
            throw new IllegalStateException("boss fight desync");
        }, "match");
        match.start();
        match.join();
        String dump = "";
        // The saved dump can lag the thread's end. This polls up to 100 times at 50 ms, five
        // seconds in all.
        for (int i = 0; i < 100 && !dump.contains("boss fight desync"); i++) {
            Thread.sleep(50);
            dump = ExceptionHandler.getInstance().getUncaughtException(false);
        }
        assertTrue(dump, dump.contains("exception at thread: Thread[") && dump.contains("boss fight desync"));

        // After the report is saved, the crash goes to the reporters and the previous handler.
        for (int i = 0; i < 300 && previous.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The wait above allows up to 15 s (300 polls of 50 ms) before the handed-on crash is
        // checked.
        assertEquals("boss fight desync", previous.get(0).getMessage());
        // The report is the event "CrashInfo", with a stack trace starting with the exception's
        // class and message.
        assertTrue(reports.get(0).startsWith("CrashInfo: java.lang.IllegalStateException: boss fight desync"));
    }
}
