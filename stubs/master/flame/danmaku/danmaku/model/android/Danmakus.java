package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

import java.util.ArrayList;

/** Stand-in for the danmaku renderer's comment list (outside code). */
public class Danmakus extends ArrayList<BaseDanmaku> {
}
