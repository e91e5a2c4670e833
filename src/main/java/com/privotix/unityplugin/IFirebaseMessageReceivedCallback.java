package com.privotix.unityplugin;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives each incoming Firebase message from the messaging service.
 */
public interface IFirebaseMessageReceivedCallback {

    /**
     * Called when a Firebase message is received.
     *
     * @param remoteMessage the received message.
     */
    void onNotify(RemoteMessage remoteMessage);
}
