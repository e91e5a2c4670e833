package com.adjust.sdk;

/**
 * Replacement for Adjust's AdjustEventFailure (outside code).
 */
public class AdjustEventFailure extends AdjustEventSuccess {
    public boolean willRetry;
}
