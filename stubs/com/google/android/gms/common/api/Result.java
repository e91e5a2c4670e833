package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Result (outside code).
 */
public interface Result {
    Status getStatus();
}
