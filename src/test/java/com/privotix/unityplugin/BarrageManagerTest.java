package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.onevcat.uniwebview.UniWebViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;

@RunWith(RobolectricTestRunner.class)
public class BarrageManagerTest {

    /**
     * Depth-first search for the first DanmakuView under the view; returns null when there is
     * none.
     */
    private static DanmakuView findOverlay(View view) {
        if (view instanceof DanmakuView) {
            return (DanmakuView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DanmakuView found = findOverlay(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void bulletCommentsRunOverTheWebView() throws Exception {
        Activity unity = TestSupport.launchGame();
        // Unity opens a web view; the plug-in shows it in a dialog under the view's name.
        Dialog notice = new Dialog(unity);
        notice.setContentView(new FrameLayout(unity));
        notice.show();
        UniWebViewManager.getInstance().setUniWebViewDialog("Notice", notice);

        assertTrue(BarrageManager.IsAvailable());
        BarrageManager.Init("Barrage", "{}");
        // A web view name with no dialog registered gets id 0, meaning no overlay was made.
        assertEquals(0, BarrageManager.CreateBarrageView("{\"uniWebViewName\":\"Closed\"}"));
        long id = BarrageManager.CreateBarrageView("{\"uniWebViewName\":\"Notice\",\"maxLines\":\"3\"}");
        // The overlay is attached on the main thread, so the looper is idled before searching for
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        DanmakuView overlay = findOverlay(notice.getWindow().getDecorView());
        assertTrue(overlay.isPrepared());
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // Advances the overlay clock 2 s, so the comment's time below can be checked to be at
        // least 2000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The colour is a hex string with alpha. A duration of 0 should fall back to the default.
        BarrageManager.AddBarrage(id, "{\"text\":\"gg wp\",\"textColor\":\"0xFFFF0000\",\"textSize\":\"20\",\"durationMiliseconds\":\"0\"}");
        BaseDanmaku comment = overlay.getDanmakus().get(0);
        assertEquals("gg wp", comment.text);
        assertEquals(Color.RED, comment.textColor);
        assertEquals(Color.WHITE, comment.textShadowColor);
        // Text sizes are scaled by the density less 0.6; a duration of 0 is the default 6 s.
        assertEquals(20 * (unity.getResources().getDisplayMetrics().density - 0.6f), comment.textSize, 0.001f);
        assertEquals(6000, comment.duration.value);
        // The comment is placed at the overlay's current time, so it shows at once.
        assertEquals(overlay.getCurrentTime(), comment.time);
        assertTrue(comment.time >= 2000);

        BarrageManager.HideBarrageView(id);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        BarrageManager.ShowBarrageView(id);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        BarrageManager.PauseBarrageView(id);
        assertTrue(overlay.isPaused());
        BarrageManager.ResumeBarrageView(id);
        assertFalse(overlay.isPaused());

        BarrageManager.DestroyBarrageView(id);
        assertFalse(overlay.isPrepared());
        // After destroy, new comments are dropped.
        BarrageManager.AddBarrage(id, "{\"text\":\"late\"}");
        assertTrue(overlay.getDanmakus().isEmpty());
    }
}
