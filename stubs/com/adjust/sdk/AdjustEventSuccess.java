package com.adjust.sdk;

/**
 * Replacement for Adjust's AdjustEventSuccess (outside code).
 */
public class AdjustEventSuccess extends AdjustSessionSuccess {
    public String eventToken;
    public String callbackId;
}
