package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Working replacement for Firebase Crashlytics (outside code; its server can't be had): keeps
 * each exception recorded in {@link #exceptions}.
 */
public class FirebaseCrashlytics {
    public static final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<Throwable>());
    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    /**
     * A null throwable is kept here, unlike Crashlytics, which ignores it.
     */
    public void recordException(Throwable throwable) {
        exceptions.add(throwable);
    }
}
