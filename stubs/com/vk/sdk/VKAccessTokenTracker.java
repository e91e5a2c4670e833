package com.vk.sdk;

/**
 * Stand-in for the VK SDK's VKAccessTokenTracker (outside code): told by VKSdk when the token
 * changes.
 */
public abstract class VKAccessTokenTracker {
    public abstract void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken);

    public void startTracking() {
        VKSdk.sTrackers.add(this);
    }
}
