package com.weltara.sdk.crashlytics.base;

import android.content.Context;

import java.util.HashMap;

/**
 * Base for reflected crash reporters; CrashlyticsManager sets debug before init, and reporters
 * must provide version, init and crash sending.
 */
public abstract class CrashlyticsBase {
    private boolean mDebug = false;
    private Context mContext = null;

    /**
     * CrashlyticsManager calls this through reflection before init.
     */
    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    /**
     * CrashlyticsManager never calls this; the context arrives through init instead.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 获取SDK版本
     */
    public abstract String getSDKVersion();

    /**
     * 初始化
     * @param context Context上下文
     * @param parameters 初始化参数
     */
    public abstract void init(Context context, HashMap<String, Object> parameters);

    /**
     * 用户信息
     * @param parameters 用户信息
     */
    public void setUserinfo(HashMap<String, Object> parameters) {}

    /**
     * 异常日志上报
     * @param thread 线程
     * @param ex 异常消息或堆栈
     */
    public abstract void SendUncaughtException(Thread thread, Throwable ex);
}
