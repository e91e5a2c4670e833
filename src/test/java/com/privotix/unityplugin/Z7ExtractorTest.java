package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Z7ExtractorTest {

    private final List<String> mReports = new ArrayList<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            mReports.add(msg.arg1 + ":" + (msg.arg1 == 1 ? msg.arg2 : msg.obj));
        }
    };

    @Test
    public void theArchiveIsUnpackedIntoThePersistentAssets() throws Exception {
        TestSupport.startActivity();
        Z7Extractor.StartExtract(mHandler, "test.7z");
        awaitReport("4:");

        assertEquals("[1:3, 2:sub, 2:a.txt, 2:sub/b.txt, 4:null]", mReports.toString());
        String assets = DeviceEnvironment.GetPersistentAssetsDataPath();
        assertEquals("first\n", DynamicSOLoaderTest.read(new File(assets, "a.txt")));
        assertEquals("second\n", DynamicSOLoaderTest.read(new File(assets, "sub/b.txt")));
    }

    @Test
    public void aMissingArchiveIsReportedAsAnError() throws Exception {
        TestSupport.startActivity();
        Z7Extractor.StartExtract(mHandler, "missing.7z");
        awaitReport("3:");
        assertTrue(mReports.toString(), mReports.get(0).contains("missing.7z"));
    }

    private void awaitReport(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String report : mReports) {
                if (report.startsWith(prefix)) {
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no report " + prefix + " in " + mReports);
    }
}
