package com.privotix.unityplugin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.privotix.unityplugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromptDialogTest {

    @Test
    public void theButtonCallsThePositiveListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PromptDialog[] clicked = new PromptDialog[1];
        PromptDialog dialog = new PromptDialog(activity)
                .setDialogType(4).setAnimationEnable(true)
                .setContentText("No space left")
                .setPositiveListener("Settings", new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        clicked[0] = dialog;
                        dialog.dismiss();
                    }
                });
        dialog.show();

        assertEquals("No space left", ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        assertEquals(activity.getColor(R.color.color_type_warning), ((ColorDrawable) dialog.findViewById(R.id.llTop).getBackground()).getColor());
        TextView button = (TextView) dialog.findViewById(R.id.btnPositive);
        assertEquals("Settings", button.getText().toString());
        assertTrue(button.performClick());
        assertSame(dialog, clicked[0]);
        assertFalse(dialog.isShowing());
    }
}
