package com.qiniu.android.storage;

/** Stand-in for the Qiniu SDK's UpProgressHandler (outside code). */
public interface UpProgressHandler {
    void progress(String key, double percent);
}
