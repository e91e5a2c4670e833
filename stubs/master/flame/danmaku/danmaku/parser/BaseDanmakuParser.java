package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.Danmakus;

/** Stand-in for the danmaku renderer's parser (outside code): the comments a view starts with. */
public abstract class BaseDanmakuParser {
    private IDisplayer mDisplayer;

    protected abstract Danmakus parse();

    public IDisplayer getDisplayer() {
        return mDisplayer;
    }

    public Danmakus load(IDisplayer displayer) {
        mDisplayer = displayer;
        return parse();
    }
}
