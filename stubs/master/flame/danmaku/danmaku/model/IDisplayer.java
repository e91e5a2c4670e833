package master.flame.danmaku.danmaku.model;

/** Stand-in for the danmaku renderer's display (outside code): the screen's density. */
public interface IDisplayer {
    float getDensity();
}
