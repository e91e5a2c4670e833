package com.adjust.sdk;

/**
 * Replacement for Adjust's OnAttributionChangedListener (outside code).
 */
public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
