package master.flame.danmaku.danmaku.model;

/** Stand-in for the danmaku renderer's Duration (outside code): how long a comment shows, in ms. */
public class Duration {
    public final long value;

    public Duration(long value) {
        this.value = value;
    }
}
