/*
 * Calls a named no-argument method on the shared ShareDeviceUtils object through reflection and
 * returns its result as a string. It returns an empty string when the lookup or the call fails.
 * The object comes from the class's static getInstance, falls back to a default constructor, and
 * is cached after the first success.
 */
package com.weltara.sdk.deviceutils;

import android.util.Log;

import java.lang.reflect.Method;

public class DeviceUtilsManager {
    private static final String TAG = "DeviceUtilsManager";
    /**
     * On by default, so reflection failures are logged until setDebug(false) is called.
     */
    private static boolean mDebug = true;
    private static Object ShareDeviceUtilsObj;
        public static void Init()
        {
        }

    public static void setDebug(boolean isDebug) {
        mDebug = isDebug;
        ShareDeviceUtils.getInstance().setDebug(mDebug);
    }
    public static String GetValue(String funcName) {
        String sResult ="";
        try {
            Class  c1 = Class.forName("com.weltara.sdk.deviceutils." + "ShareDeviceUtils");
            if (ShareDeviceUtilsObj == null){
                Method cInstance = c1.getDeclaredMethod("getInstance");
                if (cInstance != null){
                    // getInstance is static, so the receiver argument passed here is ignored.
                    ShareDeviceUtilsObj = cInstance.invoke(c1);
                }

                if (ShareDeviceUtilsObj == null){
                    ShareDeviceUtilsObj = c1.newInstance();
                }

            }

            if (ShareDeviceUtilsObj == null){
                return  sResult;
            }

            // getDeclaredMethod throws rather than returning null for an unknown name. That lands
            // in the catch, and the caller gets "".
            Method funcMethod = c1.getDeclaredMethod(funcName);
            if (funcMethod != null){
                Object result =funcMethod.invoke(ShareDeviceUtilsObj);
                // A method that returns null yields the string "null", not "".
                sResult = String.valueOf(result);
            }
        } catch (Exception e) {
            if (mDebug) {
                Log.e(TAG, "GetValue " + "funcName " + funcName + ", Exception: " + e);
            }
        }
        return sResult;
    }
}
