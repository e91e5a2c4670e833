package com.google.android.play.core.install;

/**
 * Stand-in for Play Core's InstallState (outside code): where an update's download and install
 * stand.
 */
public class InstallState {
    private final int mInstallStatus;
    private final int mInstallErrorCode;
    private final String mPackageName;

    public InstallState(int installStatus, int installErrorCode, String packageName) {
        mInstallStatus = installStatus;
        mInstallErrorCode = installErrorCode;
        mPackageName = packageName;
    }

    public int installStatus() {
        return mInstallStatus;
    }

    public int installErrorCode() {
        return mInstallErrorCode;
    }

    public String packageName() {
        return mPackageName;
    }
}
