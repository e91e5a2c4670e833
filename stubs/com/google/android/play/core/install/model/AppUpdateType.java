package com.google.android.play.core.install.model;

/**
 * Stand-in for Play Core's AppUpdateType values (outside code).
 */
public interface AppUpdateType {
    int FLEXIBLE = 0;
    int IMMEDIATE = 1;
}
