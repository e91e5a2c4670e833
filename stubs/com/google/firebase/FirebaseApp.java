package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase's FirebaseApp (outside code): keeps the apps initialized in this process.
 */
public class FirebaseApp {
    private static final List<FirebaseApp> mApps = new ArrayList<FirebaseApp>();

    private FirebaseApp() {
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        return new ArrayList<FirebaseApp>(mApps);
    }

    /**
     * Each call adds another app here, unlike Firebase, which throws when the default app already
     * exists.
     */
    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        FirebaseApp app = new FirebaseApp();
        mApps.add(app);
        return app;
    }
}
