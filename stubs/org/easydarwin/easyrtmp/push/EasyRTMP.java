package org.easydarwin.easyrtmp.push;

import android.content.Context;

/**
 * Stand-in for the EasyRTMP pusher SDK (outside code). Its licence check, isValidate(), always
 * refuses here, and so does every push session: nothing is ever sent.
 */
public class EasyRTMP {
    public static boolean isValidate() {
        return false;
    }

    public static void setKey(String key) {
    }

    /** Opens a push session to the RTMP URL; false when the licence refuses it. */
    public boolean initPush(String url, Context context) {
        return isValidate();
    }

    public void push(byte[] frame, long timestampMs) {
    }

    public void stop() {
    }
}
