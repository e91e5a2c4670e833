package com.adjust.sdk;

/**
 * Replacement for Adjust's OnSessionTrackingFailedListener (outside code).
 */
public interface OnSessionTrackingFailedListener {
    void onFinishedSessionTrackingFailed(AdjustSessionFailure adjustSessionFailure);
}
