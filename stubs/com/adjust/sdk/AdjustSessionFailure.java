package com.adjust.sdk;

/**
 * Replacement for Adjust's AdjustSessionFailure (outside code).
 */
public class AdjustSessionFailure extends AdjustSessionSuccess {
    public boolean willRetry;
}
