package com.privotix.unityplugin.wifidetective;

/**
 * One device found by the scan: its address and, where the ARP table shows it, its MAC ("" when
 * it does not). Two results are equal when both match.
 */
public class IP_MAC {
    public final String mIp;
    public final String mMac;

    public IP_MAC(String ip, String mac) {
        mIp = ip;
        mMac = mac;
    }

    @Override
    public boolean equals(Object other) {
        // Both fields are compared, so one address with and without a MAC gives two results.
        // Neither field may be null.
        return other instanceof IP_MAC && mIp.equals(((IP_MAC) other).mIp) && mMac.equals(((IP_MAC) other).mMac);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal results hash alike.
        return mIp.hashCode() * 31 + mMac.hashCode();
    }
}
