package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CPUCheckerTest {

    @Test
    public void anApkWithTheArmLibraryIsValid() {
        // A plain activity is enough, without launching the game.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The test assets hold the ARM library the check looks for.
        assertTrue(CPUChecker.IsApkValidate(activity, activity.getAssets()));
    }

    @Test
    public void anApkWithoutItShowsTheOopsDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null AssetManager counts as invalid and shows the dialog rather than throwing.
        assertFalse(CPUChecker.IsApkValidate(activity, null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("oops", shadowOf(dialog).getTitle().toString());
    }
}
