package com.adjust.sdk;

/**
 * Replacement for Adjust's AdjustAttribution (outside code).
 */
public class AdjustAttribution {
    public String trackerToken;
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String clickLabel;
    public String adid;
}
