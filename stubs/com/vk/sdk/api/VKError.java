package com.vk.sdk.api;

/**
 * Stand-in for the VK SDK's VKError (outside code).
 */
public class VKError {
    public static final int VK_API_ERROR = -101;
    public static final int VK_CANCELED = -102;

    public final int errorCode;

    public VKError(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "VKError (" + (errorCode == VK_CANCELED ? "Canceled" : "API error") + ")";
    }
}
