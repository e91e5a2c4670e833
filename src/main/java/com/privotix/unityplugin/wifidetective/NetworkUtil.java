package com.privotix.unityplugin.wifidetective;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

/**
 * The mobile network for Unity: its signal, through MyPhoneStateListener, and its type. The first
 * two strings Unity passes name the object and method that get the answer.
 */
public class NetworkUtil {
    /**
     * The listener now registered, or null when none is.
     */
    private static MyPhoneStateListener sPhoneStateListener = null;

    /**
     * Reports each change of the signal until unRegisterPhoneStateListener; a new call replaces
     * the listener. The third string is not read.
     */
    public static void checkSignalStrength(final Context context, final String gameObjectName,
                                           final String callbackName, String tSize) {
        // The listener takes the looper of the thread that makes it: the main one.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                unRegisterPhoneStateListener(context);
                sPhoneStateListener = new MyPhoneStateListener();
                sPhoneStateListener.setUnityObject(context, gameObjectName, callbackName);
                telephonyManager(context).listen(sPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        });
    }

    /**
     * Does nothing when no listener is registered, so calling it twice is harmless.
     */
    public static void unRegisterPhoneStateListener(Context context) {
        if (sPhoneStateListener != null) {
            telephonyManager(context).listen(sPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            sPhoneStateListener = null;
        }
    }

    /** Answers with TelephonyManager's network type, e.g. "13" for LTE. */
    public static void mobileNetworkType(Context context, String gameObjectName, String callbackName) {
        // Sent as the decimal string of the int, since Unity messages carry only strings.
        UnityPlayer.UnitySendMessage(gameObjectName, callbackName, String.valueOf(telephonyManager(context).getNetworkType()));
    }

    private static TelephonyManager telephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
