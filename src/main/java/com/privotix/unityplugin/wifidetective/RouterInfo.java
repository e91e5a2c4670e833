/*
 * Plain mutable record of one router's identity, security, frequency, channel and strength.
 */
package com.privotix.unityplugin.wifidetective;

public class RouterInfo {
    public String mSsid = null;
    public String mMac = null;
    public String mSecurity = null;
    public int mFrequence = 0;
    public int mChannel = 0;
    public int mStrength = 0;
}
