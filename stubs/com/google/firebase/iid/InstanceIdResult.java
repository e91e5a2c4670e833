package com.google.firebase.iid;

/**
 * Stand-in for Firebase's InstanceIdResult (outside code).
 */
public interface InstanceIdResult {
    /**
     * Only the token; Firebase's interface also has getId.
     */
    String getToken();
}
