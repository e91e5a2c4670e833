/*
 * Static bridge that lets Unity script code drive the single AlteRel and get results back through
 * UnityPlayer.UnitySendMessage to a named game object and method. Init must run before
 * ConnectService or Clean, which otherwise log and return without sending anything. Each call
 * checks the target names, then passes a listener that turns AlteRel callbacks into string
 * messages.
 */
package com.privotix.unityplugin;

import android.app.Activity;

import com.weltara.sdk.Utile;
import com.unity3d.player.UnityPlayer;

public class AlteRelManager
{
    private static boolean mDebug = false;
	private static final String TAG = "AlteRelManager";

	/**
	 * Also switches AlteRel's logging flag, so one call covers both classes.
	 */
	public static void SetDebug(final boolean bDebug)
	{
		mDebug = bDebug;
		
		AlteRel.SetDebug(mDebug);
	}

	/**
	 * Set only by Init; null until then.
	 */
	private static AlteRel mInstance = null;

	public static void Init(final Activity activity)
	{
		// Reuses an existing AlteRel if one was made, so the activity given to a later Init is not
		// applied.
		mInstance = AlteRel.getInstance(activity);
	}

	public static void ConnectService(final String gameObjectName, final String methodName, final String parameters)
	{
		// Invalid target names make the call return with only debug logging, since there would be
		// nowhere to send the result.
		if(gameObjectName == null || gameObjectName.isEmpty())
		{
			if(mDebug)
			{
				Utile.LogError(TAG, "ConnectService, gameObjectName is null or empty");
			}
			
			return;
		}
		if(methodName == null || methodName.isEmpty())
		{
			if(mDebug)
			{
				Utile.LogError(TAG, "ConnectService, methodName is null or empty");
			}
			
			return;
		}
		
		if(mDebug)
        {
    		Utile.LogDebug(TAG, "ConnectService, gameObjectName: " + gameObjectName
            		                                 + ", methodName: " + methodName
            		                                 + ", jsonParameters: " + parameters);
        }
		
		if(mInstance == null)
        {
			if(mDebug)
			{
				Utile.LogError(TAG, "ConnectService, mInstance is null");
			}
			
            return;
        }
		
		mInstance.connectService(parameters, new AlteRel.IConnectListener() {
            @Override
            public void onConnected(AlteRel alteRel, int status)
            {
            	if(gameObjectName != null && !gameObjectName.isEmpty()
            	         && methodName != null && !methodName.isEmpty())
            	{
                    // The status is sent as its decimal text, e.g. kConnectServiceStatus_Succeeded
                    // arrives as "2" and an error as "-1".
                    UnityPlayer.UnitySendMessage(gameObjectName, methodName, status + "");
            	}
            }
        });
	}
	
	public static void Clean(final String gameObjectName, final String methodName, final String parameters)
	{
		if(gameObjectName == null || gameObjectName.isEmpty())
        {
			if(mDebug)
			{
				Utile.LogError(TAG, "Clean, gameObjectName is null or empty");
			}
			
            return;
        }
        if(methodName == null || methodName.isEmpty())
        {
        	if(mDebug)
        	{
        		Utile.LogError(TAG, "Clean, methodName is null or empty");
        	}
        	
            return;
        }
        
        if(mDebug)
        {
    		Utile.LogDebug(TAG, "Clean, gameObjectName: " + gameObjectName
            		                                 + ", methodName: " + methodName
            		                                 + ", jsonParameters: " + parameters);
        }
        
        if(mInstance == null)
        {
        	if(mDebug)
        	{
        		Utile.LogError(TAG, "Clean, mInstance is null");
        	}
        	
            return;
        }
        
        // Messages use a fixed prefix with detail after a '|' separator, so the receiving Unity
        // method must split on it.
        mInstance.clean(parameters, new AlteRel.ICleanListener() {
            @Override
            public void onCleanStarted(AlteRel alteRel)
            {
            	if(gameObjectName != null && !gameObjectName.isEmpty()
	                     && methodName != null && !methodName.isEmpty())
	        	{
	        		UnityPlayer.UnitySendMessage(gameObjectName, methodName, "OnCleanStarted");
	        	}
            }

            @Override
            public void onCleanInProgress(AlteRel alteRel, final String packageName)
            {
            	if(gameObjectName != null && !gameObjectName.isEmpty()
	                     && methodName != null && !methodName.isEmpty())
	        	{
	        		// packageName is never null here, because AlteRel replaces null with "".
	        		UnityPlayer.UnitySendMessage(gameObjectName, methodName, "OnCleanInProgress|" + packageName);
	        	}
            }

            @Override
            public void onCleanFinished(AlteRel alteRel, final int code)
            {
            	if(gameObjectName != null && !gameObjectName.isEmpty()
	                     && methodName != null && !methodName.isEmpty())
	        	{
	        		// e.g. a successful run gives "OnCleanFinished|0"; a refused or failed start
	        		// gives "OnCleanFinished|-1".
	        		UnityPlayer.UnitySendMessage(gameObjectName, methodName, "OnCleanFinished|" + code);
	        	}
            }
        });
	}
}
