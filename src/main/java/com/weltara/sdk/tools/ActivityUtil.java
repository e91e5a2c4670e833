/*
 * Keeps a process-wide weak reference to the activity last passed to setCurrentActivity, and uses
 * it to run tasks on the UI thread and to show long toasts. Until an activity is set,
 * getCurrentActivity returns null.
 */
package com.weltara.sdk.tools;

import android.app.Activity;
import android.os.Looper;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class ActivityUtil
{
	private static ActivityUtil mInstance = new ActivityUtil();
	
	/**
	 * Weak, so a finished activity can still be garbage collected; after that getCurrentActivity
	 * returns null.
	 */
	private WeakReference<Activity> sCurrentActivityWeakRef;
	
	private ActivityUtil()
	{
		
	}
	
	public static ActivityUtil getInstance()
	{
		return mInstance;
	}
	
	public void setCurrentActivity(Activity activity)
	{
		sCurrentActivityWeakRef = new WeakReference<Activity>(activity);
	}
	
	public Activity getCurrentActivity()
	{
		Activity act = null;

		if (sCurrentActivityWeakRef != null && sCurrentActivityWeakRef.get() != null)
		{
			act= sCurrentActivityWeakRef.get();
		}
		return act;
	}
	
	public static void runTaskOnUIThread(Runnable task)
	{
		if (Thread.currentThread() == Looper.getMainLooper().getThread())
		{
			task.run();
		}
		else
		{
			Activity activity = getInstance().getCurrentActivity();
			if (activity != null)
			{
				activity.runOnUiThread(task);
			}
			else
			{
				// With neither the main thread nor an activity available, the task runs on a new
				// background thread, not the UI thread.
				new Thread(task).start();
			}
		}
	}
	
	public void ShowToast(final String sContent)
	{
		runTaskOnUIThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Any failure, such as a null current activity, is swallowed and no toast
					// appears.
					Toast.makeText(ActivityUtil.getInstance().getCurrentActivity(), sContent, Toast.LENGTH_LONG).show();
				}
				catch (Throwable e)
				{
					
				}


			}
		});
	}
}
