package com.vk.sdk.api;

import org.json.JSONObject;

/**
 * Stand-in for the VK SDK's VKResponse (outside code): a request's JSON answer.
 */
public class VKResponse {
    public JSONObject json;

    @Override
    public String toString() {
        return String.valueOf(json);
    }
}
