package com.adjust.sdk;

import org.json.JSONObject;

/**
 * Replacement for Adjust's AdjustSessionSuccess (outside code).
 */
public class AdjustSessionSuccess {
    public String message;
    public String timestamp;
    public String adid;
    public JSONObject jsonResponse;
}
