/*
 * Callback that receives each device reported during a scan.
 */
package com.privotix.unityplugin.wifidetective;

public interface DeviceScanResult {

    public void deviceScanResult(IP_MAC ip);
}
