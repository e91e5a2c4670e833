package com.google.android.play.core.install;

/**
 * Stand-in for Play Core's InstallStateUpdatedListener (outside code).
 */
public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState installState);
}
