package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallErrorCode;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play Store's side of in-app updates (outside code). Like the store, it answers
 * "no update" until a test's own call to {@link #setUpdateAvailable} says that a newer version is
 * there. A started flow opens the store's page for the app; a flexible update then downloads at
 * once, and completeUpdate installs it. Listeners hear each step on the main looper.
 */
public class StoreAppUpdateManager implements AppUpdateManager {
    private static int mAvailableVersionCode = 0;
    private static int mInstallStatus = InstallStatus.UNKNOWN;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<InstallStateUpdatedListener> mListeners = new ArrayList<InstallStateUpdatedListener>();

    StoreAppUpdateManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /** For tests only: the store now offers this version of the app. */
    public static void setUpdateAvailable(int availableVersionCode) {
        mAvailableVersionCode = availableVersionCode;
        mInstallStatus = InstallStatus.UNKNOWN;
    }

    @Override
    public void registerListener(InstallStateUpdatedListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void unregisterListener(InstallStateUpdatedListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        int availability = mAvailableVersionCode > installedVersionCode() ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE;
        return Task.answered(new AppUpdateInfo(mContext.getPackageName(), mAvailableVersionCode, availability, mInstallStatus), null);
    }

    @Override
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode) {
        if (!appUpdateInfo.isUpdateTypeAllowed(appUpdateType)) {
            return false;
        }
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())), requestCode);
        // A flexible update downloads at once here, without the user's consent that Play Core
        // waits for.
        if (appUpdateType == AppUpdateType.FLEXIBLE) {
            report(InstallStatus.DOWNLOADING);
            report(InstallStatus.DOWNLOADED);
        }
        return true;
    }

    @Override
    public Task<Void> completeUpdate() {
        if (mInstallStatus != InstallStatus.DOWNLOADED) {
            // Fails with IllegalStateException, not Play Core's InstallException; only the message
            // carries the code.
            return Task.answered(null, new IllegalStateException("Install Error(" + InstallErrorCode.ERROR_DOWNLOAD_NOT_PRESENT + "): no downloaded update"));
        }
        report(InstallStatus.INSTALLING);
        report(InstallStatus.INSTALLED);
        return Task.answered(null, null);
    }

    private void report(final int installStatus) {
        mInstallStatus = installStatus;
        final InstallState state = new InstallState(installStatus, InstallErrorCode.NO_ERROR, mContext.getPackageName());
        for (final InstallStateUpdatedListener listener : new ArrayList<InstallStateUpdatedListener>(mListeners)) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStateUpdate(state);
                }
            });
        }
    }

    private int installedVersionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
