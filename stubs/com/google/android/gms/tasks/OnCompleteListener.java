package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' OnCompleteListener (outside code).
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
