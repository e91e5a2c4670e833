/*
 * Hosts the Unity player and adds startup checks, a splash overlay, immersive full-screen
 * handling, deep-link capture and paths that kill the process for a restart or a fatal error.
 * onCreate checks that the process may restart and, when the packed resource file is present, that
 * extraction has left its token file. It then loads the native runtime, reads any deep link from
 * the launch intent and shows the splash. Lifecycle callbacks call the superclass first, return
 * early once m_bIsApplicationCrashed is set, and report exceptions through SDKReportClient. Static
 * entry points reach the activity through mStaticActivity, so they depend on onCreate having run.
 */
package com.privotix.unityplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.privotix.unityplugin.ui.PromptDialog;
import com.weltara.sdk.DeviceInformation;
import com.weltara.sdk.SDKReportClient;
import com.weltara.sdk.SocialShareManager;
import com.weltara.sdk.Utile;
import com.weltara.sdk.permission.Permission;
import com.weltara.unityplugin.FacebookManager;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"NewApi", "InflateParams"})
public class MobaGameUnityActivity extends UnityPlayerActivity implements Animation.AnimationListener
{
    private static final String TAG                           = "MobaGameUnityActivity";
    // Switch for this class's own Log.d and Log.e output; it is false until SetDebug is called,
    // while most other logging checks Utile.isDebug() instead, so the two can differ.
    private static boolean      DEBUG;
    private static String       mUnityLogTAG                  = "UnityClass2";

    // Base name given to DynamicSOLoader both for finding and for copying the native logic
    // library, so GetSOPath and CopySOToAppLib refer to the same file.
    private static String       IL2CPP_SO_NAME                = "liblogic";
    // When this asset exists, onCreate requires the extractor token file before it continues.
    private static String       Z7RESOURCE_NAME               = "Resources.dat";

    // Assigned in onCreate only after the restart check passes, so static entry points see null
    // until an instance gets that far.
    private static MobaGameUnityActivity mStaticActivity                      = null;
    // Shared by all instances and created on first registration; nothing here removes entries, and
    // adding the same listener twice makes it run twice per event.
    protected static List<GameActivityEventListener> m_vkGameActivityEventListener = null;

    // True while a hide-system-bar runnable is pending, so repeated resume and focus events queue
    // at most one.
    protected boolean           mbIsCreateDelayHandle         = false;
    protected Handler           mkHandler                     = null;
    // Created in onCreate on the main thread; onNewIntent posts the delayed restart step on it.
    protected Handler           mkFinishHandler               = null;

    protected boolean           mIsAliveSent                  = false;

    // mNeedRestartUnity is raised by the restart tag in onNewIntent; onDestroy clears it and sets
    // mIsDestroySent the first time both conditions hold.
    protected boolean           mIsDestroySent                = false;
    protected boolean           mNeedRestartUnity             = false;

    // Registered at most once in onResume and unregistered in onDestroy.
    protected NetworkStateReceiver mNetworkStateReceiver      = null;

    // Per-instance guards: the no-space prompt appears once, only one error dialog shows at a
    // time, and once the crashed flag is set the lifecycle callbacks stop after their super calls.
    private boolean             m_bIsNoSpaceErrorShown        = false;
    private boolean             m_bIsErrorDialogShown         = false;
    private boolean             m_bIsApplicationCrashed       = false;

    public static void SetDebug(boolean bShowDebug)
    {
        // Changes only the DEBUG flag of this class; the confirmation is logged only when
        // enabling.
        DEBUG = bShowDebug;
        if(DEBUG)
        {
            Log.d(TAG,"SetDebug: true");
        }
    }

    // redefine methods
    // ==========================================================================================================
    public void ShowNoSpaceError()
    {
        // The flag is set before the UI runnable is posted, so a second call from any thread
        // returns here even if the first dialog is not yet on screen.
        if(m_bIsNoSpaceErrorShown)
        {
            return;
        }
        m_bIsNoSpaceErrorShown = true;
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                new PromptDialog(MobaGameUnityActivity.this)
                        .setDialogType(4).setAnimationEnable(true)
                        .setContentText(R.string.SpaceTips)
                        .setPositiveListener(R.string.button_ok, new PromptDialog.OnPositiveListener() {
                            @Override
                            public void onClick(PromptDialog dialog)
                            {
                                // Opens storage settings and then finishes every activity in this
                                // task, so the user lands on the settings screen to free space
                                // instead of going back to the game.
                                Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                                startActivity(intent);
                                dialog.dismiss();
                                finishAffinity();
                            }
                        }).show();
            }
        });
    }

    protected void ShowErrorDialog(String _Msg)
    {
        // The activity is marked crashed even when a dialog is already showing, so lifecycle
        // callbacks stop working from the first error onward.
        m_bIsApplicationCrashed = true;
        if(m_bIsErrorDialogShown)
        {
            return;
        }
        String ShowMsg = _Msg;
        // A null or empty message falls back to a fixed restart prompt, so the dialog never has a
        // blank body.
        if(ShowMsg == null || ShowMsg.isEmpty())
        {
            ShowMsg = "Please restart game";
        }
        final String FinalShowMsg = ShowMsg;

        // Only one error dialog is shown at a time. Pressing Exit ends the game.
        m_bIsErrorDialogShown = true;
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                new AlertDialog.Builder(MobaGameUnityActivity.this)
                        .setTitle("oops")
                        .setMessage(FinalShowMsg)
                        .setPositiveButton(
                                "Exit",
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface _dialog, int _which)
                                    {
                                        // The shown flag is cleared, but killMe ends the process
                                        // right after, so no further dialog follows.
                                        m_bIsErrorDialogShown = false;
                                        killMe();
                                    }
                                })
                        .show();
            }
        });
    }

    // static methods
    // ==========================================================================================================
    public static void AddGameActivityEventListener(GameActivityEventListener _kGameActivityEventListener)
    {
        // Null listeners are dropped here, so this method never adds a null entry for the dispatch
        // loops to call.
        if (null == _kGameActivityEventListener)
        {
            return;
        }

        if (null == m_vkGameActivityEventListener)
        {
            m_vkGameActivityEventListener = new ArrayList<GameActivityEventListener>();
        }

        m_vkGameActivityEventListener.add(_kGameActivityEventListener);
    }

    public static String GetSOPath()
    {
        // The path comes from DynamicSOLoader for the same base name that CopySOToAppLib copies.
        return DynamicSOLoader.GetApplibPath(IL2CPP_SO_NAME);
    }

    public static boolean SetCPUArchitecture(int iMode)
    {
        if(Utile.isDebug()) {
            Utile.LogDebug("SetCPUArchitecture "+iMode);
        }
        // Returns DynamicSOLoader's result unchanged; the debug log has no effect on it.
        return DynamicSOLoader.SetCPUArchitecture(iMode);
    }

    public static boolean CopySOToAppLib()
    {
        // copy so file
        if(Utile.isDebug()) {
            Utile.LogDebug("CopySOToApplib Start " );
        }
        // Depends on mStaticActivity from onCreate, which is passed as the context and used to
        // show the prompt; any failed copy is reported and shown to the user as the no-space
        // prompt.
        boolean Result = DynamicSOLoader.CopySOToApplib(IL2CPP_SO_NAME, mStaticActivity);
        if(!Result)
        {
            SDKReportClient.SendError("Copy so failed");
            mStaticActivity.ShowNoSpaceError();
        }

        return Result;
    }

    // ==========================================================================================================

    private Animation mAnimationFadeIn         = null;
    private Animation mAnimationFadeOut        = null;
    // Root of the inflated splash layout. It is set to null once the splash is hidden, and both
    // onAnimationEnd and StopSplashScreen check that, so hiding happens once.
    private View      mViewSlpash              = null;
    // Holds the loading_animation preferences, whose __is_first__ value selects the long fade-out
    // only on the first launch.
    SharedPreferences   mSharedPreferences       = null;
    void ShowSplashScreen() {
        if(Utile.isDebug()) {
            Log.d(TAG, "ShowSplashScreen");
        }

        // The overlay sits on top of the Unity content at wrap-content size, pinned to the top
        // centre.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = 0;
        params.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;

        LayoutInflater inflater = getLayoutInflater();
        View loadingView = inflater.inflate(R.layout.splash_screen, null);
        addContentView(loadingView, params);

        // The splash root is looked up by id after addContentView, so the layout must contain
        // my_relative_layout_id or the setAlpha call below throws.
        mViewSlpash = findViewById(R.id.my_relative_layout_id);
        mViewSlpash.setAlpha(1);

        mAnimationFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);

        mSharedPreferences = getSharedPreferences("loading_animation", Context.MODE_PRIVATE);
        // A stored value of 0, or no value, means the splash has never shown. Example: on a fresh
        // install 0 is read, isFirst is false, fade_out_long is loaded and 1 is saved; every later
        // launch reads 1 and loads fade_out.
        boolean isFirst = mSharedPreferences.getInt("__is_first__", 0) != 0;
        if(!isFirst) {
            mAnimationFadeOut = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fade_out_long);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt("__is_first__", 1);
            editor.apply();
        } else {
            mAnimationFadeOut = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fade_out);
        }

        // Both animations report to this activity; onAnimationEnd starts the fade-out when the
        // fade-in ends and hides the view when the fade-out ends.
        mViewSlpash.startAnimation(mAnimationFadeIn);
        mAnimationFadeIn.setAnimationListener(this);
        mAnimationFadeOut.setAnimationListener(this);
        // Raised above the Unity view so the splash covers it until hidden.
        mViewSlpash.bringToFront();
    }
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(Utile.isDebug()) {
            Utile.LogDebug(TAG, "onCreate, begin");
        }

        DeviceInformation.Init(getApplicationContext(), this);
        // The WebView data-directory suffix is set early in onCreate because Android rejects that
        // call once WebView has been used in the process.
        webviewSetPath(this);
        dismissSystemBar(false);

        // When Utile.canRestart refuses, the process is killed before any environment or static
        // state is set up.
        if(!Utile.canRestart(this))
        {
            Log.e(TAG, "onCreate, can not restart, finish...");
            killMe();
            return;
        }

        // make sure environment works
        ActivityInstanceManager.SetupEnvironment(this);
        // mStaticActivity is assigned only after the restart check, so if creation stops there the
        // static helpers still see null.
        mStaticActivity = this;
        mbIsCreateDelayHandle = false;
        mkFinishHandler = new Handler();

        FileUtile.SetAssetManager(getAssets());

        try
        {
            // The report client reads a version file from assets; any failure is only printed, and
            // creation continues.
            SDKReportClient.Init(getSharedPreferences("LaunchLog", 0), getResources().getAssets().open("version/android/version.xml"), mUnityLogTAG);
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }

        boolean bEnvironmentWorks = true;
        // The token check runs only when the packed resource file exists; otherwise
        // bEnvironmentWorks stays true and the check is skipped.
        if(FileUtile.IsFileExist(Z7RESOURCE_NAME))
        {
            String ExtractorTokenFileFullPath = DeviceEnvironment.GetPersistentAssetsDataPath() + "_extractor_";

            File ExtractorTokenFile = new File(ExtractorTokenFileFullPath);
            try
            {
                bEnvironmentWorks = ExtractorTokenFile.exists();
            }
            catch(Throwable e)
            {
                e.printStackTrace();
            }
        }

        // A missing token means the activity started before extraction finished (as the log says),
        // so the process is killed instead of letting the player start.
        if(!bEnvironmentWorks)
        {
            Log.e(TAG, "!!!Start unity activity too early!!!");
            killMe();
            return;
        }

        // Native setup runs before deep-link parsing and the splash; it reports failures but does
        // not stop creation.
        setupIL2CPP();
        ParseDeeplink();

        MobaGameMainActivityWithExtractor.mDisableBackButton = false;

        // A resource flag decides whether the splash is shown; when it is false, mViewSlpash stays
        // null and StopSplashScreen does nothing.
        if (getResources().getBoolean(R.bool.show_splash)) {
            //开启了闪屏
            ShowSplashScreen();
        }
        setFullScreenWindowsAndroidP(this);
        if(Utile.isDebug()) {
            Utile.LogDebug(TAG, "onCreate, end");
        }
    }

    public static void setupIL2CPP()
    {
        // The timing covers both the library load and the native call.
        long TimeStart = System.currentTimeMillis();

        // Stays 0 when either catch block runs, so the nonzero branch below only fires for an
        // error code returned by NativeSetupIL2CPP itself.
        int iResult = 0;
        try
        {
            // The library must be loaded before the native method can bind; an
            // UnsatisfiedLinkError from either step is treated as a Mono build and only reported.
            System.loadLibrary("il2cpp");
            iResult = NativeSetupIL2CPP();
        }
        catch(UnsatisfiedLinkError e)
        {
            if(Utile.isDebug()) {
                Utile.LogDebug(TAG, "setupIL2CPP, This is Mono version");
            }

            SDKReportClient.SendError("This is Mono Version");
        }
        catch(Throwable e)
        {
            if(Utile.isDebug()){
                Utile.LogError(TAG, "setupIL2CPP, Throwable: " + e.toString());
            }
            SDKReportClient.SendError("setupIL2CPP, Exception:" + e.toString());
        }

        Log.d(TAG, "setupIL2CPP, result: " + iResult + ", elapsed time: " + (System.currentTimeMillis() - TimeStart) + " milliseconds");
        if(iResult != 0)
        {
            Log.e(TAG, "setupIL2CPP, This is NOT valid version 2");
            SDKReportClient.SendError("NativeSetupIL2CPP Error:"+iResult);
        }
    }

    protected void CopyUnityDataToNew()
    {
        try
        {
            // Copies the persistent UnityData/ folder into a sibling UnityData_NEW/ only when the
            // source is an existing directory, and does nothing otherwise. Copy errors and path
            // errors are reported separately and never rethrown.
            String UnityDataPath = DeviceEnvironment.GetPersistentAssetsDataPath();
            String UnityDataDir = UnityDataPath + "UnityData/";
            File UnityDataDirFile = new File(UnityDataDir);
            if(UnityDataDirFile.exists() && UnityDataDirFile.isDirectory())
            {
                long TimeStart = System.currentTimeMillis();

                String UnityDataNEWDir = UnityDataPath + "UnityData_NEW/";
                File UnityDataNEWDirFile = new File(UnityDataNEWDir);
                try
                {
                    long TimeCopy = System.currentTimeMillis();
                    DirectoryUtil.CopyDirectory(UnityDataDirFile, UnityDataNEWDirFile);
                    Log.d(TAG, "CopyUnityDataToNew, copy elapsed time: " + (System.currentTimeMillis() - TimeCopy) + " milliseconds, FROM " + UnityDataDir + " TO " + UnityDataNEWDir);
                }
                catch(Throwable e)
                {
                    SDKReportClient.SendError("CopyUnityDataToNew, CopyDirectory, Throwable:" + e.toString());

                    if(Utile.isDebug())
                    {
                        Utile.LogError(TAG, "CopyUnityDataToNew, CopyDirectory, Throwable: " + e.toString());
                    }
                }

                Log.d(TAG, "CopyUnityDataToNew, elapsed time: " + (System.currentTimeMillis() - TimeStart) + " milliseconds");
            }
        }
        catch(Throwable e)
        {
            SDKReportClient.SendError("CopyUnityDataToNew 1:" + e.toString());
            if(Utile.isDebug()) {
                Utile.LogError(TAG, "CopyUnityDataToNew: " + e.toString());
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        try {
            super.onNewIntent(intent);
            // After a crash the superclass still receives the intent, but it is neither stored nor
            // acted on.
            if (m_bIsApplicationCrashed) {
                return;
            }
            // setIntent has to come before ParseDeeplink, which reads getIntent(), so links from
            // this intent replace those from the launch.
            setIntent(intent);
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "onNewIntent, intent: " + intent.toString());
            }

            ParseDeeplink();

            // The tag read from the intent picks the action: 3000 restarts, 6000 kills, and any
            // other value only updates deep links.
            int iTag = Utile.GetBuddleTag(this);
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "onNewIntent, tag: " + iTag);
            }
            // 3000: unity restart
            if (iTag == 3000) {

                // IL2CPP assets are copied only when the packed resource file is absent; UnityData
                // is then copied and the tag reset before the delayed restart.
                if (!FileUtile.IsFileExist(MobaGameMainActivityWithExtractor.Z7RESOURCE_NAME)) {
                    DynamicSOLoader.CopyUnityIL2CPPAssets(this, false);
                }

                CopyUnityDataToNew();
                Utile.ResetBuddleTag(this);

                // Because this runs after a 10 ms post on the main-thread handler, the rest of
                // onNewIntent, including setting mNeedRestartUnity, finishes before tag 2000 is
                // sent to the extractor activity and the process is killed.
                mkFinishHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Utile.isDebug()) {
                            Utile.LogDebug(TAG, "onNewIntent, tag: MobaGameActivityTags.UNITY_RESTART");
                        }
                        MobaGameMainActivity.SendTag2Activity(MobaGameUnityActivity.this, 2000, MobaGameMainActivityWithExtractor.class);
                        killMe();
                    }
                }, 10);

                mNeedRestartUnity = true;
            } else if (iTag == 6000) {
                // 6000: unity kill
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Utile.isDebug()) {
                            Utile.LogDebug(TAG, "onNewIntent, tag: MobaGameActivityTags.UNITY_KILL");
                        }
                        killMe();
                    }
                });
            }

            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "onNewIntent, end");
            }
        }
        catch(Throwable _e)
        {
            // In debug builds the error dialog is shown too, which marks the activity crashed;
            // release builds only report the exception.
            if(Utile.isDebug()) {
                Utile.LogError("Java onNewIntent Exception:" + _e.toString());
                ShowErrorDialog(_e.toString());
            }

            SDKReportClient.SendError("Java onNewIntent Exception:" + _e.toString());
        }
    }

    @Override
    public void onStart()
    {
        try {
            super.onStart();
            if (m_bIsApplicationCrashed) {
                return;
            }
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "UnityActivity onStart");
            }
        }
        catch(Throwable _e)
        {
            if(Utile.isDebug()) {
                Utile.LogError("Java onStart Exception:" + _e.toString());
                ShowErrorDialog(_e.toString());
            }
            SDKReportClient.SendError("Java onStart Exception:" + _e.toString());
        }
    }

    @Override
    public void onResume()
    {
        try {
            super.onResume();
            if (m_bIsApplicationCrashed) {
                return;
            }
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "onResume");
            }

            try {
                // The null check stops a second receiver from being registered; a registration
                // failure is logged and does not block the rest of resume.
                if (mNetworkStateReceiver == null) {
                    mNetworkStateReceiver = new NetworkStateReceiver();
                    IntentFilter _IntentFilter = new IntentFilter();
                    _IntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    this.registerReceiver(mNetworkStateReceiver, _IntentFilter);
                }
            } catch (Throwable _e) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "onResume, Throwable: " + _e.toString());
                }
            }

            // Bars are hidden again after a delay; the wake lock taken here is released by
            // WakeUnLock in onPause.
            delayHideSystemBar();
            Utile.WakeLock(this);
        }
        catch(Throwable _e)
        {
            if(Utile.isDebug()) {
                Utile.LogError("Java onResume Exception:" + _e.toString());
                ShowErrorDialog(_e.toString());
            }

            SDKReportClient.SendError("Java onResume Exception:" + _e.toString());
        }

    }

    @Override
    public void onPause()
    {
        try {
            super.onPause();
            if (m_bIsApplicationCrashed) {
                return;
            }
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "onPause");
            }
            Utile.WakeUnLock();
        }
        catch(Throwable _e)
        {
            if(Utile.isDebug()) {
                Utile.LogError("Java onPause Exception:" + _e.toString());
                ShowErrorDialog(_e.toString());
            }
            SDKReportClient.SendError("Java onPause Exception:" + _e.toString());
        }
    }

    @Override
    public void onStop()
    {
        try {
            super.onStop();
            if (m_bIsApplicationCrashed) {
                return;
            }
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "onStop");
            }
        }
        catch(Throwable _e)
        {
            if(Utile.isDebug()) {
                Utile.LogError("Java onStop Exception:" + _e.toString());
                ShowErrorDialog(_e.toString());
            }
            SDKReportClient.SendError("Java onStop Exception:" + _e.toString());
        }
    }

    @Override
    public void onDestroy()
    {
        try {
            super.onDestroy();
            if (m_bIsApplicationCrashed) {
                return;
            }
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "onDestroy, mIsDestroySent: " + mIsDestroySent + ", mNeedRestartUnity: " + mNeedRestartUnity);
            }

            try {
                if (mNetworkStateReceiver != null) {
                    unregisterReceiver(mNetworkStateReceiver);
                }
            } catch (Throwable _e) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "onDestroy, Throwable: " + _e.toString());
                }
            }

            // Only the first destroy after a restart request changes these flags; later destroys
            // leave them as they are.
            if (!mIsDestroySent && mNeedRestartUnity) {
                mIsDestroySent = true;
                mNeedRestartUnity = false;
            }
        }
        catch(Throwable _e)
        {
            if(Utile.isDebug()) {
                Utile.LogError("Java onDestroy Exception:" + _e.toString());
                ShowErrorDialog(_e.toString());
            }
            SDKReportClient.SendError("Java onDestroy Exception:" + _e.toString());
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        try {
            super.onWindowFocusChanged(hasFocus);
            if (m_bIsApplicationCrashed) {
                return;
            }
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "onWindowFocusChanged, hasFocus: " + hasFocus);
            }

            // Only gaining focus hides the bars again; losing focus does nothing.
            if (hasFocus) {
                delayHideSystemBar();
            }
        }
        catch(Throwable _e)
        {
            if(Utile.isDebug()) {
                Utile.LogError("Java onWindowFocusChanged Exception:" + _e.toString());
                ShowErrorDialog(_e.toString());
            }
            SDKReportClient.SendError("Java onWindowFocusChanged Exception:" + _e.toString());
        }

    }

    // 当横竖屏切换的时候回调
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        try {
            super.onConfigurationChanged(newConfig);
            if (m_bIsApplicationCrashed) {
                return;
            }
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "onConfigurationChanged");
            }
        }
        catch(Throwable _e)
        {
            if(Utile.isDebug()) {
                Utile.LogError("Java onConfigurationChanged Exception:" + _e.toString());
                ShowErrorDialog(_e.toString());
            }
            SDKReportClient.SendError("Java onConfigurationChanged Exception:" + _e.toString());
        }

    }

    @Override
    public void onLowMemory()
    {
        try {
            super.onLowMemory();
            if (m_bIsApplicationCrashed) {
                return;
            }
        }
        catch(Throwable _e)
        {
            if(Utile.isDebug()) {
                Utile.LogError("Java onLowMemory Exception:" + _e.toString());
                ShowErrorDialog(_e.toString());
            }
            SDKReportClient.SendError("Java onLowMemory Exception:" + _e.toString());
        }
    }

    // component methods
    // ==========================================================================================================
    protected void delayHideSystemBar()
    {
        // The guard flag merges requests made within the 2000 ms window. Example: resume at 0 ms
        // and focus at 50 ms queue one runnable, which hides the bars at about 2000 ms and then
        // allows the next request.
        if (m_bIsApplicationCrashed) {
            return;
        }
        try {
            if (mbIsCreateDelayHandle) {
                return;
            }

            if (DEBUG) {
                Log.d(TAG, "delayHideSystemBar");
            }

            mbIsCreateDelayHandle = true;
            // Created on first use, bound to the calling thread's looper; the callers here are
            // lifecycle callbacks on the main thread.
            if (null == mkHandler) {
                mkHandler = new Handler();
            }
            mkHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissSystemBar(true);
                    mbIsCreateDelayHandle = false;
                }
            }, 2000);
        }
        catch(Throwable _e)
        {
            if(Utile.isDebug()) {
                Log.d(TAG, "Java delayHideSystemBar Exception:" + _e.toString());
                ShowErrorDialog(_e.toString());
            }

            SDKReportClient.SendError("Java delayHideSystemBar Exception:" + _e.toString());
        }
    }

    @SuppressLint("NewApi")
    private void dismissSystemBar(boolean forceSet)
    {
        // Below KitKat the immersive flags are not available, so the method returns without
        // changes.
        if (Utile.GetAndroidVersionCode() < Build.VERSION_CODES.KITKAT) {
            return;
        }

        if (DEBUG) {
            Log.d(TAG, "dismissSystemBar, forceSet: " + forceSet);
        }

        // A forced call first resets visibility to VISIBLE, so the value read back differs from
        // the target and the full flag set is written again. An unforced call skips the write when
        // the decor view already has exactly these flags.
        if (forceSet) {
            // 开发者定义了视图系统界面默认可见时由于后面要设置，先清空，方便后面统一设置
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        final int DEFAULT_CONTENT_VIEW = getWindow().getDecorView().getSystemUiVisibility();
        final int NEXT_VIEW = getSystemUiVisibility();

        if (NEXT_VIEW == DEFAULT_CONTENT_VIEW && !forceSet) {
            return;
        }
        getWindow().getDecorView().setSystemUiVisibility(NEXT_VIEW);
    }

    @SuppressLint("InlinedApi")
    private int getSystemUiVisibility()
    {
        // Sticky immersive mode with hidden status and navigation bars, plus a stable full-screen
        // layout so content does not resize when the bars briefly reappear.
        return View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
    }

    // ==========================================================================================================

    protected void killMe()
    {
        // finish runs before the kill, so the activity is already closing when the whole process,
        // Unity player included, ends.
        finish();

        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Throwable _e) {
            Log.e(TAG, "killMe, Throwable: " + _e.toString());
        }
    }

    // ==========================================================================================================
    private static String mDeepLinkUrl = "";
    // mDeepLinkUri is cleared when getDeepLinkURI reads it, while mDeepLinkUrl set by
    // SetDeepLinkUrl keeps its value until it is overwritten.
    public static String mDeepLinkUri = "";

    private void ParseDeeplink() {

        Intent parsedIntent = getIntent();
        if (parsedIntent == null) {
            return;
        }

        // Notification extras are handled apart from deep links: any bundle passes its name, or an
        // empty string, to PushNotification.
        Bundle bundle = parsedIntent.getBundleExtra("NotificationClickReceiver-bundle");
        if (bundle != null) {
            String hasExtra = bundle.getString("name", "");
            if(Utile.isDebug()) {
                Utile.LogDebug("NotificationClickReceiver", "MobaGameUnityActivity, ParseDeeplink, hasExtra: " + hasExtra);
            }

            PushNotification.getInstance().setLaunchNotification(hasExtra);
        }


        // Intent data wins over the __DEEP_LINK_TAG_ extra, and empty values are skipped; when
        // neither is present, both stored links keep their previous values.
        Uri deepLinkUri = parsedIntent.getData();
        if (deepLinkUri != null && deepLinkUri.toString().length() > 0) {
            mDeepLinkUri = deepLinkUri.toString();
            if (DEBUG) {
                Log.d(TAG, "deepLinkUri.getScheme:" + mDeepLinkUri);
            }
            SetDeepLinkUrl(mDeepLinkUri);
            return;
        }

        String deepLinkExtra = parsedIntent.getStringExtra("__DEEP_LINK_TAG_");
        if (deepLinkExtra != null && deepLinkExtra.length() > 0) {
            mDeepLinkUri = deepLinkExtra;
            if (DEBUG) {
                Log.d(TAG, "deepLinkUri.getStringExtra:" + mDeepLinkUri);
            }
            SetDeepLinkUrl(mDeepLinkUri);
            return;
        }
    }

    // redefine method for recall by external
    // ==========================================================================================================
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Dispatch order is the registered listeners, then each SDK helper, then the superclass.
        // Each call is wrapped on its own, so one that throws does not stop the others.
        if((null != m_vkGameActivityEventListener))
        {
            for(int I = 0; I < m_vkGameActivityEventListener.size(); I++)
            {
                try
                {
                    m_vkGameActivityEventListener.get(I).onActivityResult(requestCode, resultCode, data);
                }
                catch(Throwable _e)
                {
                    if(DEBUG)
                    {
                        Log.e(TAG, "onActivityResult, GameActivityEventListener, Throwable: " + _e.toString());
                    }
                }
            }
        }

        try
        {
            FacebookManager.onActivityResult(requestCode, resultCode, data);
        }
        catch(Throwable _e)
        {
            if(DEBUG)
            {
                Log.e(TAG, "onActivityResult, FacebookManager, Throwable: " + _e.toString());
            }
        }

        try
        {
            SocialGooglePlay.OnActivityResult(requestCode, resultCode, data);
        }
        catch(Throwable _e)
        {
            if(DEBUG)
            {
                Log.e(TAG, "onActivityResult, SocialGooglePlay, Throwable: " + _e.toString());
            }
        }

        try
        {
            // When VKManager reports that it handled the result, the method returns here, so the
            // remaining helpers and the superclass are not called for that result.
            if(VKManager.onActivityResult(requestCode, resultCode, data))
            {
                return;
            }
        }
        catch(Throwable _e)
        {
            if(DEBUG)
            {
                Log.e(TAG, "onActivityResult, VKManager, Throwable: " + _e.toString());
            }
        }

        try
        {
            YouTubeStreamManager.onActivityResult(requestCode, resultCode, data);
        }
        catch(Throwable _e)
        {
            if(DEBUG)
            {
                Log.e(TAG, "onActivityResult, YouTubeStreamManager, Throwable: " + _e.toString());
            }
        }

        try
        {
            YouTubeDataAPIManager.onActivityResult(requestCode, resultCode, data);
        }
        catch(Throwable _e)
        {
            if(DEBUG)
            {
                Log.e(TAG, "onActivityResult, YouTubeDataAPIManager, Throwable: " + _e.toString());
            }
        }

        try
        {
            SocialShareManager.onActivityResult(requestCode, resultCode, data);
        }
        catch(Throwable _e)
        {
            if(DEBUG)
            {
                Log.e(TAG, "onActivityResult, SocialShareManager, Throwable: " + _e.toString());
            }
        }

        try
        {
            SDKImageHelper.onActivityResult(requestCode, resultCode, data);
        }
        catch(Throwable _e)
        {
            if(DEBUG)
            {
                Log.e(TAG, "onActivityResult, SDKImageHelper, Throwable: " + _e.toString());
            }
        }

        try
        {
            InAppUpdateProxy.onActivityResult(requestCode, resultCode, data);
        }
        catch(Throwable _e)
        {
            if(DEBUG)
            {
                Log.e(TAG, "onActivityResult, InAppUpdateProxy, Throwable: " + _e.toString());
            }
        }

        try
        {
            Permission.onActivityResult(requestCode,resultCode,data);
        }
        catch(Throwable _e)
        {
            if(DEBUG)
            {
                Log.e(TAG, "onActivityResult, Permission, Throwable: " + _e.toString());
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Unlike onActivityResult, the superclass runs first here; the Permission call at the end
        // is not wrapped, so an exception from it propagates.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if((null != m_vkGameActivityEventListener))
        {
            for(int I = 0; I < m_vkGameActivityEventListener.size(); I++)
            {
                try
                {
                    m_vkGameActivityEventListener.get(I).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                catch(Throwable _e)
                {
                    if(DEBUG)
                    {
                        Log.e(TAG, "onRequestPermissionsResult, GameActivityEventListener, Throwable: " + _e.toString());
                    }
                }
            }
        }

        Permission.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }


    // Empty override; pointer capture changes are ignored.
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    public static String GetDeepLinkUrl()
    {
        return mDeepLinkUrl;
    }

    // A null value is stored as it is; only the log line is skipped.
    public static void SetDeepLinkUrl(String _ndUrlString)
    {
        if (_ndUrlString != null)
        {
            if(Utile.isDebug()) {
                Utile.LogDebug("AdjustHelper", "MobaGameUnityActivity, SetDeepLinkUrl: " + _ndUrlString);
            }
        }

        mDeepLinkUrl = _ndUrlString;
    }

    // Read-once accessor: returns the current URI and resets it to an empty string, so a second
    // call gets empty until ParseDeeplink stores a new link.
    public static String getDeepLinkURI() {
        if(Utile.isDebug()) {
            Utile.LogDebug("getDeepLinkURL():" + mDeepLinkUri);
        }
        String returnResult = mDeepLinkUri;
        mDeepLinkUri = "";
        return returnResult;
    }

    private static TracRoute trac;
    // Only one trace runs at a time. A call made while one is active is ignored, along with its
    // host, hop count and target object, until TraceStop clears the field.
    public static void TraceRt(String _Host,int MaxHop,String UnityMessageObj)
    {
        if (trac==null)
        {
            trac = new TracRoute();
            trac.UnityMessageObj=UnityMessageObj;
            trac.StartTrac(_Host,MaxHop);
        }
    }

    public static void TraceStop(boolean immediately)
    {
        // Clearing the field lets TraceRt start a new trace afterwards; with no trace running the
        // call does nothing.
        if (trac!=null)
        {
            trac.StopTrac(immediately);
            trac =null;
        }
    }
    // Returns the external storage root when media is mounted, and an empty string when any step
    // throws.
    public static String getSDPath(){
        File sdDir = null;
        try {
            boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
            if(sdCardExist)
            {
                sdDir = Environment.getExternalStorageDirectory();//获取根目录
            }
            return sdDir.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public void webviewSetPath(Context context) {
        // From Android P on, each process other than the default one uses its process name as the
        // WebView data-directory suffix, because processes cannot share one WebView data
        // directory; the default process keeps the standard directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(context);
            if (!context.getPackageName().equals(processName)) {//判断不等于默认进程名称
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    // Finds this process by matching its pid in the running-process list; returns null for a null
    // context or when no entry matches.
    public String getProcessName(Context cxt) {
        if (cxt == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == android.os.Process.myPid()) {
                return procInfo.processName;
            }
        }
        return null;
    }

    public static void setFullScreenWindowsAndroidP(Activity mainActivity) {
        // SHORT_EDGES lets the window extend into the display cutout; the visibility flags,
        // FULLSCREEN and translucent navigation then hide the bars. Exceptions are logged only
        // when DEBUG is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                //android 9.0可以直接通过这个类进行设置
                Window window = mainActivity.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);

                View decorView = window.getDecorView();
                int visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                decorView.setSystemUiVisibility(visibility);
                //下面支持显示出刘海区域
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            } catch (Exception e) {
                if (DEBUG) {
                    Log.e(TAG, "setFullScreenWindowsAndroidP, Exception : " + e.toString());
                }
            }
        }
    }

    // Called from the script side; does nothing until an activity has passed the restart check in
    // onCreate.
    public static void StopSplashScreenFromCSharp()
    {
        if(mStaticActivity == null)
        {
            return;
        }

        mStaticActivity.StopSplashScreen();
    }
    public  void StopSplashScreen() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Returns when the splash was never shown or is already hidden; cancelling the
                // fade-out and nulling the view keep onAnimationEnd from acting on it again.
                if (mViewSlpash == null || mAnimationFadeOut == null) {
                    return;
                }
                try {
                    mAnimationFadeOut.cancel();
                    mViewSlpash.setAlpha(0);
                    mViewSlpash.setVisibility(View.INVISIBLE);
                    mViewSlpash = null;
                } catch (Exception _e) {
                    Log.e("Native", _e.toString());
                    SDKReportClient.SendError("Java StopSplashScreen Exception:" + _e.toString());
                }
            }
        });
    }

    // Binds only after the il2cpp library is loaded; a nonzero return is reported as a setup
    // error.
    private native static int NativeSetupIL2CPP();
    @Override
    public void onAnimationEnd(Animation animation) {

        // The view is null after StopSplashScreen or after the fade-out ends, so late callbacks
        // are ignored; comparing references picks which of the two animations finished.
        if (mViewSlpash == null) {
            return;
        }
        if (animation == mAnimationFadeIn) {
            mViewSlpash.startAnimation(mAnimationFadeOut);
        } else if (animation == mAnimationFadeOut) {
            mViewSlpash.setVisibility(View.INVISIBLE);
            mViewSlpash = null;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
