/*
 * Wraps the Play Core in-app update API in static methods that report every failure to the plugin
 * caller as a string. checkAppUpdateInfo creates the single shared AppUpdateManager the first time
 * it runs. It must therefore run before registerListener, unregisterListener,
 * startUpdateFlowForResult or completeUpdate, which otherwise only log and report a failure or
 * return. startUpdateFlowForResult keeps the caller's ActivityResultCallback in static state, and
 * the host activity must forward its results to onActivityResult, which passes on only those
 * carrying REQUEST_CODE. The get...String helpers turn library int constants into names for the
 * debug logs, and setDebug gates every log.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallErrorCode;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.weltara.sdk.Utile;

/**
 * All state is static, so every caller in the process shares one manager, one debug flag and one
 * pending result callback.
 */
public final class InAppUpdateProxy {

    private static final String TAG = "InAppUpdateProxy";

    /**
     * Receives the outcome of checkAppUpdateInfo; a successful task calls both onComplete and
     * onSuccess with the same info, while a failed task can produce two onFailure calls, one from
     * the completion check and one from the failure listener.
     */
    public interface AppUpdateInfoTaskListener {
        void onComplete(AppUpdateInfo appUpdateInfo);
        void onSuccess(AppUpdateInfo appUpdateInfo);
        void onFailure(String errorMsg);
    }

    /**
     * Outcome of completeUpdate; onComplete fires whenever the task finishes, whether it succeeded
     * or not, so it always comes together with either onSuccess or onFailure.
     */
    public interface CompleteUpdateListener {
        void onComplete();
        void onSuccess();
        void onFailure(String errorMsg);
    }

    /**
     * Receives activity results for the update flow; the callback given to
     * startUpdateFlowForResult is also called directly, with Activity.RESULT_FIRST_USER and null
     * data, when the flow cannot start.
     */
    public interface ActivityResultCallback {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Needs API 21 (Lollipop) or later and the Play Core AppUpdateManager class on the classpath;
     * Class.forName throws rather than returning null for a missing class, so the catch is the
     * not-available path.
     */
    public static boolean isAvailable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        try {
            Class<?> clazz = Class.forName("com.google.android.play.core.appupdate.AppUpdateManager");
            return clazz != null;
        } catch(Throwable e) {
            if(mDebug) {
                Utile.LogWarn(TAG, "isAvailable, Throwable: " + e.toString());
            }
        }
        return false;
    }

    /**
     * Affects only logging in this class; behavior and callbacks are the same either way.
     */
    public static void setDebug(boolean debug) {
        mDebug = debug;
    }

    /**
     * The result arrives asynchronously through the listener; an unsupported device gets an
     * immediate onFailure whose message is just the API level number, e.g. "API 21".
     */
    public static void checkAppUpdateInfo(Context context, final InAppUpdateProxy.AppUpdateInfoTaskListener listener) {
        if(!isAvailable()) {
            if(listener != null) {
                listener.onFailure("API " + Build.VERSION_CODES.LOLLIPOP);
            }
            return;
        }
        if(mDebug) {
            Utile.LogDebug(TAG, "checkAppUpdateInfo...");
        }

        try {
            // The manager is created from the first context passed in and reused by every later
            // call in this class; contexts passed to later calls are ignored.
            if(mAppUpdateManager == null) {
                mAppUpdateManager = AppUpdateManagerFactory.create(context);
            }

            com.google.android.play.core.tasks.Task<AppUpdateInfo> appUpdateInfoTask = mAppUpdateManager.getAppUpdateInfo();

            appUpdateInfoTask.addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
                @Override
                public void onComplete(Task<AppUpdateInfo> task) {
                    // Each guard reports a distinct message, so the caller can tell which check
                    // failed; getResult is reached only after the task is known to be complete and
                    // successful.
                    if(task == null) {
                        if(mDebug) {
                            Utile.LogWarn(TAG, "checkAppUpdateInfo, onComplete, task is null");
                        }
                        if(listener != null) {
                            listener.onFailure("onComplete, task is null");
                        }
                        return;
                    }
                    if(!task.isComplete()) {
                        if(mDebug) {
                            Utile.LogWarn(TAG, "checkAppUpdateInfo, onComplete, task is not complete");
                        }
                        if(listener != null) {
                            listener.onFailure("onComplete, task is not complete");
                        }
                        return;
                    }
                    if(!task.isSuccessful()) {
                        if(mDebug) {
                            Utile.LogWarn(TAG, "checkAppUpdateInfo, onComplete, task is not successful");
                        }
                        if(listener != null) {
                            listener.onFailure("onComplete, task is not successful");
                        }
                        return;
                    }

                    AppUpdateInfo appUpdateInfo = task.getResult();
                    if(appUpdateInfo == null) {
                        if(mDebug) {
                            Utile.LogWarn(TAG, "checkAppUpdateInfo, onComplete, appUpdateInfo is null");
                        }
                        if(listener != null) {
                            listener.onFailure("onComplete, appUpdateInfo is null");
                        }
                        return;
                    }

                    if(mDebug) {
                        Utile.LogDebug(TAG, "checkAppUpdateInfo, onComplete"
                                + ", packageName: " + appUpdateInfo.packageName()
                                + ", availableVersionCode: " + appUpdateInfo.availableVersionCode()
                                + ", updateAvailability: " + getUpdateAvailabilityString(appUpdateInfo.updateAvailability())
                                + ", installStatus: " + getInstallStatusString(appUpdateInfo.installStatus())
                        );
                    }

                    if(listener != null) {
                        listener.onComplete(appUpdateInfo);
                    }
                }
            });

            // Runs in addition to the completion listener above for the same task; a null result
            // here is reported as a failure even though the task succeeded.
            appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(AppUpdateInfo appUpdateInfo) {
                    if(appUpdateInfo == null) {
                        if(mDebug) {
                            Utile.LogWarn(TAG, "checkAppUpdateInfo, onSuccess, appUpdateInfo is null");
                        }
                        if(listener != null) {
                            listener.onFailure("onSuccess, appUpdateInfo is null");
                        }
                        return;
                    }

                    if(mDebug) {
                        Utile.LogDebug(TAG, "checkAppUpdateInfo, onSuccess"
                                + ", packageName: " + appUpdateInfo.packageName()
                                + ", availableVersionCode: " + appUpdateInfo.availableVersionCode()
                                + ", updateAvailability: " + getUpdateAvailabilityString(appUpdateInfo.updateAvailability())
                                + ", installStatus: " + getInstallStatusString(appUpdateInfo.installStatus())
                        );
                    }

                    if(listener != null) {
                        listener.onSuccess(appUpdateInfo);
                    }
                }
            });

            appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // The caller gets this text prefixed with "onFailure: ", followed by the
                    // exception's toString, or "Unknown Error" when no exception was given.
                    String errorMsg = "Unknown Error";
                    if(e != null) {
                        errorMsg = e.toString();
                    }

                    if(mDebug) {
                        Utile.LogWarn(TAG, "checkAppUpdateInfo, onFailure: " + errorMsg);
                    }

                    if(listener != null) {
                        listener.onFailure("onFailure: " + errorMsg);
                    }
                }
            });
        } catch (Throwable e) {
            // Catches errors thrown synchronously while creating the manager, requesting the info
            // or attaching listeners; if creation itself threw, the manager stays null and later
            // calls fail early.
            if(mDebug) {
                Utile.LogError(TAG, "checkAppUpdateInfo, Throwable: " + e.toString());
            }
            if(listener != null) {
                listener.onFailure("Throwable: " + e.toString());
            }
        }
    }

    /**
     * Only logs when checkAppUpdateInfo has not yet created the manager, so a listener registered
     * too early never receives install state updates.
     */
    public static void registerListener(AppUpdateInstallStateUpdatedListener appUpdateInstallStateUpdatedListener) {
        if(mAppUpdateManager == null) {
            if(mDebug) {
                Utile.LogError(TAG, "registerListener, AppUpdateManager is null");
            }
            return;
        }
        mAppUpdateManager.registerListener(appUpdateInstallStateUpdatedListener);
    }

    /**
     * Should get the same instance that was passed to registerListener; when there is no manager,
     * the call is skipped apart from the debug log.
     */
    public static void unregisterListener(AppUpdateInstallStateUpdatedListener appUpdateInstallStateUpdatedListener) {
        if(mAppUpdateManager == null) {
            if(mDebug) {
                Utile.LogError(TAG, "unregisterListener, AppUpdateManager is null");
            }
            return;
        }
        mAppUpdateManager.unregisterListener(appUpdateInstallStateUpdatedListener);
    }

    /**
     * Returns false and reports REQUEST_CODE with result code Activity.RESULT_FIRST_USER
     * when there is no manager, when appUpdateInfo is null, or when starting the flow throws. This
     * lets callers treat those cases like an unsuccessful activity result.
     */
    public static boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, ActivityResultCallback callback, AppUpdateInstallStateUpdatedListener appUpdateInstallStateUpdatedListener) {
        // Stays false unless the manager call returns normally, in which case the library's return
        // value is passed straight back.
        boolean result = false;

        if(mAppUpdateManager == null) {
            if(mDebug) {
                Utile.LogError(TAG, "startUpdateFlowForResult"
                        + ", appUpdateType: " + getAppUpdateTypeString(appUpdateType)
                        + ", AppUpdateManager is null"
                );
            }
            // The listener hears of the failure before the callback, which may release it.
            if(appUpdateInstallStateUpdatedListener != null) {
                appUpdateInstallStateUpdatedListener.onFailure("AppUpdateManager is null");
            }
            if(callback != null) {
                callback.onResult(REQUEST_CODE, Activity.RESULT_FIRST_USER, null);
            }
            return false;
        }

        if(appUpdateInfo == null) {
            if(mDebug) {
                Utile.LogError(TAG, "startUpdateFlowForResult"
                        + ", appUpdateType: " + getAppUpdateTypeString(appUpdateType)
                        + ", appUpdateInfo is null"
                );
            }
            if(appUpdateInstallStateUpdatedListener != null) {
                appUpdateInstallStateUpdatedListener.onFailure("AppUpdateInfo is null");
            }
            if(callback != null) {
                callback.onResult(REQUEST_CODE, Activity.RESULT_FIRST_USER, null);
            }
            return false;
        }

        if(mDebug) {
            Utile.LogDebug(TAG, "startUpdateFlowForResult, appUpdateType: " + getAppUpdateTypeString(appUpdateType));
        }

        // Stored before the flow starts so that onActivityResult can route the result; it replaces
        // any earlier callback and is kept after delivery, so a later result with REQUEST_CODE
        // reaches it again.
        mActivityResultCallback = callback;

        try {
            // The library launches the update screen from the given activity and reports back
            // through that activity's result with REQUEST_CODE.
            result = mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, appUpdateType, activity, REQUEST_CODE);
        } catch (Throwable e) {
            if(mDebug) {
                Utile.LogError(TAG, "startUpdateFlowForResult"
                    + ", appUpdateType: " + getAppUpdateTypeString(appUpdateType)
                    + ", Throwable: " + e.toString()
                );
            }
            if(appUpdateInstallStateUpdatedListener != null) {
                appUpdateInstallStateUpdatedListener.onFailure("startUpdateFlowForResult, Throwable: " + e.toString());
            }
            // The callback is already stored in mActivityResultCallback at this point, so besides
            // this direct RESULT_FIRST_USER call it would also receive any result later forwarded
            // to onActivityResult.
            if(callback != null) {
                callback.onResult(REQUEST_CODE, Activity.RESULT_FIRST_USER, null);
            }
        }
        return result;
    }

    /**
     * Asks the library to install an update that has already been downloaded, the last step of a
     * flexible flow; it needs the manager that checkAppUpdateInfo creates.
     */
    public static void completeUpdate(CompleteUpdateListener listener) {
        if(mAppUpdateManager == null) {
            if(mDebug) {
                Utile.LogError(TAG, "completeUpdate, AppUpdateManager is null");
            }
            if(listener != null) {
                listener.onFailure("AppUpdateManager is null");
            }
            return;
        }

        try {
            com.google.android.play.core.tasks.Task<Void> completeUpdateTask = mAppUpdateManager.completeUpdate();

            completeUpdateTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if(mDebug) {
                        Utile.LogDebug(TAG, "completeUpdate, onComplete");
                    }

                    if(listener != null) {
                        listener.onComplete();
                    }
                }
            });

            completeUpdateTask.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    if(mDebug) {
                        Utile.LogDebug(TAG, "completeUpdate, onSuccess");
                    }

                    if(listener != null) {
                        listener.onSuccess();
                    }
                }
            });

            completeUpdateTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Unlike checkAppUpdateInfo, the message is passed on without an "onFailure: "
                    // prefix.
                    String errorMsg = "Unknown Error";
                    if(e != null) {
                        errorMsg = e.toString();
                    }

                    if(mDebug) {
                        Utile.LogWarn(TAG, "completeUpdate, onFailure: " + errorMsg);
                    }

                    if(listener != null) {
                        listener.onFailure(errorMsg);
                    }
                }
            });
        } catch (Throwable e) {
            if(mDebug) {
                Utile.LogError(TAG, "completeUpdate, Throwable: " + e.toString());
            }
            if(listener != null) {
                listener.onFailure("Throwable: " + e.toString());
            }
        }
    }

    /**
     * Unrecognised values fall back to the number as text, e.g. 42 gives "42", so the debug logs
     * keep the raw value.
     */
    public static String getUpdateAvailabilityString(int updateAvailability) {
        switch (updateAvailability) {
            case UpdateAvailability.UNKNOWN:
                return "UNKNOWN";
            case UpdateAvailability.UPDATE_NOT_AVAILABLE:
                return "UPDATE_NOT_AVAILABLE";
            case UpdateAvailability.UPDATE_AVAILABLE:
                return "UPDATE_AVAILABLE";
            case UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS:
                return "DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS";
            default:
                return String.valueOf(updateAvailability);
        }
    }

    /**
     * Only FLEXIBLE and IMMEDIATE are named; any other int is printed as its number.
     */
    public static String getAppUpdateTypeString(int appUpdateType) {
        switch (appUpdateType) {
            case AppUpdateType.FLEXIBLE:
                return "FLEXIBLE";
            case AppUpdateType.IMMEDIATE:
                return "IMMEDIATE";
            default:
                return String.valueOf(appUpdateType);
        }
    }

    /**
     * Uses the same numeric fallback as getUpdateAvailabilityString; checkAppUpdateInfo uses it in
     * its debug log of the fetched info.
     */
    public static String getInstallStatusString(int installStatus) {
        switch (installStatus) {
            case InstallStatus.UNKNOWN:
                return "UNKNOWN";
            case InstallStatus.PENDING:
                return "PENDING";
            case InstallStatus.DOWNLOADING:
                return "DOWNLOADING";
            case InstallStatus.DOWNLOADED:
                return "DOWNLOADED";
            case InstallStatus.INSTALLING:
                return "INSTALLING";
            case InstallStatus.INSTALLED:
                return "INSTALLED";
            case InstallStatus.FAILED:
                return "FAILED";
            case InstallStatus.CANCELED:
                return "CANCELED";
            case InstallStatus.REQUIRES_UI_INTENT:
                return "REQUIRES_UI_INTENT";
            default:
                return String.valueOf(installStatus);
        }
    }

    /**
     * Maps an install error code to its constant name, or to its number as text for any other
     * value.
     */
    public static String getInstallErrorCodeString(int installErrorCode) {
        switch (installErrorCode) {
            case InstallErrorCode.NO_ERROR:
                return "NO_ERROR";
            case InstallErrorCode.NO_ERROR_PARTIALLY_ALLOWED:
                return "NO_ERROR_PARTIALLY_ALLOWED";
            case InstallErrorCode.ERROR_UNKNOWN:
                return "ERROR_UNKNOWN";
            case InstallErrorCode.ERROR_API_NOT_AVAILABLE:
                return "ERROR_API_NOT_AVAILABLE";
            case InstallErrorCode.ERROR_INVALID_REQUEST:
                return "ERROR_INVALID_REQUEST";
            case InstallErrorCode.ERROR_INSTALL_UNAVAILABLE:
                return "ERROR_INSTALL_UNAVAILABLE";
            case InstallErrorCode.ERROR_INSTALL_NOT_ALLOWED:
                return "ERROR_INSTALL_NOT_ALLOWED";
            case InstallErrorCode.ERROR_DOWNLOAD_NOT_PRESENT:
                return "ERROR_DOWNLOAD_NOT_PRESENT";
            case InstallErrorCode.ERROR_INTERNAL_ERROR:
                return "ERROR_INTERNAL_ERROR";
            default:
                return String.valueOf(installErrorCode);
        }
    }

    /**
     * The host activity must forward its results here; results with any other request code are
     * ignored, and nothing happens until startUpdateFlowForResult has stored a callback.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (mActivityResultCallback != null) {
                mActivityResultCallback.onResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Holds the callback from the latest startUpdateFlowForResult that got past its null checks.
     */
    private static ActivityResultCallback mActivityResultCallback = null;
    private static boolean mDebug = false;
    /**
     * Null until checkAppUpdateInfo has created it; every other manager call depends on it.
     */
    private static AppUpdateManager mAppUpdateManager = null;

    /**
     * Both hooks are empty here, so an instance that isn't subclassed ignores state updates and
     * failures; startUpdateFlowForResult calls onFailure when the flow can't start.
     */
    public static class AppUpdateInstallStateUpdatedListener implements InstallStateUpdatedListener {

        public AppUpdateInstallStateUpdatedListener(String name) {
            mName = name;
        }

        @Override
        public void onStateUpdate(InstallState installState) {}

        public void onFailure(String errorMsg) {}

        public String getName() { return mName; }

        /**
         * The field initializer runs before the constructor body, so the name passed to the
         * constructor, even null, replaces this empty default.
         */
        private String mName = "";
    }

    /**
     * Passed to the library when the flow starts and matched in onActivityResult; changing it
     * changes which activity results are routed to the stored callback.
     */
    private static final int REQUEST_CODE = 7000;
}
