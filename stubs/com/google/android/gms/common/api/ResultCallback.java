package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' ResultCallback (outside code).
 */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
