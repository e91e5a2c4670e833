package master.flame.danmaku.danmaku.model;

/** Stand-in for the danmaku renderer's timer (outside code); the callbacks only name it. */
public class DanmakuTimer {
}
