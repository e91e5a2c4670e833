package com.alterel.mguard;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.alterel.api.IBoostApi;
import com.alterel.api.IBoostListener;

import java.util.List;

/**
 * Working replacement for the cleaner app's boost service (outside code: another app,
 * com.alterel.mguard, that the game binds to). A boost walks the installed apps that are not
 * system apps and not on the white list, reports each, then finishes with 0.
 */
public class BoostService extends Service {
    private IBoostListener mListener = null;

    private final IBoostApi.Stub mBinder = new IBoostApi.Stub() {
        @Override
        public void setBoostListener(IBoostListener listener) {
            mListener = listener;
        }

        @Override
        public void startBoost(List<String> whiteList) throws RemoteException {
            mListener.onBoostStart();
            for (ApplicationInfo app : getPackageManager().getInstalledApplications(0)) {
                if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !whiteList.contains(app.packageName)) {
                    mListener.onBoosting(app.packageName);
                }
            }
            mListener.onBoostFinished(0);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
