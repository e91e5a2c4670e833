package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Stand-in for Play Core's AppUpdateInfo (outside code): what the store knows of an update.
 */
public class AppUpdateInfo {
    private final String mPackageName;
    private final int mAvailableVersionCode;
    private final int mUpdateAvailability;
    private final int mInstallStatus;

    AppUpdateInfo(String packageName, int availableVersionCode, int updateAvailability, int installStatus) {
        mPackageName = packageName;
        mAvailableVersionCode = availableVersionCode;
        mUpdateAvailability = updateAvailability;
        mInstallStatus = installStatus;
    }

    public String packageName() {
        return mPackageName;
    }

    public int availableVersionCode() {
        return mAvailableVersionCode;
    }

    public int updateAvailability() {
        return mUpdateAvailability;
    }

    public int installStatus() {
        return mInstallStatus;
    }

    /** Both update types are allowed while an update is available. */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        // The type is ignored; Play Core can allow one type only.
        return mUpdateAvailability == UpdateAvailability.UPDATE_AVAILABLE;
    }
}
