/*
 * Static permission helpers that catch their own failures, log them in debug mode and return a
 * fallback value instead of throwing. isPermissionGranted chooses its check by the app's target
 * SDK, which it reads from the package manager through getTargetSdkVersion.
 */
package com.weltara.sdk.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.weltara.sdk.Utile;

public class PermissionUtil {

    private static final String TAG = "PermissionUtil";

    /**
     * Below API 23 every permission counts as granted. If the check throws, the result stays at
     * its initial true, so an error reads as granted.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        boolean isGranted = true;
        try {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true;
            }

            int targetSdkVersion = getTargetSdkVersion(context);
            // Targets of 23 or later use the plain runtime check; older targets use
            // PermissionChecker, which also consults app-op state.
            isGranted = (targetSdkVersion >= Build.VERSION_CODES.M) ?
                    (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) :
                    (PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);

            if(Utile.isDebug())
                Utile.LogDebug(TAG, "IsPermissionGranted, permission: " + permission + ", isGranted: " + isGranted + ", SDK_INT: " + Build.VERSION.SDK_INT + ", targetSdkVersion: " + targetSdkVersion);
        }
        catch(Throwable t) {
            if(Utile.isDebug())
                Utile.LogError(TAG, "IsPermissionGranted, " + "Throwable: " + t.toString());
        }
        return isGranted;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        boolean shouldShow = false;
        try {
            // Any failure yields false, so the caller requests the permission directly instead of
            // reporting a rationale.
            shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        catch(Throwable t) {
            if(Utile.isDebug())
                Utile.LogError(TAG, "ShouldShowRequestPermissionRationale, " + "Throwable: " + t.toString());
        }
        return shouldShow;
    }

    public static int getTargetSdkVersion(Context context) {
        int targetSdkVersion = 0;
        try {
            // If the package lookup fails, the result stays 0, which is below 23 and sends
            // isPermissionGranted to the PermissionChecker branch.
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 );
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        }
        catch (PackageManager.NameNotFoundException e) {
            if(Utile.isDebug())
                Utile.LogError(TAG, "GetTargetSdkVersion, " + "Throwable: " + e.toString());
        }
        return targetSdkVersion;
    }


}
