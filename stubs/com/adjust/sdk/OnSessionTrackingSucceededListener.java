package com.adjust.sdk;

/**
 * Replacement for Adjust's OnSessionTrackingSucceededListener (outside code).
 */
public interface OnSessionTrackingSucceededListener {
    void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess adjustSessionSuccess);
}
