/*
 * Runs the launch sequence that decides whether to start MobaGameUnityActivity, hand it a push
 * command, or end the process. LoadDexFromAPK loads an extra dex on a background thread under an
 * 8-second watchdog. Each finished wait calls CheckNextLoadStep, which runs LoadAllPreFinished
 * once all four wait flags are false. LoadAllPreFinished records the deep link and launch extras
 * in PushNotification, then either kills the process or builds a deferred start task and launches
 * the Unity activity with a tag extra. onNewIntent waits for dex loading, then dispatches on the
 * intent's tag, and focus gains reschedule the start task. Once ShowErrorDialog sets
 * m_bIsApplicationCrashed, nearly every method returns at once.
 */
package com.privotix.unityplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.privotix.unityplugin.ui.PromptDialog;
import com.weltara.sdk.SDKReportClient;
import com.weltara.sdk.Utile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 第一个启动的界面, 推送分发界面
 */

@SuppressLint("NewApi")
public class MobaGameMainActivity extends Activity {

    public static final String TAG = "MobaGameMainActivity";

    /**
     * Only writes a log line when passed true; nothing is stored, so this has no effect on later
     * behaviour.
     */
    public static void SetDebug(boolean isDebug) {
        if (isDebug)
            Log.d("MobaGameMainActivity", "SetDebug: true");
    }

    /**
     * Created in LoadAllPreFinished alongside mkFocusTimeout; stays null until then.
     */
    protected Handler mkFinishHandler = null;
    /**
     * Schedules mUnityStartRunable; null until LoadAllPreFinished runs, which is why the focus,
     * new-intent and kill paths check it for null first.
     */
    protected Handler mkFocusTimeout = null;
    /**
     * Latest value seen by onWindowFocusChanged; the start task reads it when it runs and
     * relaunches the Unity activity only while it is true.
     */
    protected boolean mHasFocus = false;
    /**
     * The single pending start task; createUnityStartRunable only builds one when this is null,
     * and it is cleared when the task runs or in killMe.
     */
    protected Runnable mUnityStartRunable = null;
    /**
     * Holds 0 until GetThemeStyle fills it in onCreate; ChechBackGroundTransparent passes it to
     * setTheme on every call.
     */
    protected int mThemeStyle = 0;
    /**
     * True from LoadDexFromAPK until onLoadDexCompleted or LoadAllPreFinished clears it; the
     * new-intent wait thread polls it and the dex completion post checks it.
     */
    private boolean mIsLoadingDex = false;
    /**
     * Non-null once a load thread has started; it is reset only in LoadAllPreFinished, so
     * LoadDexFromAPK never starts a second thread before then.
     */
    private Thread mLoadingDexThread = null;
    /**
     * Set while a new-intent wait thread is running and cleared in onNewIntentCompleted, so at
     * most one such thread waits at a time.
     */
    private Thread mAsyncNewIntentThread = null;
    /**
     * The four wait flags gate CheckNextLoadStep, and start-up proceeds only when all are false;
     * this class sets only the dex flag to true, and only reads the other three.
     */
    private boolean mNeedWaitDexLoad = false;
    protected boolean mNeedWaitExtrat = false;
    protected boolean mNeedWaitPercentFinished = false;
    protected boolean mNeedWaitSplashFinished = false;

    /**
     * Set by ShowErrorDialog and never reset here; afterwards most methods return at once, and the
     * lifecycle overrides only call super.
     */
    protected boolean m_bIsApplicationCrashed = false;

    /**
     * Stores the fullscreen black no-title theme id and returns it; onCreate calls this before
     * ChechBackGroundTransparent so that setTheme receives a real id.
     */
    protected int GetThemeStyle() {
        this.mThemeStyle = android.R.style.Theme_Black_NoTitleBar_Fullscreen;
        return this.mThemeStyle;
    }

    /**
     * Stops a second error dialog from stacking while one is open; it is cleared only when the
     * user taps Exit.
     */
    private boolean m_bIsErrorDialogShown = false;

    /**
     * Marks the app as crashed before the duplicate check, so a repeated error still disables
     * further work. A null or empty message becomes a generic text. Release builds always show the
     * generic text: in a non-debug build, "java.lang.NullPointerException" is shown as "Please
     * restart game" but is still appended to the thrown exception.
     */
    protected void ShowErrorDialog(String errMsg) {
        this.m_bIsApplicationCrashed = true;
        if (m_bIsErrorDialogShown == true) {
            return;
        }
        if (errMsg == null || errMsg.isEmpty() == true) {
            errMsg = "Please restart game";
        }
        String showMsg = errMsg;
        // Only debug builds show the real message to the user.
        if (!Utile.isDebug()) {
            showMsg = "Please restart game";
        }
        m_bIsErrorDialogShown = true;
        final String finalShowedMsg = showMsg;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(MobaGameMainActivity.this).setTitle("oops").setMessage(finalShowedMsg).setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Exit only clears the dialog flag; it neither finishes the activity nor
                        // resets m_bIsApplicationCrashed.
                        m_bIsErrorDialogShown = false;
                    }
                }).show();
            }
        });
        // Throws even after scheduling the dialog, so every caller's remaining work is aborted (the
        // callers report the error first); the dialog still shows because it was posted to the UI thread first.
        throw new RuntimeException("!!Sth wrong!!" + errMsg);
    }

    /**
     * Never reset in this class, so the no-space prompt appears at most once per activity
     * instance.
     */
    protected boolean m_bIsNoSpaceErrorShown = false;

    /**
     * Public and posted to the UI thread, so any thread can call it. It reports the error, then
     * shows a prompt whose OK button opens the internal storage settings and closes every activity
     * in this task.
     */
    public void ShowNoSpaceError() {
        if (m_bIsNoSpaceErrorShown == true) {
            return;
        }
        m_bIsNoSpaceErrorShown = true;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKReportClient.SendError("Show No space left error!!!");
                new PromptDialog(MobaGameMainActivity.this)
                        .setDialogType(4)
                        .setAnimationEnable(true)
                        .setContentText(R.string.SpaceTips)
                        .setPositiveListener(R.string.button_ok, new PromptDialog.OnPositiveListener() {
                            @Override
                            public void onClick(PromptDialog dialog) {
                                // The settings activity is started before finishAffinity, so the
                                // user lands on the storage screen rather than on nothing.
                                Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                                MobaGameMainActivity.this.startActivity(intent);
                                dialog.dismiss();
                                MobaGameMainActivity.this.finishAffinity();
                            }
                        }).show();
            }
        });
    }

    /**
     * Starts the dex load and later ends in onLoadDexCompleted. When NeedImportDex returns false,
     * that happens synchronously. Otherwise a background thread loads the dex and posts completion
     * to the main looper, while an 8000 ms watchdog releases the dex wait if loading stalls. A
     * second call while a thread still exists only sets the flags again.
     */
    protected void LoadDexFromAPK() {
        mIsLoadingDex = NeedImportDex();
        if (Utile.isDebug())
            Log.d(TAG, "LoadDexFromAPK, begin, is loading dex: " + mIsLoadingDex);
        if (mIsLoadingDex) {
            this.mNeedWaitDexLoad = true;
            if (this.mLoadingDexThread == null) {
                try {
                    this.mLoadingDexThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Load failures are only logged; completion is still posted, so a
                                // failed load does not block start-up.
                                AddtionDexLoader.Load(MobaGameMainActivity.this, "AdditionDex.apk");
                                if (Utile.isDebug())
                                    Log.d(TAG, "LoadDexFromAPK, AddtionDexLoader Load Completed");
                            } catch (Throwable t) {
                                if (Utile.isDebug())
                                    Log.e(TAG, "LoadDexFromAPK, AddtionDexLoader Load Throwable: " + t.toString());
                            }
                            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Skipped when the watchdog has already moved start-up on.
                                    if (MobaGameMainActivity.this.mIsLoadingDex)
                                        MobaGameMainActivity.this.onLoadDexCompleted();
                                }
                            });
                        }
                    }, "MobaGameMainActivity-AsyncLoadingDex");
                    this.mLoadingDexThread.start();

                    (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (MobaGameMainActivity.this.mIsLoadingDex) {
                                Log.e(TAG, "LoadDexFromAPK, loading for too long time");
                                SDKReportClient.SendError("LoadDexFromAPK, loading for too long time");
                                MobaGameMainActivity.this.mNeedWaitDexLoad = false;
                                MobaGameMainActivity.this.CheckNextLoadStep();
                            }
                        }
                    }, 8000);
                } catch (Throwable t) {
                    // If the thread cannot be created, start-up continues as though loading had
                    // finished.
                    if (Utile.isDebug())
                        Log.e(TAG, "LoadDexFromAPK, start Thread Throwable: " + t.toString());
                    onLoadDexCompleted();
                }
            }
        } else
            this.onLoadDexCompleted();
        if (Utile.isDebug())
            Log.d(TAG, "LoadDexFromAPK, end");
    }

    /**
     * Only prepares the window: it sets the theme and hides the system bars. It does not begin the
     * load chain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utile.checkAppReplacingState(this, true);
        this.GetThemeStyle();
        this.ChechBackGroundTransparent();
        if (Utile.isDebug())
            Utile.LogDebug(TAG, "MobaGameMainActivity created");
    }

    /**
     * Final start-up step, reached only through CheckNextLoadStep once no wait flag is set. It
     * resets the dex state, creates the handlers, records the deep link, then reads the activity's
     * tag. Tag 600 kills the process; any other tag prepares the deferred start task, trims the
     * app's extra tasks and launches the Unity activity with tag 400.
     */
    private void LoadAllPreFinished() {
        if (this.m_bIsApplicationCrashed == true) {
            return;
        }
        try {
            if (Utile.isDebug())
                Log.d(TAG, "LoadAllPreFinished,Go to next step");
            // Clearing this makes a late dex completion post a no-op and ends any new-intent wait
            // loop.
            this.mIsLoadingDex = false;
            this.mLoadingDexThread = null;
            // new Handler() binds to the calling thread's looper, so the start task later runs on
            // the thread that runs this method, which is the main thread when it is reached from
            // the posted completion or watchdog.
            this.mkFinishHandler = new Handler();
            this.mkFocusTimeout = new Handler();
            this.ParseDeeplink();
            int tag = Utile.GetBuddleTag(this);
            if (Utile.isDebug())
                Log.d(TAG, "LoadAllPreFinished, tag: "+tag);
            // 600: MAIN_KILL
            if (tag == 600) {
                if (Utile.isDebug())
                    Log.w(TAG, "LoadAllPreFinished, tag: MobaGameActivityTags.MAIN_KILL");
                this.killMe();
            } else {
                if (Utile.isDebug()) {
                    Utile.LogDebug(TAG, "call MAIN_START_UNITY");
                }
                // The task is built before the launch, so a focus gain afterwards can retry the
                // start 500 ms later.
                this.createUnityStartRunable("LoadAllPreFinished");
                this.finishAndRemoveNoAvailableTask();
                // 400: MAIN_START_UNITY
                MobaGameMainActivity.SendTag2ActivityWithIntent(this, 400, MobaGameUnityActivity.class, this.getIntent());
            }
            if (Utile.isDebug())
                Log.d(TAG, "LoadAllPreFinished, end");
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Log.e(TAG, "LoadAllPreFinished exception:" + t.toString());
            }
            ShowErrorDialog(t.toString());
        }
    }

    /**
     * Clears both dex flags before re-checking, so the dex wait cannot block CheckNextLoadStep
     * again.
     */
    private void onLoadDexCompleted() {
        this.mNeedWaitDexLoad = false;
        this.mIsLoadingDex = false;
        if (Utile.isDebug())
            Log.d(TAG, "----onLoadDexCompleted----");
        this.CheckNextLoadStep();
    }

    /**
     * Called whenever a wait ends, and proceeds only when all four flags are false; otherwise it
     * only logs which flags still block. For example, if the dex load is done but
     * mNeedWaitSplashFinished is true, nothing happens until that flag is cleared and this method
     * is called again.
     */
    protected void CheckNextLoadStep() {
        if (this.mNeedWaitDexLoad == false && this.mNeedWaitExtrat == false && this.mNeedWaitSplashFinished == false && this.mNeedWaitPercentFinished == false) {
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "call LoadAllPreFinished");
            }
            this.LoadAllPreFinished();
        } else {
            if (this.mNeedWaitPercentFinished) {
                if (Utile.isDebug()) {
                    Log.d(TAG, "mNeedWaitPercentFinished is true");
                }
            }
            if (this.mNeedWaitDexLoad) {
                if (Utile.isDebug()) {
                    Log.d(TAG, "mNeedWaitDexLoad is true");
                }
            }
            if (this.mNeedWaitExtrat) {
                if (Utile.isDebug()) {
                    Log.d(TAG, "mNeedWaitExtrat is true");
                }
            }
            if (this.mNeedWaitSplashFinished) {
                if (Utile.isDebug()) {
                    Log.d(TAG, "mNeedWaitSplashFinished is true");
                }
            }
        }
    }

    /**
     * Returns true here, so LoadDexFromAPK always takes the background-thread path unless a
     * subclass overrides this.
     */
    protected boolean NeedImportDex() {
        return true;
    }

    /**
     * Always returns false; the only other effect is a debug log.
     */
    protected boolean CheckNeedReExtratResource() {
        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "Wrong!!!!");
        }
        return false;
    }

    /**
     * Replaces the activity's intent and cancels any pending start task. If dex loading is still
     * running, a thread waits for it and then posts onNewIntentCompleted; otherwise that method
     * runs inline. When a wait thread already exists, only setIntent takes effect. The waiting
     * thread then reads the tag from the intent it captured, while ParseDeeplink reads the newer
     * intent from getIntent().
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        if (this.m_bIsApplicationCrashed == true) {
            return;
        }
        try {
            super.onNewIntent(intent);
            // setIntent must come first so that ParseDeeplink, killMe and the start task all see
            // the new intent.
            this.setIntent(intent);
            this.ChechBackGroundTransparent();
            if (Utile.isDebug())
                Log.d(TAG, "onNewIntent, begin, is loading dex: " + mIsLoadingDex);
            // Cancelling here stops a previously scheduled relaunch from running before the new
            // intent is handled.
            if (this.mkFocusTimeout != null && this.mUnityStartRunable != null) {
                try {
                    this.mkFocusTimeout.removeCallbacks(this.mUnityStartRunable);
                } catch (Throwable t) {
                    if (Utile.isDebug())
                        Log.e(TAG, "onNewIntent, removeCallbacks, Throwable: " + t.toString());
                }
            }
            if (this.mIsLoadingDex) {
                if (this.mAsyncNewIntentThread == null) {
                    try {
                        this.mAsyncNewIntentThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int loopTimes = 0;
                                // Waits at most 500 polls of 100 ms, about 50 seconds, and
                                // proceeds whether or not loading has finished.
                                while (MobaGameMainActivity.this.mIsLoadingDex && loopTimes < 500) {
                                    if (Utile.isDebug())
                                        Log.d(TAG, "onNewIntent, waiting for AddtionDexLoader Load Complete...");
                                    try {
                                        Thread.sleep(100);
                                    } catch (Throwable t) {
                                        if (Utile.isDebug()) {
                                            Log.e(TAG, "onNewIntent, sleep Throwable: " + t.toString());
                                        }
                                    }

                                    loopTimes += 1;
                                }
                                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        MobaGameMainActivity.this.onNewIntentCompleted(intent);
                                    }
                                });
                            }
                        }, "MobaGameMainActivity-AsyncNewIntent");
                        this.mAsyncNewIntentThread.start();
                    } catch (Throwable t) {
                        if (Utile.isDebug())
                            Log.e(TAG, "onNewIntent, start Thread Throwable: " + t.toString());
                        // If the wait thread cannot start, the intent is handled at once.
                        this.onNewIntentCompleted(intent);
                    }
                }
            } else
                this.onNewIntentCompleted(intent);
            if (Utile.isDebug())
                Log.d(TAG, "onNewIntent, end");
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Log.e(TAG, "onNewIntent exception:" + t.toString());
            }
            SDKReportClient.SendError("onNewIntent" + t.toString());
            ShowErrorDialog(t.toString());
        }
    }

    /**
     * Dispatches on the tag of the given intent. Tags 0, 2000 and any tag not matched below
     * relaunch the Unity activity with tag 400 and the current intent. Tag 600 kills the process
     * on the UI thread. Tags 30001 to 30099 go to PushNoticationProcess, then tag 700 is sent. For
     * example, tag 30003 removes all notifications, then sends 700.
     */
    protected void onNewIntentCompleted(Intent intent) {
        if (this.m_bIsApplicationCrashed == true) {
            return;
        }
        try {
            if (Utile.isDebug())
                Log.d(TAG, "onNewIntentCompleted, begin");
            // Clearing the reference lets a later onNewIntent start a fresh wait thread.
            this.mAsyncNewIntentThread = null;
            this.ParseDeeplink();
            // Initialised with this activity before the push branch below uses PushNotification.
            PushNotification.getInstance().init(this);
            // The tag comes from the intent passed in, not from getIntent(); the two can differ
            // when a wait thread captured an older intent.
            int tag = Utile.GetBuddleTag(intent);
            if (Utile.isDebug())
                Log.d(TAG, "onNewIntentCompleted, tag 2: " + tag);
            // 0: default, 2000: UNITY_DESTROYED
            if (tag == 0 || tag == 2000) {
                if (tag == 2000) {
                    if (Utile.isDebug())
                        Log.w(TAG, "onNewIntentCompleted, tag: MobaGameActivityTags.UNITY_DESTROYED");
                }
                this.createUnityStartRunable("onNewIntentCompleted1");
                this.finishAndRemoveNoAvailableTask();
                MobaGameMainActivity.SendTag2ActivityWithIntent(this, 400, MobaGameUnityActivity.class, this.getIntent());
            } else if (tag == 600) {
                if (Utile.isDebug())
                    Log.w(TAG, "onNewIntentCompleted, tag: MobaGameActivityTags.MAIN_KILL");
                this.runOnUiThread(new Runnable() {
                    public void run() {
                        MobaGameMainActivity.this.killMe();
                    }
                });
            } else if (tag > 30000 && tag < 30100){
                // push notification tags
                if (Utile.isDebug())
                    Log.w(TAG, "onNewIntentCompleted, tag: MobaGameActivityTags.MAIN_ALIVE_PUSH");
                // Only 30001, 30002 and 30003 have any effect there; other tags in the range only
                // cause the 700 send below.
                this.PushNoticationProcess(intent);
                // Passes no intent, so no deep link or notification name is forwarded with tag
                // 700.
                MobaGameMainActivity.SendTag2Activity(this, 700, MobaGameUnityActivity.class);
            } else {
                this.createUnityStartRunable("onNewIntentCompleted2");
                this.finishAndRemoveNoAvailableTask();
                MobaGameMainActivity.SendTag2ActivityWithIntent(this, 400, MobaGameUnityActivity.class, this.getIntent());
            }
            if (Utile.isDebug())
                Log.d(TAG, "onNewIntentCompleted, end");
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Log.e(TAG, "onNewIntentCompleted exception:" + t.toString());
            }
            SDKReportClient.SendError("onNewIntentCompleted" + t.toString());
            ShowErrorDialog(t.toString());
        }
    }

    /**
     * Builds the start task only when none exists, so repeated calls keep the first task and
     * `from` is logged only at creation. When the task runs, it removes and clears itself,
     * re-reads the activity's tag, and then either kills the process or relaunches the Unity
     * activity. A task that runs while the window is unfocused does nothing, and because it has
     * already cleared the field, later focus gains have nothing to repost.
     */
    protected void createUnityStartRunable(final String from) {
        if (this.m_bIsApplicationCrashed == true) {
            return;
        }
        try {
            if (this.mUnityStartRunable == null) {
                if (Utile.isDebug())
                    Log.w(TAG, "createUnityStartRunable, from: "+from);
                this.mUnityStartRunable = new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the field first lets the next createUnityStartRunable build a
                        // fresh task and stops focus changes reposting this one.
                        if (MobaGameMainActivity.this.mUnityStartRunable != null) {
                            MobaGameMainActivity.this.mkFocusTimeout.removeCallbacks(MobaGameMainActivity.this.mUnityStartRunable);
                            MobaGameMainActivity.this.mUnityStartRunable = null;
                        }
                        int tag = Utile.GetBuddleTag(MobaGameMainActivity.this);
                        if (Utile.isDebug())
                            Log.d(TAG, "createUnityStartRunable, mUnityStartRunable, tag: " + tag);
                        if (tag == 600) {
                            if (Utile.isDebug())
                                Log.w(TAG, "createUnityStartRunable, mUnityStartRunable, tag: MobaGameActivityTags.MAIN_KILL");
                            MobaGameMainActivity.this.killMe();
                        } else {
                            // Focus is read when the task runs, not when it was scheduled.
                            boolean hasFocus = MobaGameMainActivity.this.mHasFocus;
                            if (Utile.isDebug())
                                Log.d(TAG, "createUnityStartRunable, mUnityStartRunable, hasFocus: " + hasFocus);
                            if (hasFocus) {
                                boolean canRestart = Utile.canRestart(MobaGameMainActivity.this);
                                if (Utile.isDebug())
                                    Log.d(TAG, "createUnityStartRunable, mUnityStartRunable, canRestart: " + canRestart);
                                if (canRestart) {
                                    MobaGameMainActivity.this.finishAndRemoveNoAvailableTask();
                                    MobaGameMainActivity.SendTag2ActivityWithIntent(
                                            MobaGameMainActivity.this,
                                            400,
                                            MobaGameUnityActivity.class, MobaGameMainActivity.this.getIntent());
                                } else {
                                    // When Utile.canRestart returns false, the process is ended
                                    // instead of relaunched.
                                    MobaGameMainActivity.this.killMe();
                                }
                            }
                        }
                    }
                };
            }
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Log.e(TAG, "createUnityStartRunable exception:" + t.toString());
            }
            SDKReportClient.SendError("createUnityStartRunable" + t.toString());
            ShowErrorDialog(t.toString());
        }
    }

    @Override
    public void onStart() {
        // Android requires lifecycle overrides to call super even after a crash; skipping it would
        // throw, so the crashed branch still calls it.
        if (this.m_bIsApplicationCrashed == true) {
            super.onStart();
            return;
        }
        try {
            super.onStart();
            if (Utile.isDebug())
                Log.d(TAG, "onStart");
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Log.e(TAG, "onStart exception:" + t.toString());
            }
            SDKReportClient.SendError("onStart" + t.toString());
            ShowErrorDialog(t.toString());
        }
    }


    @Override
    public void onResume() {
        if (this.m_bIsApplicationCrashed == true) {
            super.onResume();
            return;
        }
        try {
            super.onResume();
            if (Utile.isDebug())
                Log.d(TAG, "onResume");
            this.ChechBackGroundTransparent();
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Log.e(TAG, "onResume exception:" + t.toString());
            }
            SDKReportClient.SendError("onResume" + t.toString());
            ShowErrorDialog(t.toString());
        }
    }

    @Override
    public void onPause() {
        if (this.m_bIsApplicationCrashed == true) {
            super.onPause();
            return;
        }
        try {
            super.onPause();
            if (Utile.isDebug())
                Log.d(TAG, "onPause");
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Log.e(TAG, "onPause exception:" + t.toString());
            }
            SDKReportClient.SendError("onPause" + t.toString());
            ShowErrorDialog(t.toString());
        }
    }

    @Override
    protected void onDestroy() {
        if (this.m_bIsApplicationCrashed == true) {
            super.onDestroy();
            return;
        }
        try {
            super.onDestroy();
            if (Utile.isDebug())
                Log.d(TAG, "onDestroy");
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Log.e(TAG, "onDestroy exception:" + t.toString());
            }
            SDKReportClient.SendError("onDestroy" + t.toString());
            ShowErrorDialog(t.toString());
        }
    }

    /**
     * On focus gain, unless extraction is pending, reapplies the theme and system-bar flags and
     * reschedules the start task 500 ms out. Removing the callback first keeps only one post
     * pending. For example, gaining focus at 0 ms and again at 200 ms runs the task once, at 700
     * ms.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (this.m_bIsApplicationCrashed == true) {
            return;
        }
        try {
            super.onWindowFocusChanged(hasFocus);
            if (Utile.isDebug())
                Log.d(TAG, "onWindowFocusChanged, hasFocus: " + hasFocus);
            // Stored before the extraction check, so the start task sees the latest focus even
            // when no repost happens.
            this.mHasFocus = hasFocus;
            if (this.mHasFocus && this.mNeedWaitExtrat == false) {
                this.ChechBackGroundTransparent();
                try {
                    if (this.mkFocusTimeout != null && this.mUnityStartRunable != null) {
                        this.mkFocusTimeout.removeCallbacks(this.mUnityStartRunable);
                        this.mkFocusTimeout.postDelayed(this.mUnityStartRunable, 500);
                    }
                } catch (Throwable t) {
                    if (Utile.isDebug())
                        Utile.LogError(TAG, "onWindowFocusChanged, removeCallbacks, Throwable: " + t.toString());
                }
            }
        } catch (Throwable t) {
            // Every build reports the error; only debug builds then show the error dialog and throw.
            SDKReportClient.SendError("onWindowFocusChanged" + t.toString());
            if (Utile.isDebug()) {
                Log.e(TAG, "onWindowFocusChanged exception:" + t.toString());
                ShowErrorDialog(t.toString());
            }
        }
    }

    /**
     * Called from onCreate, onNewIntent, onResume and focus gains to reapply the stored theme and
     * hide the system bars; failures are always reported, and only debug builds turn them into the
     * error dialog.
     */
    protected void ChechBackGroundTransparent() {
        if (this.m_bIsApplicationCrashed == true) {
            return;
        }
        try {
            this.setTheme(this.mThemeStyle);
            this.dismissSystemBar(true);
        } catch (Throwable t) {
            SDKReportClient.SendError("ChechBackGroundTransparent" + t.toString());
            if (Utile.isDebug()) {
                Log.e(TAG, "ChechBackGroundTransparent exception:" + t.toString());
                ShowErrorDialog(t.toString());
            }
        }
    }

    /**
     * Does nothing below API 19. With forceSet true, which every call here passes, the flags are
     * first cleared to 0 and the immersive flags are then always written, so the bars are hidden
     * again on each call even when the flags look unchanged.
     */
    @SuppressLint("NewApi")
    private void dismissSystemBar(boolean forceSet) {
        if (this.m_bIsApplicationCrashed == true) {
            return;
        }
        try {
            if (Utile.GetAndroidVersionCode() < 19)
                return;
            if (Utile.isDebug())
                Log.d(TAG, "dismissSystemBar, forceSet: " + forceSet);
            if (forceSet) {
                this.getWindow().getDecorView().setSystemUiVisibility(0);
            }

            int oldVisibility = this.getWindow().getDecorView().getSystemUiVisibility();
            int newVisibility = this.getSystemUiVisibility();
            if (newVisibility == oldVisibility && !forceSet)
                return;
            this.getWindow().getDecorView().setSystemUiVisibility(newVisibility);
        } catch (Throwable t) {
            SDKReportClient.SendError("dismissSystemBar" + t.toString());
            if (Utile.isDebug()) {
                Log.e(TAG, "dismissSystemBar exception:" + t.toString());
                ShowErrorDialog(t.toString());
            }
        }
    }

    @SuppressLint("InlinedApi")
    private int getSystemUiVisibility() {
        // Lays content out behind both bars and hides the status and navigation bars. The sticky
        // immersive flag lets a swipe reveal the bars briefly without clearing these flags.
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    /**
     * Acts on the intent's own tag. 30001 copies every non-null extra, as a string, into a map and
     * creates a notification from it. 30002 removes the notification named by the PushName extra,
     * and 30003 removes all notifications. Any other tag does nothing. Failures inside a branch
     * are only logged; failures outside them are reported.
     */
    protected void PushNoticationProcess(Intent intent) {
        if (this.m_bIsApplicationCrashed == true) {
            return;
        }
        try {
            int tag = Utile.GetBuddleTag(intent);
            // 30001: MAIN_ALIVE_PUSH
            if (tag == 30001) {
                if (Utile.isDebug())
                    Log.d(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH");
                try {
                    Bundle bundle = intent.getExtras();
                    if (bundle == null) {
                        if (Utile.isDebug())
                            Log.w(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH, Bundle is null");
                        return;
                    } else {
                        HashMap<String, String> listData = new HashMap<>();
                        Set<String> metaKeys = bundle.keySet();
                        // Each value is copied under its own try, so one bad extra does not drop
                        // the rest; the tag extra itself is copied too.
                        for (String key : metaKeys) {
                            try {
                                Object objValue = bundle.get(key);
                                if (objValue != null) {
                                    String val = objValue.toString();
                                    listData.put(key, val);
                                }
                            } catch (Throwable t) {
                                if (Utile.isDebug())
                                    Log.e(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH, metaData, Throwable: " + t.toString());
                            }
                        }
                        PushNotification.getInstance().createPushNotifacation(listData);
                    }
                } catch (Throwable t) {
                    if (Utile.isDebug())
                        Log.e(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH, error: " + t.toString());
                }
            } else if (tag == 30002) {
                // 30002: MAIN_ALIVE_PUSH_REMOVE
                if (Utile.isDebug())
                    Log.d(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH_REMOVE");
                try {
                    Bundle bundle = intent.getExtras();
                    if (bundle == null) {
                        if (Utile.isDebug())
                            Log.w(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH_REMOVE, Bundle is null");
                        return;
                    } else {
                        // Bundle.getString returns null when PushName is absent, and that null is
                        // passed on unchanged.
                        String pushName = bundle.getString("PushName");
                        PushNotification.getInstance().removePushNotifacation(pushName);
                    }
                } catch (Throwable t) {
                    if (Utile.isDebug())
                        Log.e(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH_REMOVE, Throwable: " + t.toString());
                }
            } else if (tag == 30003) {
                // 30003: MAIN_ALIVE_PUSH_REMOVE_ALL
                if (Utile.isDebug())
                    Log.d(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH_REMOVE_ALL");
                try {
                    PushNotification.getInstance().removeAllNotifacation();
                } catch (Throwable t) {
                    if (Utile.isDebug())
                        Log.e(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH_REMOVE_ALL, Throwable: " + t.toString());
                }

            }
        } catch (Throwable t) {
            SDKReportClient.SendError("PushNoticationProcess" + t.toString());
            if (Utile.isDebug()) {
                Log.e(TAG, "PushNoticationProcess exception:" + t.toString());
                ShowErrorDialog(t.toString());
            }
        }
    }

    /**
     * Ends the app: it runs Utile.onExit and overwrites the current intent's __ACTIVITY_TAG_ extra
     * with -1. It then cancels and drops the start task, finishes the activity and kills its own
     * process. The task is cancelled before finishing, so no queued relaunch can fire in between.
     */
    protected void killMe() {
        if (this.m_bIsApplicationCrashed == true) {
            return;
        }
        try {
            Utile.onExit(this);
            Intent intent = this.getIntent();
            if (intent != null)
                intent.putExtra("__ACTIVITY_TAG_", -1);
            if (this.mkFocusTimeout != null && this.mUnityStartRunable != null) {
                this.mkFocusTimeout.removeCallbacks(this.mUnityStartRunable);
            }
            this.mUnityStartRunable = null;
            this.finish();
            try {
                android.os.Process.killProcess(android.os.Process.myPid());
            } catch (Throwable t) {
                Log.e(TAG, "killMe, Throwable: " + t.toString());
            }
        } catch (Throwable t) {
            SDKReportClient.SendError("killMe" + t.toString());
            if (Utile.isDebug()) {
                Log.e(TAG, "killMe exception:" + t.toString());
                ShowErrorDialog(t.toString());
            }
        }
    }

    /**
     * Needs API 21 for getAppTasks and finishAndRemoveTask. It collects this app's tasks whose
     * original activity belongs to this package and finishes every one except the last in list
     * order. With three matching tasks, indices 0 and 1 are removed and 2 is kept; with one,
     * nothing is removed.
     */
    protected void finishAndRemoveNoAvailableTask() {
        if (this.m_bIsApplicationCrashed == true) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT < 21)
                return;
            try {
                ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.AppTask> taskList = activityManager.getAppTasks();
                List<ActivityManager.AppTask> mayRemoveList = null;
                for (ActivityManager.AppTask task : taskList) {
                    // Tasks with no original activity are never collected, so they are never
                    // removed.
                    if (task.getTaskInfo().origActivity == null)
                        continue;
                    if (task.getTaskInfo().origActivity.getPackageName().equals(this.getPackageName())) {
                        if (mayRemoveList == null) {
                            mayRemoveList = new ArrayList<>();
                        }
                        mayRemoveList.add(task);
                    }
                }
                if (mayRemoveList != null) {
                    for (int i = 0; i < mayRemoveList.size() - 1; ++i) {
                        try {
                            mayRemoveList.get(i).finishAndRemoveTask();
                        } catch (Throwable t) {
                            if (Utile.isDebug())
                                Log.e(TAG, "finishAndRemoveNoAvailableTask, finishAndRemoveTask, Throwable: " + t.toString());
                        }
                    }
                }
            } catch (Throwable t) {
                if (Utile.isDebug())
                    Log.e(TAG, "finishAndRemoveNoAvailableTask, Throwable: " + t.toString());
            }
        } catch (Throwable t) {
            SDKReportClient.SendError("finishAndRemoveNoAvailableTask" + t.toString());
            if (Utile.isDebug()) {
                Log.e(TAG, "finishAndRemoveNoAvailableTask exception:" + t.toString());
                ShowErrorDialog(t.toString());
            }
        }
    }

    /**
     * Reads getIntent() and records three things. The data URI, when present, becomes the static
     * deep link; otherwise the earlier value stays. The notification bundle's name becomes the
     * launch notification. All extras are turned into a JSON string of string values, which
     * becomes the launch extras, or "" when there are none or the conversion fails. It must run
     * before SendTag2ActivityWithIntent, which clears the intent's data.
     */
    private void ParseDeeplink() {
        Intent intent = this.getIntent();
        if (intent != null) {
            // Android Applink
            Uri uri = intent.getData();
            if (uri != null) {
                MobaGameMainActivity.SetDeepLinkUrl(uri.toString());
            }
            // Notification Launch Notification
            Bundle notificationBundle = intent.getBundleExtra("NotificationClickReceiver-bundle");
            if (notificationBundle != null) {
                String notificationName = notificationBundle.getString("name", "");
                if (Utile.isDebug())
                    Utile.LogDebug("NotificationClickReceiver", "MobaGameMainActivity, ParseDeeplink, hasExtra: " + notificationName);
                PushNotification.getInstance().setLaunchNotification(notificationName);
            }
            // Notification Launch Extras
            Bundle extras = intent.getExtras();
            String name = "";
            if (extras != null) {
                Set<String> keys = extras.keySet();
                if (keys.size() > 0) {
                    Map<String, String> dicts = new HashMap<>();
                    for (String key : keys) {
                        if (Utile.isDebug())
                            Log.d(TAG, "ParseDeeplink, extras, key: " + key + ", value: " + extras.get(key));
                        try {
                            // A null value makes toString throw, which the catch absorbs, so
                            // null-valued extras are left out of the map.
                            dicts.put(key, extras.get(key).toString());
                        } catch (Throwable t) {
                            if (Utile.isDebug())
                                Utile.LogError(TAG, "ParseDeeplink, extras, Throwable: " + t.toString());
                        }
                    }
                    try {
                        // Values are already strings, so an int extra 400 under __ACTIVITY_TAG_
                        // becomes {"__ACTIVITY_TAG_":"400"}.
                        JSONObject jsonObject = new JSONObject(dicts);
                        name = jsonObject.toString();
                    } catch (Throwable t) {
                        name = "";
                        if (Utile.isDebug())
                            Utile.LogError(TAG, "ParseDeeplink, extras, JSONObject, Throwable: " + t.toString());
                    }
                } else {
                    name = "";
                }
            } else {
                name = "";
            }
            PushNotification.getInstance().setLaunchExtras(name);
        }
    }

    /**
     * Static, so it is shared by all instances and lasts as long as the process, across activity
     * recreation.
     */
    private static String mDeepLinkUrl = "";
    public static String GetDeepLinkUrl() {
        return mDeepLinkUrl;
    }
    /**
     * Stores null as given but logs only non-null values; after a null, GetDeepLinkUrl returns
     * null rather than "".
     */
    public static void SetDeepLinkUrl(String url) {
        if (url != null) {
            Utile.LogDebug("AdjustHelper", "MobaGameMainActivity, SetDeepLinkUrl: " + url);
        }
        mDeepLinkUrl = url;
    }

    /**
     * Sends the tag with no previous intent, so neither a deep link nor a notification name is
     * forwarded.
     */
    public static void SendTag2Activity(Activity parent, int action, Class<?> classdef) {
        MobaGameMainActivity.SendTag2ActivityWithIntent(parent, action, classdef, null);
    }

    /**
     * Starts the target with __ACTIVITY_TAG_ set to the action. Because of SINGLE_TOP, a target
     * already on top receives it in onNewIntent instead of being recreated. When a previous intent
     * is given, its data URI moves into the __DEEP_LINK_TAG_ extra and is cleared there, and its
     * notification name is recorded in PushNotification. Any failure is swallowed and logged only
     * in debug builds.
     */
    public static void SendTag2ActivityWithIntent(Activity parent, int action, Class<?> classdef, Intent previousIntent) {
        try {
            Intent intent = new Intent(parent, classdef);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("__ACTIVITY_TAG_", action);
            if (null != previousIntent) {
                Uri applink = previousIntent.getData();
                // Clearing the data means a later ParseDeeplink on the same intent no longer sees
                // this URI.
                previousIntent.setData(null);
                if (null != applink) {
                    intent.putExtra("__DEEP_LINK_TAG_", applink.toString());
                }
                // 传递通知名字
                Bundle notificationBundle = previousIntent.getBundleExtra("NotificationClickReceiver-bundle");
                if (notificationBundle != null) {
                    String notificationName = notificationBundle.getString("name", "");
                    if (Utile.isDebug())
                        Utile.LogDebug("NotificationClickReceiver", "SendTag2ActivityWithIntent, hasExtra: " + notificationName);
                    PushNotification.getInstance().setLaunchNotification(notificationName);
                }
            }
            parent.startActivity(intent);
        } catch (Throwable t) {
            if (Utile.isDebug())
                Utile.LogError("SendTag2ActivityWithIntent, Throwable: " + t.toString());
        }
    }
}
