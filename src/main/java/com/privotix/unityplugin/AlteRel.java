/*
 * Wraps a bound remote service, reached through the IBoostApi binder interface, behind one shared
 * instance and turns its callbacks into two small listener interfaces. Callers first call
 * connectService, which binds to a fixed component and records the outcome in
 * mServiceConnectStatus; clean only runs once that status is Succeeded. clean installs an
 * IBoostListener, builds a package list from the app's own package plus an optional JSON
 * whiteList, and calls startBoost, while mCleanStatus tracks the run so overlapping requests are
 * dropped. Each pending listener is held in a field and cleared at its final callback, so it is
 * answered once.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alterel.api.IBoostApi;
import com.alterel.api.IBoostListener;
import com.weltara.sdk.Utile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AlteRel
{
	/**
	 * Values of mCleanStatus; only Starting, Started and InProgress block a new clean, so Invalid,
	 * Error and Finished all let one begin.
	 */
	public static final int kCleanStatus_Invalid    = 0;
	public static final int kCleanStatus_Error      = -1;
	public static final int kCleanStatus_Starting   = 1;
	public static final int kCleanStatus_Started    = 2;
	public static final int kCleanStatus_InProgress = 3;
	public static final int kCleanStatus_Finished   = 4;

	/**
	 * Codes onBoostFinished may deliver; they are passed to the listener unchanged and are not
	 * checked here.
	 */
	public static final int kCleanFinished_Code_Succeeded  = 0;
	public static final int kCleanFinished_Code_Frequently = 2;

	/**
	 * Values of mServiceConnectStatus and of the status handed to IConnectListener; a connect
	 * attempt starts from Invalid, Error or Failed, is skipped while Starting, and is answered at
	 * once when Succeeded.
	 */
	public static final int kConnectServiceStatus_Invalid   = 0;
	public static final int kConnectServiceStatus_Error     = -1;
	public static final int kConnectServiceStatus_Starting  = 1;
	public static final int kConnectServiceStatus_Succeeded = 2;
	public static final int kConnectServiceStatus_Failed    = 3;

	public interface IConnectListener
	{
		public void onConnected(final AlteRel alteRel, final int status);
	}

	/**
	 * Receives one clean run as the service reports it: started, any number of in-progress calls
	 * with a package name, then finished.
	 */
	public interface ICleanListener
	{
		public void onCleanStarted(final AlteRel alteRel);
		public void onCleanInProgress(final AlteRel alteRel, final String packageName);
		public void onCleanFinished(final AlteRel alteRel, final int code);
	}

    private static boolean mDebug = false;
	private static final String TAG = "AlteRel";

	private static AlteRel mInstance = null;
	/**
	 * Static, so it is shared by every AlteRel; it is set by the constructor and is the context
	 * used for binding and for reading the own package name.
	 */
	private static Activity mActivity = null;

    private IBoostApi mIBoostApi = null;
	private int mServiceConnectStatus = kConnectServiceStatus_Invalid;
	private IConnectListener mConnectListener = null;

	private int mCleanStatus = kCleanStatus_Invalid;
	private ICleanListener mCleanListener = null;

	public static void SetDebug(final boolean bDebug)
	{
		mDebug = bDebug;
	}
	
	/**
	 * Public, so building a second object overwrites mActivity for the instance returned by
	 * getInstance as well.
	 */
	public AlteRel(final Activity activity)
	{
		mActivity = activity;
	}

	/**
	 * Creates the instance on the first call only; later calls ignore their activity argument and
	 * return the first object.
	 */
	public static AlteRel getInstance(final Activity activity)
	{
		if(mInstance == null)
		{
		    mInstance = new AlteRel(activity);
		}

        return mInstance;
	}

	public void connectService(final String parameters, final IConnectListener connectListener)
	{
		// A second call during binding returns without answering its listener; only the first
		// listener, stored in mConnectListener, gets the result.
		if(mServiceConnectStatus == kConnectServiceStatus_Starting)
        {
			if(mDebug)
            {
				Utile.LogWarn(TAG, "connectService, is connecting...");
            }

            return;
        }
		else if(mServiceConnectStatus == kConnectServiceStatus_Succeeded)
        {
			if(mDebug)
            {
				Utile.LogDebug(TAG, "connectService, is connected");
            }

            if(connectListener != null)
            {
				connectListener.onConnected(this, mServiceConnectStatus);
            }

            return;
        }

		// Set before binding so a re-entrant call sees Starting; the listener is stored because
		// the answer arrives in a later callback.
		mServiceConnectStatus = kConnectServiceStatus_Starting;
		mConnectListener = connectListener;

        try
        {
            final Intent intent = new Intent();
            // Explicit component plus action; if that package is not installed, bindService
            // returns false or throws and the catch below reports Error.
            intent.setComponent(new ComponentName("com.alterel.mguard", "com.alterel.api.a"));
            intent.setAction("com.alterel.mguard.api.mt.message");
            
            ServiceConnection connection = new ServiceConnection() {
                public void onServiceConnected(ComponentName name, IBinder service) {
                	try
                	{
                		// asInterface wraps the raw binder; any Throwable here makes the result
                		// Error instead of Succeeded.
                		mIBoostApi = IBoostApi.Stub.asInterface(service);
                		
                		mServiceConnectStatus = kConnectServiceStatus_Succeeded;
                		
                		if(mDebug)
                        {
                			Utile.LogDebug(TAG, "connectService, onServiceConnected");
                        }
                	}
                	catch(Throwable t)
                	{
                		if(mDebug)
                        {
                			Utile.LogError(TAG, "connectService, onServiceConnected, Throwable: " + t.toString());
                        }
                		
                		mServiceConnectStatus = kConnectServiceStatus_Error;
                	}
                	
                	// Answer the stored listener once and clear it, so a later disconnect does not
                	// call it a second time.
                	if(mConnectListener != null)
                	{
                        mConnectListener.onConnected(AlteRel.this, mServiceConnectStatus);
                	    mConnectListener = null;
                	}
                }
                
                public void onServiceDisconnected(ComponentName name) {
                	if(mDebug)
                    {
        			    Utile.LogDebug(TAG, "connectService, onServiceDisconnected");
                    }
                	
                	// After a disconnect clean refuses to run until connectService succeeds again;
                	// the listener is normally already cleared by onServiceConnected, so this
                	// reports only if no connect callback came first.
                	mServiceConnectStatus = kConnectServiceStatus_Failed;
                	
                	if(mConnectListener != null)
                	{
                        mConnectListener.onConnected(AlteRel.this, mServiceConnectStatus);
                	    mConnectListener = null;
                	}
                }
            };
            // The listener is answered later from onServiceConnected, not from here. A service
            // that can't be bound (false) is answered at once, as an error.
            if (!mActivity.bindService(intent, connection, Context.BIND_AUTO_CREATE))
                throw new IllegalStateException("bindService returned false");
        }
        catch(Throwable t)
        {
        	if(mDebug)
            {
    			Utile.LogError(TAG, "connectService, Throwable: " + t.toString());
            }
        	
        	// Covers a false bindService and any exception from building the intent or binding.
        	mServiceConnectStatus = kConnectServiceStatus_Error;
        	
        	if(mConnectListener != null)
        	{
                mConnectListener.onConnected(this, mServiceConnectStatus);
        	    mConnectListener = null;
        	}
        }
    }
	
	public void clean(final String parameters, final ICleanListener cleanListener)
	{
		// Without a connected service the listener is told finished with kCleanStatus_Error (-1)
		// as the code, and mCleanStatus is left as it was.
		if(mServiceConnectStatus != kConnectServiceStatus_Succeeded)
		{
			if(mDebug)
            {
				Utile.LogError(TAG, "clean, service is not connected");
            }

			if(cleanListener != null)
            {
				cleanListener.onCleanFinished(this, kCleanStatus_Error);
            }

			return;
		}
		else if(mCleanStatus == kCleanStatus_InProgress)
        {
			if(mDebug)
            {
				Utile.LogWarn(TAG, "clean, is in progress");
            }

            return;
        }
		else if(mCleanStatus == kCleanStatus_Started)
        {
			if(mDebug)
            {
				Utile.LogWarn(TAG, "clean, is started");
            }

            return;
        }
		else if(mCleanStatus == kCleanStatus_Starting)
        {
			if(mDebug)
            {
				Utile.LogWarn(TAG, "clean, is starting...");
            }

            return;
        }
		
		try
		{
			// Set before the remote calls so overlapping requests are rejected by the checks
			// above.
			mCleanStatus = kCleanStatus_Starting;
			mCleanListener = cleanListener;
			
			// Installed before startBoost so no early callback is missed; each callback updates
			// mCleanStatus and forwards to the stored ICleanListener.
			mIBoostApi.setBoostListener(new IBoostListener.Stub() {
	            @Override
	            public void onBoostStart()
	            {
	            	if(mDebug)
                    {
	            	    Utile.LogDebug(TAG, "clean, onBoostStart");
                    }
	            	
	            	mCleanStatus = kCleanStatus_Started;
	            	
	            	if(mCleanListener != null)
	            	{
	                	mCleanListener.onCleanStarted(AlteRel.this);
	            	}
	            }

	            @Override
	            public void onBoosting(final String packageName)
	            {
	            	if(mDebug)
                    {
	            		Utile.LogDebug(TAG, "clean, onBoosting, pkg: " + packageName);
                    }
	            	
	            	mCleanStatus = kCleanStatus_InProgress;
	            	
	            	if(mCleanListener != null)
	            	{
	            	    // A null name from the service is forwarded as an empty string, so
	            	    // ICleanListener implementations never get null.
	            	    mCleanListener.onCleanInProgress(AlteRel.this, (packageName == null ? "" : packageName));
	            	}
	            }

	            @Override
	            public void onBoostFinished(final int code)
	            {
	            	if(mDebug)
                    {
	            		Utile.LogDebug(TAG, "clean, onBoostFinished, code: " + code);
                    }
	            	
	            	// Finished lets the next clean call start a new run; the listener is cleared
	            	// after this single answer.
	            	mCleanStatus = kCleanStatus_Finished;
	            	
	            	if(mCleanListener != null)
	            	{
	            	    mCleanListener.onCleanFinished(AlteRel.this, code);
	            	    mCleanListener = null;
	            	}
	            }
	        });
			
			// The own package is always kept out of the boost
			List<String> whitePkgs = new ArrayList<String>();

			try
			{
				// If the package name cannot be read the list stays empty, and the run still goes
				// on.
				whitePkgs.add(mActivity.getApplicationContext().getPackageName());
			}
			catch(Throwable t)
			{
				if(mDebug)
	            {
	        	    Utile.LogError(TAG, "clean, Throwable: " + t.toString());
	            }
			}
			
			// Parameters are optional JSON; for example {"whiteList":"a.b;;c.d;a.b"} splits into
			// a.b, empty, c.d, a.b, and adds a.b and c.d once each after the own package, skipping
			// the empty entry and the repeat.
			if(parameters != null && !parameters.isEmpty())
			{
				try
				{
					final JSONObject jsonParams = new JSONObject(parameters);
					try
					{
						final String whiteList = jsonParams.getString("whiteList");
						String[] pkgs = whiteList.split(";");
						if(pkgs != null)
						{
							for(int i=0; i<pkgs.length; ++i)
							{
								final String pkg = pkgs[i];
								if(pkg == null || pkg.isEmpty())
                                {
									continue;
                                }
								
								if(!whitePkgs.contains(pkg))
								{
									whitePkgs.add(pkg);
									
									if(mDebug)
									{
										Utile.LogDebug(TAG, "clean, add white pkg: " + pkg);
									}
								}
								else
								{
									if(mDebug)
									{
										Utile.LogDebug(TAG, "clean, exist white pkg: " + pkg);
									}
								}
							}
						}
					}
					catch(Throwable t)
					{
						// A missing or non-string whiteList key, or bad JSON below, is only
						// logged; the boost still starts with the own package alone.
						if(mDebug)
			            {
			        	    Utile.LogError(TAG, "clean, whiteList Throwable: " + t.toString());
			            }
					}
				}
				catch(Throwable t)
				{
					if(mDebug)
		            {
		        	    Utile.LogError(TAG, "clean, parameters Throwable: " + t.toString());
		            }
				}
			}

			mIBoostApi.startBoost(whitePkgs);
		}
		catch(Throwable t)
		{
        	if(mDebug)
            {
    			Utile.LogError(TAG, "clean, Throwable: " + t.toString());
            }

        	// A failing setBoostListener or startBoost ends the run as Error, so a later call may
        	// retry.
        	mCleanStatus = kCleanStatus_Error;

        	if(mCleanListener != null)
        	{
                mCleanListener.onCleanFinished(this, kCleanStatus_Error);
        	    mCleanListener = null;
        	}
        }
	}
}
