package com.privotix.unityplugin;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the registration tokens and messages that Firebase delivers, and hands each to the
 * listeners that FireBaseMessage.InitRemote added.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Copy-on-write lists let listeners be added while a delivery iterates, with no lock. Nothing
     * removes a listener, and one added twice is notified twice.
     */
    private static final List<IFirebaseTokenRefreshedCallback> mTokenListeners = new CopyOnWriteArrayList<IFirebaseTokenRefreshedCallback>();
    private static final List<IFirebaseMessageReceivedCallback> mMessageListeners = new CopyOnWriteArrayList<IFirebaseMessageReceivedCallback>();

    public static void addTokenListener(IFirebaseTokenRefreshedCallback listener) {
        mTokenListeners.add(listener);
    }

    public static void addMessageListener(IFirebaseMessageReceivedCallback listener) {
        mMessageListeners.add(listener);
    }

    @Override
    public void onNewToken(String token) {
        for (IFirebaseTokenRefreshedCallback listener : mTokenListeners) {
            // Listeners run on the thread Firebase calls this on; one that throws keeps the rest
            // from hearing of the token.
            listener.onNotify("onNewToken", token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        for (IFirebaseMessageReceivedCallback listener : mMessageListeners) {
            listener.onNotify(remoteMessage);
        }
    }
}
