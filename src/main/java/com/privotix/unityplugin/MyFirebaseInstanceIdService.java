package com.privotix.unityplugin;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.weltara.sdk.Utile;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Holds the Firebase registration token of this install and fetches it from Firebase when it is
 * not known yet.
 */
public class MyFirebaseInstanceIdService {
    static final String TAG = "MyFirebaseInstanceIdService";

    /**
     * One thread runs the completion callbacks in turn, off the caller's thread, which is blocked
     * in await.
     */
    private static final Executor mExecutor = Executors.newSingleThreadExecutor();
    private static String mToken = "";

    public static synchronized void setToken(String token) {
        mToken = token == null ? "" : token;
    }

    /**
     * Returns the token, waiting for Firebase at most timeout milliseconds. A token that comes
     * later goes to the callback with source "getInstanceId".
     */
    public static String getTokenWithTimeout(long timeout, final IFirebaseTokenRefreshedCallback callback) {
        synchronized (MyFirebaseInstanceIdService.class) {
            // A known token answers at once, without asking Firebase.
            if (!mToken.isEmpty()) {
                return mToken;
            }
        }
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(mExecutor, new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    if (task.isSuccessful()) {
                        synchronized (MyFirebaseInstanceIdService.class) {
                            setToken(task.getResult().getToken());
                            // A count of 1 means the caller is still waiting and will return the
                            // stored token itself, so the callback is skipped.
                            if (latch.getCount() > 0) {
                                latch.countDown();
                                return;
                            }
                        }
                        // Reached only after the wait ended. The token is already stored, so the
                        // next call returns it at once.
                        if (callback != null) {
                            callback.onNotify("getInstanceId", task.getResult().getToken());
                        }
                    }
                    // A failed task also releases the caller, which then returns "" unless
                    // setToken ran meanwhile.
                    latch.countDown();
                }
            });
            // The await result is ignored; after a timeout mToken may still be "".
            latch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "getTokenWithTimeout, Throwable: " + t.toString());
            }
        }
        synchronized (MyFirebaseInstanceIdService.class) {
            // Taking the lock before the token is read closes the wait, so a later token goes to
            // the callback instead.
            latch.countDown();
            return mToken;
        }
    }
}
