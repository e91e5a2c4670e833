package com.privotix.unityplugin;

/**
 * Receives registration tokens, tagged with where the token came from.
 */
public interface IFirebaseTokenRefreshedCallback {


    /**
     * Called with the source of the notification and the current registration token.
     */
    void onNotify(String source,String refreshedToken);
}
