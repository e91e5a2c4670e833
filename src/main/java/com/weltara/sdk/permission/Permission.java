/*
 * Runs the runtime-permission flow for one stored activity and callback at a time and reports
 * outcomes as strings of "permission|code" entries joined by ';'. requestUserPermissions checks
 * each ';'-separated permission in order and either asks the system for the first one not granted
 * or reports success when all are. The system's answer has to be fed back through the static
 * onRequestPermissionsResult (and onActivityResult for the write-settings screen), which route it
 * to the singleton's pending callback. Success or failure clears the callback and activity, while
 * a rationale notice keeps the callback so a later requestPermissionsAfterShowRationale can still
 * report to it.
 */
package com.weltara.sdk.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.weltara.sdk.Utile;

public class Permission {

    private static final String TAG = "Permission";

    /**
     * Passed to the system with each request and matched in onRequestPermissionsResult; results
     * carrying any other code are ignored.
     */
    private static final int kPERMISSION_REQUEST_CODE = 10001;
    /**
     * Code for the write-settings screen, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 99001;

    private static Permission mPermission = null;

    /**
     * When false, devices below API 23, where permissions are granted at install, are reported as
     * granted without any check.
     */
    private boolean mIsSDKINTBelow23Required = false;
    /**
     * When true, a permission that needs a rationale is reported to the callback instead of being
     * requested right away.
     */
    private boolean mShouldShowRationale = false;
    /**
     * Held between a request and its result; cleared when a result is delivered, and read only
     * when the write-settings result comes back.
     */
    private Activity mActivity = null;
    private RequestCallback mRequestCallback = null;
    private SettingsCallback mSettingsCallback = null;

    private Permission() {

    }

    public static Permission getInstance() {
        if(mPermission == null) {
            mPermission = new Permission();
        }
        return mPermission;
    }

    public void setSDKINTBelow23Required(boolean isRequired) {
        mIsSDKINTBelow23Required = isRequired;
    }

    public void setShowRationale(boolean isShowRationale) {
        mShouldShowRationale = isShowRationale;
    }

    /**
     * A new call replaces any pending callback, so only the latest requester hears the answer.
     */
    public void requestUserPermissions(Activity activity, String permissions, RequestCallback callback) {
        if(Utile.isDebug())
            Utile.LogDebug(TAG, "RequestUserPermissions, permission: " + permissions);

        // Null is treated as empty, which fails below unless the pre-23 shortcut reports success
        // first.
        permissions = (permissions == null) ? "" : permissions;

        mActivity = activity;
        mRequestCallback = callback;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if(Utile.isDebug())
                Utile.LogDebug(TAG, "RequestUserPermissions, SDK_INT: " + Build.VERSION.SDK_INT + ", isRequired: " + mIsSDKINTBelow23Required);

            if(!mIsSDKINTBelow23Required) {
                // Reports the whole input with code 0 as one entry, e.g. "A;B" becomes "A;B|0",
                // not one entry per permission.
                onSuccess(permissions + "|" + 0);
                return;
            }
        }

        if(permissions.isEmpty()) {
            // Produces "|-1": an empty name with code -1.
            onFailed(permissions + "|" + -1);
            return;
        }

        // Permissions are ';'-separated, e.g. "A;B" is checked as A, then B.
        requestPermissions(activity, permissions.split(";"));
    }

    /**
     * Asks the system directly, without checking granted state, and the answer arrives in
     * onRequestPermissionsResult. It stores no activity or callback, so the callback from
     * requestUserPermissions must still be pending to hear the outcome.
     */
    public void requestPermissionsAfterShowRationale(Activity activity, String permissions) {
        if(Utile.isDebug())
            Utile.LogDebug(TAG, "RequestPermissionAfterShowRationale, permission: " + permissions);

        permissions = (permissions == null) ? "" : permissions;
        if(permissions.isEmpty()) {
            onFailed(permissions + "|" + -1);
            return;
        }
        ActivityCompat.requestPermissions(activity, permissions.split(";"), kPERMISSION_REQUEST_CODE);
    }


    public void requestWriteSettings(Activity activity, SettingsCallback callback) {
        mActivity = activity;
        mSettingsCallback = callback;

        // Settings.System.canWrite exists only from API 23; below it the permission is granted at install.
        boolean canWrite = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(activity);
        if(!canWrite) {
            // Opens the system screen for this package; the outcome comes back through
            // onActivityResult, which rechecks canWrite rather than reading the result code.
            Intent writePermissionIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            writePermissionIntent.setData(Uri.parse("package:" + activity.getPackageName()));
            try {
                activity.startActivityForResult(writePermissionIntent, REQUEST_CODE_WRITE_SETTINGS);
            }
            catch(Throwable t) {
                if(Utile.isDebug())
                    Utile.LogError(TAG, "requestWriteSettings, " + "Throwable: " + t.toString());
                // If the screen cannot be opened, the request fails at once so the callback still
                // fires.
                onWriteSettingsResult(false);
            }
        }
        else {
            onWriteSettingsResult(true);
        }
    }

    // Requests only the first permission that is not yet granted
    private void requestPermissions(Activity activity, String[] permissions) {
        // Counts granted permissions ahead of the first one that is not granted. Only when every
        // entry is granted does the count reach the length and success get reported here;
        // otherwise the answer comes later from the system or through the rationale callback.
        int grantedCount = 0;
        for(String permission : permissions) {
            try {
                boolean isGranted = PermissionUtil.isPermissionGranted(activity, permission);
                if(isGranted) {
                    ++ grantedCount;
                    continue;
                }

                boolean shouldShow = PermissionUtil.shouldShowRequestPermissionRationale(activity, permission);
                if(shouldShow) {
                    if(Utile.isDebug())
                        Utile.LogDebug(TAG, "requestPermissions, permission: " + permission + ", isGranted: " + isGranted + ", should show request permission rationale");

                    // With rationale enabled the callback is told and the flow pauses; it resumes
                    // only when requestPermissionsAfterShowRationale is called.
                    if(mShouldShowRationale) {
                        onShowRequestPermissionRationale(permission + "|" + PackageManager.PERMISSION_DENIED);
                    }
                    else {
                        requestPermissionsAfterShowRationale(activity, permission);
                    }
                }
                else {
                    if(Utile.isDebug())
                        Utile.LogDebug(TAG, "requestPermissions, permission: " + permission + ", isGranted: " + isGranted);

                    requestPermissionsAfterShowRationale(activity, permission);
                }
                // Stops at the first permission that needs action; the ones after it are not asked
                // in this round.
                break;
            }
            catch(Throwable t) {
                if(Utile.isDebug())
                    Utile.LogError(TAG, "requestPermissions, Throwable: " + t.toString());
                break;
            }
        }

        // Example: "A;B" with both granted gives "A|0;B|0".
        if(grantedCount == permissions.length) {
            StringBuilder builder = new StringBuilder();
            for(int i = 0; i < permissions.length; ++ i) {
                if(i > 0) {
                    builder.append(";");
                }
                builder.append(permissions[i]).append("|").append(PackageManager.PERMISSION_GRANTED);
            }
            String permissionResults = builder.toString();

            if(Utile.isDebug())
                Utile.LogDebug(TAG, "requestPermissions, all granted, permissionResults: " + permissionResults);

            onSuccess(permissionResults);
        }
    }

    /**
     * The callback is cleared after use, so a late or repeated result cannot reach it again.
     */
    private void onSuccess(String permissionResults) {
        permissionResults = (permissionResults == null) ? "" : permissionResults;
        if(Utile.isDebug())
            Utile.LogDebug(TAG, "onSuccess, permissionResults:" + permissionResults);

        if(mRequestCallback != null) {
            mRequestCallback.onSuccess(permissionResults);
            mRequestCallback = null;
        }
        mActivity = null;
    }

    private void onFailed(String permissionResults) {
        permissionResults = (permissionResults == null) ? "" : permissionResults;
        if(Utile.isDebug())
            Utile.LogWarn(TAG, "onFailed, permissionResults:" + permissionResults);

        if(mRequestCallback != null) {
            mRequestCallback.onFailed(permissionResults);
            mRequestCallback = null;
        }
        mActivity = null;
    }

    private void onShowRequestPermissionRationale(String permissionResults) {
        permissionResults = (permissionResults == null) ? "" : permissionResults;
        if(Utile.isDebug())
            Utile.LogWarn(TAG, "onShowRequestPermissionRationale, permissionResults:" + permissionResults);

        // Unlike success and failure, the callback is kept so the resumed request can still report
        // its outcome.
        if(mRequestCallback != null) {
            mRequestCallback.onShowRequestPermissionRationale(permissionResults);
        }
    }

    private void onWriteSettingsResult(boolean isSuccess) {
        if(mSettingsCallback != null) {
            mSettingsCallback.onWriteResult(isSuccess);
            mSettingsCallback = null;
        }
        mActivity = null;
    }

    /**
     * Reads canWrite for the activity stored by requestWriteSettings. It is reached only after the
     * settings screen was launched, which happens only on API 23 or later, where canWrite exists.
     */
    private void checkWriteSettings() {
        boolean canWrite = Settings.System.canWrite(mActivity);
        onWriteSettingsResult(canWrite);
    }

    /**
     * Must be forwarded from the host activity's own result handler. Entries are joined as in
     * "A|0;B|-1". The first entry not granted is reported alone as a failure, e.g. "B|-1", while
     * success reports the whole joined string.
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case kPERMISSION_REQUEST_CODE: {
                if(mPermission == null) {
                    return;
                }

                StringBuilder builder = new StringBuilder();
                // An interrupted request delivers empty arrays; that case fails with an empty
                // string.
                if(permissions == null || grantResults == null || grantResults.length == 0) {
                    if(Utile.isDebug())
                        Utile.LogError(TAG, "onRequestPermissionsResult, requestCode:" + requestCode + ", permissions or grantResults is null or empty");
                    mPermission.onFailed("");
                    return;
                }

                for (int i = 0; i < permissions.length; i++) {
                    if(i > 0) {
                        builder.append(";");
                    }
                    builder.append(permissions[i]).append("|").append(grantResults[i]);
                }
                if(Utile.isDebug())
                    Utile.LogDebug(TAG, "onRequestPermissionsResult, requestCode:" + requestCode + ", permissionResults: " + builder.toString());

                boolean isAllGranted = true;
                try {
                    for (int i = 0; i < grantResults.length; i++) {
                        int result = grantResults[i];
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            String permission = permissions[i];
                            if(Utile.isDebug())
                                Utile.LogWarn(TAG, "onRequestPermissionsResult, permission: " + permission + ", result: " + result + ", was not be granted");

                            isAllGranted = false;
                            mPermission.onFailed(permission + "|" + result);
                            break;
                        }
                    }
                }
                catch(Throwable t) {
                    if(Utile.isDebug())
                        Utile.LogError(TAG, "onRequestPermissionsResult, " + "Throwable: " + t.toString());
                }

                // Reached as success only when no entry was denied; a denial has already been
                // reported inside the loop.
                if(isAllGranted) {
                    String permissionResults = builder.toString();
                    if(Utile.isDebug())
                        Utile.LogDebug(TAG, "onRequestPermissionsResult, all granted, permissionResults: " + permissionResults);

                    mPermission.onSuccess(permissionResults);
                }
            }
        }
    }

    /**
     * Must be forwarded from the host activity's onActivityResult; other request codes are
     * ignored, and resultCode and data are not read.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_WRITE_SETTINGS: {
                if(mPermission != null) {
                    mPermission.checkWriteSettings();
                }
            }
        }
    }

    /**
     * Each method receives "permission|code" entries joined by ';'. Code 0 means granted, and -1
     * means denied or empty input.
     */
    public interface RequestCallback {
        void onSuccess(String permissionResults);
        void onFailed(String permissionResults);
        void onShowRequestPermissionRationale(String permissionResults);
    }

    /**
     * Receives whether the app may write system settings.
     */
    public interface SettingsCallback {
        void onWriteResult(boolean canWrite);
    }
}
