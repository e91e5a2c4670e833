/*
 * Base class for each analytics adapter. It keeps the debug flag, a context and the listener, and
 * declares the calls every adapter must implement. pause, resume, destroy and setUserinfo do
 * nothing here, and subclasses may override them.
 */
package com.weltara.sdk.analytics.base;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public abstract class AnalyticsBase {
    private boolean mDebug = false;
    private Context mContext = null;

    /**
     * Public and null until setListener runs; adapters call it directly from SDK callbacks.
     */
    public IAnalyticsListener mAnalyticsListener = null;

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void setContext(Context ctx) {
        mContext = ctx;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract void init(Context context, HashMap<String, Object> parameters);

    public abstract void trackEvent(String eventToken, HashMap<String, Object> parameters);

    public abstract void onReceive(Context context, Intent intent);

    public void setListener(IAnalyticsListener listener) {
        mAnalyticsListener = listener;
    }

    public abstract String getSDKVersion();

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    public void setUserinfo(HashMap<String, Object> parameters) {
    }
}
