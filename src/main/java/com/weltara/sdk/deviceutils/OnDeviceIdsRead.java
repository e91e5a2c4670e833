package com.weltara.sdk.deviceutils;

/**
 * Callback that receives the Google advertising id for the app or device.
 */
public interface OnDeviceIdsRead {

    /**
     * Called with the google advertising id for the app/device
     */
    void onGoogleAdIdRead(String googleAdId);

}
