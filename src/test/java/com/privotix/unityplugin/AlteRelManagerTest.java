package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alterel.mguard.BoostService;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AlteRelManagerTest {

    private static final ComponentName CLEANER = new ComponentName("com.alterel.mguard", "com.alterel.api.a");

    private Activity mUnity;

    @Before
    public void setUp() throws Exception {
        mUnity = TestSupport.launchGame();
        // Resets the static instance so each test binds afresh instead of reusing a connection
        // left by an earlier test.
        TestSupport.setStatic(AlteRel.class, "mInstance", null);
        AlteRelManager.Init(mUnity);
    }

    /**
     * Registers a package with the shadow package manager so the cleaner finds it among the
     * installed apps.
     */
    private static void install(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    @Test
    public void theCleanerStopsEveryAppButTheGameAndItsWhiteList() throws Exception {
        // The cleaner app is installed; Android binds its service for the intent the game sends.
        Intent bind = new Intent("com.alterel.mguard.api.mt.message").setComponent(CLEANER);
        ShadowApplication cleaner = shadowOf(RuntimeEnvironment.getApplication());
        cleaner.setComponentNameAndServiceForBindServiceForIntent(bind, CLEANER,
                Robolectric.setupService(BoostService.class).onBind(bind));
        // Three apps besides the game; chat is whitelisted below, so only music and maps should be
        // stopped.
        install("com.example.music");
        install("com.example.chat");
        install("com.example.maps");

        AlteRelManager.ConnectService("Cleaner", "OnConnect", "");
        // Runs the bind callback on the main looper before Clean is called, so the clean goes
        // through a live connection.
        shadowOf(Looper.getMainLooper()).idle();
        AlteRelManager.Clean("Cleaner", "OnClean", "{\"whiteList\":\"com.example.chat;\"}");

        // The connect reply and the clean start come first and in order. The two stop reports may
        // arrive in either order, hence the set.
        assertEquals(List.of("Cleaner.OnConnect: 2", "Cleaner.OnClean: OnCleanStarted"), UnityPlayer.messages.subList(0, 2));
        assertEquals(Set.of("Cleaner.OnClean: OnCleanInProgress|com.example.maps", "Cleaner.OnClean: OnCleanInProgress|com.example.music"),
                new HashSet<>(UnityPlayer.messages.subList(2, 4)));
        assertEquals(List.of("Cleaner.OnClean: OnCleanFinished|0"), UnityPlayer.messages.subList(4, UnityPlayer.messages.size()));
    }

    @Test
    public void aCleanerThatCannotBeBoundIsAnErrorAndCanBeTriedAgain() throws Exception {
        // Every bind attempt to the cleaner now fails.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(CLEANER);

        AlteRelManager.ConnectService("Cleaner", "OnConnect", "");
        // The second attempt shows a failed bind leaves nothing that blocks a retry; each attempt
        // reports -1 again.
        AlteRelManager.ConnectService("Cleaner", "OnConnect", "");
        shadowOf(Looper.getMainLooper()).idle();
        // Cleaning with no connection reports only a finish with -1, with no start or progress
        // messages.
        AlteRelManager.Clean("Cleaner", "OnClean", "");

        assertEquals(List.of("Cleaner.OnConnect: -1", "Cleaner.OnConnect: -1", "Cleaner.OnClean: OnCleanFinished|-1"),
                UnityPlayer.messages);
    }
}
