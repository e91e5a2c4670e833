/*
 * Holds the last activity given to SetupEnvironment in a static field and returns it; null before
 * the first call.
 */
package com.privotix.unityplugin;

import android.app.Activity;

public class ActivityInstanceManager {
    public static void SetupEnvironment(Activity activity) {
        mCurrentActivity = activity;
    }

	private static Activity mCurrentActivity;
    public static Activity GetCurrentActivity()
    {
        return mCurrentActivity;
    }
}
