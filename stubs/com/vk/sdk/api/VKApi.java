package com.vk.sdk.api;

/**
 * Stand-in for the VK SDK's VKApi (outside code): the users methods.
 */
public class VKApi {
    public static VKApiUsers users() {
        return new VKApiUsers();
    }

    public static class VKApiUsers {
        public VKRequest get(VKParameters parameters) {
            return new VKRequest(parameters);
        }
    }
}
