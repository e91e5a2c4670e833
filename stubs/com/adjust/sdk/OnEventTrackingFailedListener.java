package com.adjust.sdk;

/**
 * Replacement for Adjust's OnEventTrackingFailedListener (outside code).
 */
public interface OnEventTrackingFailedListener {
    void onFinishedEventTrackingFailed(AdjustEventFailure adjustEventFailure);
}
