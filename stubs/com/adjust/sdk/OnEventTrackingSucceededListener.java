package com.adjust.sdk;

/**
 * Replacement for Adjust's OnEventTrackingSucceededListener (outside code).
 */
public interface OnEventTrackingSucceededListener {
    void onFinishedEventTrackingSucceeded(AdjustEventSuccess adjustEventSuccess);
}
