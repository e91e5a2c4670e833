package com.google.android.play.core.tasks;

/**
 * Stand-in for Play Core's OnFailureListener (outside code).
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
