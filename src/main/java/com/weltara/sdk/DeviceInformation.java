/*
 * Keeps a static string map of device parameters behind a ReentrantLock. Init stores the activity
 * and, on its first call only, starts a RunnableThread on a single-thread executor. The map stays
 * null until SetParams installs one. Until both Init and SetParams have happened, GetParams and
 * LazyGetAll log an error and return "", and IsFinished reports false. The add helpers write into
 * a map the caller gives them, under the same lock, and store null or negative values as "".
 */
package com.weltara.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceInformation{
	// lock the device parameter
    private static ReentrantLock mThreadLock = new ReentrantLock();
	// device parameter
    private static Map<String, String> mDeviceParameters;
    /**
     * Set by the first Init. Later calls only replace mStaticContext.
     */
    private static boolean mIsInited = false;
    private static RunnableThread mRunnableThread = null;
    public static Activity mStaticContext = null;

    /**
     * Stores the caller's map reference itself, so later changes the caller makes to that map show
     * through GetParams.
     */
    public static void SetParams(Map<String, String> params) {
        mThreadLock.lock();
        mDeviceParameters = params;
        mThreadLock.unlock();
    }
	
	public static void addString(Map<String, String> params, String key, String value)
    {
        mThreadLock.lock();
		// A failing put is ignored, so the unlock below still runs and the lock is never left
		// held.
		try{
			if(value == null)
            	params.put(key, "");
			else
            	params.put(key, value);
		}
		catch(Exception e){

		}
        mThreadLock.unlock();
    }

    public static void addBoolean(Map<String, String> params, String key, Boolean value){ 
        if (value == null){ 
            addString(params, key, ""); 
        } else{
            // true is stored as "1" and false as "0".
            addLong(params, key,value ? 1: 0);
        }
    } 

    public static void addLong(Map<String, String> params, String key, long value) { 
        // Any negative value is stored as "", the same as a null boolean.
        if (value < 0){
            addString(params, key, ""); 
        }
        else {
            addString(params, key, Long.toString(value));
        }
    }

    public static void Init(Context context, Activity staticContext){
        DeviceInformation.mStaticContext = staticContext;
        // mStaticContext is replaced before this guard, so every Init call refreshes it even after
        // the first.
        if(mIsInited) return ;
        // A single worker runs RunnableThread once, away from the calling thread.
        ExecutorService pool = Executors.newFixedThreadPool(1);
        mRunnableThread = new RunnableThread(context);
        pool.execute(mRunnableThread);
        mIsInited = true;
    }

    public static String GetParams(String name)
    {
        if (!mIsInited){
            MufLog.error("Must init first");
            return "";
        }
        if(mDeviceParameters == null){
        	MufLog.error("Please wait util thread finish");
        	return "";
        }
        if(name == null || name.isEmpty()){
        	MufLog.error("param must not be nil or empty");
        	return "";
        }
        mThreadLock.lock();
        String result = "";
        // A missing key logs an error and returns "", the same value as a key stored with an empty
        // value.
        if(mDeviceParameters.containsKey(name)){
        	result = mDeviceParameters.get(name);
        }else{
        	MufLog.error("Don't have key " + name);
        }
        mThreadLock.unlock();
    	return result;
    }

    public static boolean IsFinished() {
        mThreadLock.lock();
        boolean result = mDeviceParameters != null;
        mThreadLock.unlock();
        return result;
    }


    public static String LazyGetAll() {
        if (!mIsInited) {
            Log.e("Native","Must init first");
            return "";
        }

        if(mDeviceParameters == null){
            Log.e("Native","Please wait util thread finish");
            return "";
        }
        mThreadLock.lock();
        String result = "";
        // Joins entries as key=value with "&" and no escaping, in the map's iteration order. For
        // example, {a=1, b=""} gives "a=1&b=".
        for(Map.Entry<String, String> entry : mDeviceParameters.entrySet()){
            String str = entry.getKey() + "=" + entry.getValue();
            String kvFormat = str;
            if (result.isEmpty()) {
                result = kvFormat;
            }
            else {
                result = result + "&" + kvFormat;
            }
        }
        mThreadLock.unlock();

        return result;
    } 
}
