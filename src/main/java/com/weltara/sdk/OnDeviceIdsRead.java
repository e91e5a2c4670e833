/*
 * Single-method callback that is handed the ad ID read result as a string.
 */
package com.weltara.sdk;

public interface OnDeviceIdsRead
{
    void onGoogleAdIdRead(String result);
}
