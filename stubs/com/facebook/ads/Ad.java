package com.facebook.ads;

/**
 * Stand-in for Audience Network's Ad (outside code).
 */
public interface Ad {
    String getPlacementId();
}
