package com.weltara.sdk.configs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigManagerTest {

    @Test
    public void theLocalConfigIsTheAssetText() {
        // The asset is returned verbatim, trailing newline included.
        assertEquals("{}\n", AppConfigManager.GetLocalAppConfig());
    }
}
