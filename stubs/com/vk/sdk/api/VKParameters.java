package com.vk.sdk.api;

import java.util.HashMap;

/**
 * Stand-in for the VK SDK's VKParameters (outside code): a request's parameters.
 */
public class VKParameters extends HashMap<String, Object> {
    public static VKParameters from(Object... args) {
        VKParameters parameters = new VKParameters();
        for (int i = 0; i + 1 < args.length; i += 2) {
            parameters.put(String.valueOf(args[i]), args[i + 1]);
        }
        return parameters;
    }
}
