package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the danmaku renderer's view (outside code; a renderer is not rebuilt): a plain view
 * that keeps the comments added to it and draws none. Its clock runs from start() and stands
 * still while paused; show and hide set its visibility; release drops the comments and stops it.
 */
public class DanmakuView extends View implements IDanmakuView {
    private final List<BaseDanmaku> mDanmakus = new ArrayList<>();
    private DrawHandler.Callback mCallback;
    private boolean mPrepared;
    private boolean mPaused;
    private long mStartedAt = -1;
    private long mPausedAt;

    public DanmakuView(Context context) {
        super(context);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        mCallback = callback;
    }

    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        mDanmakus.addAll(parser.load(new IDisplayer() {
            @Override
            public float getDensity() {
                return getResources().getDisplayMetrics().density;
            }
        }));
        post(new Runnable() {
            @Override
            public void run() {
                mPrepared = true;
                if (mCallback != null) {
                    mCallback.prepared();
                }
            }
        });
    }

    @Override
    public boolean isPrepared() {
        return mPrepared;
    }

    /**
     * Ignored here; the library's view draws its frame rate on screen.
     */
    @Override
    public void showFPS(boolean show) {
    }

    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public void start() {
        mStartedAt = SystemClock.uptimeMillis();
        mPaused = false;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void pause() {
        mPausedAt = SystemClock.uptimeMillis();
        mPaused = true;
    }

    @Override
    public void resume() {
        mStartedAt += SystemClock.uptimeMillis() - mPausedAt;
        mPaused = false;
    }

    @Override
    public boolean isPaused() {
        return mPaused;
    }

    @Override
    public long getCurrentTime() {
        if (mStartedAt < 0) {
            return 0;
        }
        return (mPaused ? mPausedAt : SystemClock.uptimeMillis()) - mStartedAt;
    }

    @Override
    public void addDanmaku(BaseDanmaku danmaku) {
        mDanmakus.add(danmaku);
    }

    /** The comments added and not yet released. */
    public List<BaseDanmaku> getDanmakus() {
        return mDanmakus;
    }

    @Override
    public void release() {
        mDanmakus.clear();
        mPrepared = false;
        mStartedAt = -1;
    }
}
