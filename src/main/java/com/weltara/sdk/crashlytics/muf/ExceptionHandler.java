/*
 * Catches uncaught exceptions process-wide, writes a device and crash report to a cache file on a
 * background thread, and then hands the crash on. Creating the singleton registers a wrapper
 * default handler that keeps the previous one. install and uninstall only set the mIsInstalled
 * flag, and install also records the pid, thread and context that the report and the logs use. A
 * crash is handled only while installed or after getUncaughtException has enabled reporting;
 * otherwise it goes straight to the previous handler. Handing on calls
 * CrashlyticsManager.sendUncaughtException by reflection and then the previous handler, unless
 * that handler's class name contains "killapp".
 */
package com.weltara.sdk.crashlytics.muf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.weltara.sdk.crashlytics.base.MufCrashlyticsUtil;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class  ExceptionHandler {

	private static final String TAG = "ExceptionHandler";

	/**
	 * Cache file name shared by saveException, the rewrite after the sleep, and
	 * getUncaughtException.
	 */
	private static final String dumpFilename = "Muf-UncaughtException.temp";

	private static ExceptionHandler mInstance = null;
	private boolean mDebug = true;
	private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler = null;
	private HandleCallback mHandleCallback = null;
	/**
	 * Set by getUncaughtException and never cleared here; while true, crashes are saved even when
	 * not installed.
	 */
	private boolean mIsReportEnabled = false;
	/**
	 * Checked on the save thread after saving; when true the crash continues to the default
	 * handling.
	 */
	private boolean mPass2DefaultHandler = true;
	private boolean mIsInstalled = false;
	private int mPid = 0;
	private Thread mThread = null;
	private Context mContext = null;

	/**
	 * Runs once, from the first getInstance call. The previous default handler is captured then,
	 * and the wrapper stays registered for the life of the process, even after uninstall.
	 */
	private ExceptionHandler() {
		if (mDefaultUncaughtExceptionHandler == null) {
			mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread, Throwable ex) {
					try {
						// Before install, mThread is null and this line throws; the empty catch
						// lets handling continue.
						Log.e(TAG, "Error, pid: " + mPid + ", thread: " + mThread.toString() + ", tid: " + mThread.getId() + ", context: " + mContext + ", catch thread: " + thread.toString());
					} catch (Throwable tr) {
					}
					handleUncaughtException(thread, ex);
				}
			});
		}
	}

	/**
	 * The first call also registers the wrapper handler, as a side effect of the constructor.
	 */
	public static ExceptionHandler getInstance() {
		if (mInstance == null) {
			synchronized (ExceptionHandler.class) {
				if (mInstance == null) {
					mInstance = new ExceptionHandler();
				}
			}
		}
		return mInstance;
	}

	public void setDebug(boolean isDebug) {
		if (isDebug) {
			Log.d(TAG, "setDebug: " + isDebug + ", pid: " + android.os.Process.myPid() + ", thread: " + Thread.currentThread().toString() + ", tid: " + Thread.currentThread().getId());
		}
		mDebug = isDebug;
	}

	public interface HandleCallback {
		void onNotify();
	}

	public void setCallback(HandleCallback callback) {
		mHandleCallback = callback;
	}

	/**
	 * Only the first call records state, and later calls just log, so the pid, thread and context
	 * stay those of the first install. The stored context is what the report builder and the
	 * cache-file reads use.
	 */
	public void install(final Context context) {
		if (mIsInstalled) {
			if (mDebug) {
				Log.w(TAG, "install, pid: " + mPid + ", thread: " + mThread.toString() + ", tid: " + mThread.getId() + ", context: " + mContext + ", is installed");
			}
			return;
		}

		mPid = android.os.Process.myPid();
		mThread = Thread.currentThread();
		mContext = context;
        mIsInstalled = true;

		if (mDebug) {
			Log.d(TAG, "install, pid: " + mPid + ", thread: " + mThread.toString() + ", tid: " + mThread.getId() + ", context: " + mContext + ", default uncaught exception handler: " + mDefaultUncaughtExceptionHandler);
		}
	}

	/**
	 * Only clears the flag, and the wrapper stays registered. Later crashes then go straight to
	 * the previous handler unless reporting was enabled.
	 */
	public void uninstall() {
        if (!mIsInstalled) {
			if (mDebug) {
				Log.w(TAG, "uninstall, pid: " + android.os.Process.myPid() + ", thread: " + Thread.currentThread().toString() + ", tid: " + Thread.currentThread().getId() + ", not installed");
			}
            return;
        }

		mIsInstalled = false;

		if (mDebug) {
			Log.d(TAG, "uninstall, pid: " + mPid + ", thread: " + mThread.toString() + ", tid: " + mThread.getId() + ", context: " + mContext);
		}
	}

	public String getUncaughtException(boolean isCleanup) {
		// Enabling reporting here means a later crash is saved even after uninstall.
		mIsReportEnabled = true;

		// isCleanup is passed through unchanged. A null read becomes "", so callers never receive
		// null.
		String dump = MufCrashlyticsUtil.readFromCacheFile(mContext, dumpFilename, isCleanup);
		if (dump == null) {
			dump = "";
		}
		if (mDebug) {
			MufCrashlyticsUtil.LogDebug(TAG, "getUncaughtException, is report enabled: " + mIsReportEnabled
																	+ ", is installed: " + mIsInstalled
																	+ "\n" + dump);
		}

		return dump;
	}

	private void handleUncaughtException(Thread t, Throwable e) {
		// Example: before install and before any getUncaughtException call, both flags are false,
		// so nothing is toasted or saved.
		if (!mIsInstalled && !mIsReportEnabled) {
			defaultHandleUncaughtException(t, e);
			return;
		}
		if (mDebug) {
			try {
				String s = "Catch Exception, thread: " + t.toString() + ", stackTrace: " + MufCrashlyticsUtil.getStackTrace(e);
				MufCrashlyticsUtil.toastMakeText(mContext, s);
			} catch (Throwable tr) {
			}
		}
		try {
			final Thread thread = t;
			final Throwable ex = e;
			// The report is built on a separate background thread, and the crashing thread returns
			// as soon as that thread starts. The callback and the default handling run on the new
			// thread, after saving.
			Thread saveThread = new Thread(new Runnable() {
				public void run() {
					try {
						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					} catch (Throwable tr) {
						if (mDebug) {
							Log.w(TAG, "handleUncaughtException, setThreadPriority Throwable: " + tr.toString());
						}
					}
					try {
						saveException(thread, ex);
						try {
							// If the process is still alive 10 s after saving, the dump is
							// prefixed with a note saying so; 10000 / 1000.0 is logged as 10.0
							// seconds.
							final long sleepTime = 10000; // in milliseconds
							Thread.sleep(sleepTime);

							if (mDebug) {
								Log.d(TAG, "handleUncaughtException, Thread is still running after Thread.sleep: " + sleepTime / 1000.0 + " seconds");
							}

							// Still alive after the sleep: mark the saved dump accordingly
							String dump = MufCrashlyticsUtil.readFromCacheFile(mContext, dumpFilename, false);
							// Only an existing non-empty dump is rewritten, so a failed save is
							// never replaced by the note alone.
							if (dump != null && !dump.isEmpty() ) {
								dump = "handleUncaughtException, Thread is still running after Thread.sleep: " + sleepTime / 1000.0 + " seconds\n" + dump;
								MufCrashlyticsUtil.saveToCacheFile(mContext, dump, dumpFilename);
							}
						} catch (Throwable tr) {
							if (mDebug) {
								Log.e(TAG, "handleUncaughtException, Thread.sleep Throwable: " + tr.toString());
							}
						}
					} catch (Throwable tr) {
						if (mDebug) {
							Log.e(TAG, "handleUncaughtException, saveException Throwable: " + tr.toString());
						}
					}
					// The callback fires only while installed, even when the crash was handled
					// because reporting was enabled.
					if (mIsInstalled && mHandleCallback != null) {
						mHandleCallback.onNotify();
					}
					if (mPass2DefaultHandler) {
						defaultHandleUncaughtException(thread, ex);
					}
				}
			}, "ExceptionHandler-saveException");
			saveThread.start();
		} catch (Throwable tr) {
			if (mDebug) {
				Log.e(TAG, "handleUncaughtException, saveThread Throwable: " + tr.toString());
			}
		}
	}

	private void defaultHandleUncaughtException(Thread thread, Throwable ex) {
		if (mDebug) {
			Log.d(TAG, "defaultHandleUncaughtException"
						+ ", is report enabled: " + mIsReportEnabled
						+ ", is installed: " + mIsInstalled
						+ ", pid: " + android.os.Process.myPid()
						+ ", thread: " + thread.toString()
						+ ", tid: " + thread.getId()
						+ ", stackTrace: " + MufCrashlyticsUtil.getStackTrace(ex));
		}

		try {
			if (mDefaultUncaughtExceptionHandler != null) {
				try {
					String simpleName = mDefaultUncaughtExceptionHandler.getClass().getSimpleName();
					// If the previous handler's simple class name contains "killapp" in any letter
					// case, both the reflective send and that handler are skipped, so it does not
					// end the process.
					if (simpleName != null && simpleName.toLowerCase().contains("killapp")) {
						Log.w(TAG, "handleUncaughtException, the default uncaught exception handler is trying to kill the application, now stop it");
						// Just stop it, do not kill itself
						return;
					}
				} catch (Throwable t) {
					if (mDebug) {
						Log.e(TAG, "handleUncaughtException, getSimpleName, Throwable: " + t.toString());
					}
				}
				// The crash goes to CrashlyticsManager by reflection, then on to the previous
				// handler.
				sendUncaughtException(thread, ex);
				mDefaultUncaughtExceptionHandler.uncaughtException(thread, ex);
			}
		} catch (Throwable tr) {
			if (mDebug) {
				Log.e(TAG, "handleUncaughtException, Throwable: " + tr.toString());
			}
		}
	}

	/**
	 * Looks up CrashlyticsManager by name, so this package needs no compile-time reference to it.
	 * Any failure in the lookup or the call is logged and ignored.
	 */
	private void sendUncaughtException(Thread thread, Throwable ex) {
		try {
			String className = "com.weltara.sdk.crashlytics.CrashlyticsManager";
			String methodName = "sendUncaughtException";
			MufCrashlyticsUtil.getStackTrace(ex);

			Method mGetInstance = null;
			Object owner = null;
			Class mClass = Class.forName(className);
			// getDeclaredMethod throws rather than returning null when the method is absent, so a
			// missing getInstance goes to the catch.
			mGetInstance = mClass.getDeclaredMethod("getInstance");
			if (mGetInstance != null) {
				// For a static getInstance, the receiver argument is ignored.
				owner = mGetInstance.invoke(mClass);
			}
			if (owner == null) {
				// Falls back to a new instance when getInstance returned null.
				owner = mClass.newInstance();
			}

			Method mSendUncaughtException = mClass.getMethod(methodName, Thread.class, Throwable.class);
			if (mSendUncaughtException != null) {
				mSendUncaughtException.invoke(owner, thread, ex);
			}
		} catch (Exception e) {
			if (mDebug) {
				Log.e(TAG, "sendUncaughtException, Exception: " + e.toString());
			}
		}
	}

	/**
	 * Each optional section sits in its own try, so a failure drops only that part of the report.
	 * Order: device, OS and app info, date, foreground state, Play Services, memory, handler
	 * state, and the stack trace last.
	 */
	private void saveException(Thread t, Throwable e) {

		long totalElapsedTime = 0;
		long infoElapsedTime = 0;
		long stackTraceInfoElapsedTime = 0;
		long startTime = 0;

		// totalElapsedTime holds the start time here and becomes the duration near the end.
		totalElapsedTime = startTime = System.currentTimeMillis();

		StringBuilder stringBuilder = new StringBuilder();

		startTime = System.currentTimeMillis();
		try {
			stringBuilder.append("Device model: ").append(android.os.Build.BRAND).append(", ").append(android.os.Build.MANUFACTURER).append(", ").append(android.os.Build.MODEL).append(", ").append(android.os.Build.ID);
		} catch (Throwable ignored) {
		}
		try {
			stringBuilder.append("\n").append("Device fingerprint: ").append(android.os.Build.FINGERPRINT);
		} catch (Throwable ignored) {
		}
		try {
			stringBuilder.append("\n").append("ABI: ").append(MufCrashlyticsUtil.getABI());
		} catch (Throwable ignored) {
		}
		stringBuilder.append("\n").append("Android OS: ").append(android.os.Build.VERSION.RELEASE).append(", API: ").append(Build.VERSION.SDK_INT);

		// APP name
		String applicationName = MufCrashlyticsUtil.getApplicationName();
		if (applicationName != null && !applicationName.isEmpty()) {
			stringBuilder.append("\n").append("Application: ").append(applicationName);
		}

		// APP package name and Apk version
		try {
			String packageName = mContext.getPackageName();
			stringBuilder.append("\n").append("Package name: ").append(packageName);
			PackageInfo info = mContext.getPackageManager().getPackageInfo(packageName, 0);
			// Example: versionName "1.2" and versionCode 12 give "1.2(12)".
			String apkVersion = info.versionName + "(" + info.versionCode + ")";
			stringBuilder.append("\n").append("Apk version: ").append(apkVersion);
		} catch (Throwable ignored) {
		}
		String signature = MufCrashlyticsUtil.getSignature(mContext, "SHA-1");
		if (signature != null && !signature.isEmpty()) {
			stringBuilder.append("\n").append("Signature: ").append(signature);
		}
		
		try {
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:S z");
			final Date dt =new Date();
			stringBuilder.append("\n").append("Date: ").append(sdf.format(dt));
		} catch (Throwable ignored) {
		}
		try {
			stringBuilder.append("\n").append("App in foreground: ").append(MufCrashlyticsUtil.isAppInForeground(mContext, mContext.getPackageName()) ? "1" : "0");
		} catch (Throwable ignored) {
		}
		int availability = MufCrashlyticsUtil.isGooglePlayServicesAvailable(mContext);
		stringBuilder.append("\n").append("Google Play Services availability: ").append(availability).append("(").append(MufCrashlyticsUtil.getGoogleApiAvailability(availability)).append(")");
		// Measures from the restart of startTime above to here; it leaves out the memory dump that
		// follows.
		infoElapsedTime = (System.currentTimeMillis() - startTime);
		stringBuilder.append("\n").append("basic info elapsedTime: ").append(infoElapsedTime).append(" ms");

		// Memory info
		try {
			ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			MufCrashlyticsUtil.DumpDeviceMemoryInfo(activityManager, stringBuilder);
			MufCrashlyticsUtil.DumpRuntimeMemoryInfo(activityManager, stringBuilder);
			MufCrashlyticsUtil.DumpProcessMemoryInfo(mContext, activityManager, stringBuilder);
		} catch (Throwable ignored) {
		}

		// Restarts the timer so stackTraceInfoElapsedTime covers only the handler-state lines and
		// the stack trace formatting.
		startTime = System.currentTimeMillis();

		stringBuilder.append("\n").append("installed: ").append(mIsInstalled)
							.append(", report enabled: ").append(mIsReportEnabled)
							.append("\n").append("caught by pid: ").append(mPid);
		if (mThread != null) {
			stringBuilder.append(", thread: ").append(mThread.toString()).append(", tid: ").append(mThread.getId());
		}
		if (mContext != null) {
			stringBuilder.append(", context: ").append(mContext.toString());
		}
		if (mDefaultUncaughtExceptionHandler != null) {
			stringBuilder.append(", thread default uncaught exception handler: ").append(mDefaultUncaughtExceptionHandler.toString());
		}
		stringBuilder.append("\n").append("exception at thread: ").append(t.toString()).append(", tid: ").append(t.getId());

		// The trace is computed before the timings but appended after them, so it is the final
		// section of the report.
		String stackTrace = MufCrashlyticsUtil.getStackTrace(e);

		stackTraceInfoElapsedTime = (System.currentTimeMillis() - startTime);
		stringBuilder.append("\n").append("stack trace info elapsedTime: ").append(stackTraceInfoElapsedTime).append(" ms");

		totalElapsedTime = (System.currentTimeMillis() - totalElapsedTime);
		stringBuilder.append("\n").append("total elapsedTime: ").append(totalElapsedTime).append(" ms");

		stringBuilder.append("\n").append("stackTrace: ").append(stackTrace);

		String result = stringBuilder.toString();

		if (mDebug) {
			Log.e(TAG, "saveException: \n" + result);
		}
		// The same file is read by getUncaughtException and by the step that runs after the sleep.
		MufCrashlyticsUtil.saveToCacheFile(mContext, result, dumpFilename);
	}
}
