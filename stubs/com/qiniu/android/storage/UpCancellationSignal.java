package com.qiniu.android.storage;

/** Stand-in for the Qiniu SDK's UpCancellationSignal (outside code): asked before each chunk. */
public interface UpCancellationSignal {
    boolean isCancelled();
}
