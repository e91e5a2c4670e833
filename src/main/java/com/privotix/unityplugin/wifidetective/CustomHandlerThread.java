package com.privotix.unityplugin.wifidetective;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * A HandlerThread that makes a handler of the given class on its own looper once it runs; the
 * class needs a public constructor taking the Looper.
 */
public class CustomHandlerThread extends HandlerThread {
    private final Class<? extends Handler> mHandlerClass;
    private final CountDownLatch mReady = new CountDownLatch(1);
    private Handler mHandler = null;

    public CustomHandlerThread(String name, Class<? extends Handler> handlerClass) {
        super(name);
        mHandlerClass = handlerClass;
    }

    @Override
    protected void onLooperPrepared() {
        try {
            // Runs on the new thread before its loop starts, so the handler is bound to this
            // looper.
            mHandler = mHandlerClass.getConstructor(Looper.class).newInstance(getLooper());
        } catch (ReflectiveOperationException e) {
            DeviceScanManager.LogError("CustomHandlerThread, " + e.toString());
        }
        // Counted down on failure too, so isReady returns instead of waiting forever.
        mReady.countDown();
    }

    /**
     * Waits until the thread has made its handler; false when it could not.
     */
    public boolean isReady() {
        try {
            // Blocks until the thread has run onLooperPrepared; before start it waits for start.
            mReady.await();
        } catch (InterruptedException e) {
            // Keeps the interrupt flag; mHandler may still be null then, which gives false.
            Thread.currentThread().interrupt();
        }
        return mHandler != null;
    }

    public Handler getLooperHandler() {
        return mHandler;
    }
}
