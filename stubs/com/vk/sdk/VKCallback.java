package com.vk.sdk;

import com.vk.sdk.api.VKError;

/**
 * Stand-in for the VK SDK's VKCallback (outside code).
 */
public interface VKCallback<RESULT> {
    void onResult(RESULT result);

    void onError(VKError error);
}
