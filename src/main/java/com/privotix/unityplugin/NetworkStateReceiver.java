/*
 * Keeps three static flags saying whether a Wi-Fi, mobile or VPN network is connected, and
 * rebuilds them from the ConnectivityManager each time a broadcast reaches onReceive. After each
 * rebuild, every registered IStateChangedCallback is called through OnStateChanged. Callers read
 * the flags through the static getters, so the values come from the last broadcast and are false
 * until one arrives. The callback list and flags are static and shared by all receiver instances.
 */
package com.privotix.unityplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.weltara.sdk.Utile;

import java.util.ArrayList;
import java.util.List;

public class NetworkStateReceiver extends BroadcastReceiver
{
	private static final String TAG = "NetworkStateReceiver";

	/**
	 * Listener called with no arguments after each rebuild of the flags; it reads the new state
	 * through the static getters.
	 */
	public interface IStateChangedCallback
	{
		void OnNotify();
	}

	/**
	 * Static and unsynchronized.
	 */
	private static List<IStateChangedCallback> mNetWorkStateChangedCallbackList = new ArrayList<IStateChangedCallback>();

	// wifi是否连接
	private static boolean mIsWIFIConnected = false;
	// 移动网络是否连接
	private static boolean mIsMobileConnected = false;

	private static boolean mIsVPNConnected = false;

	public static boolean isWIFIConnected()
	{
		return mIsWIFIConnected;
	}

	public static boolean isMobileConnected()
	{
		return mIsMobileConnected;
	}

	public static boolean isVPNConnected()
	{
		return mIsVPNConnected;
	}

	/**
	 * Ignores null and skips a callback already in the list, so one object is notified once per
	 * broadcast however often it is added.
	 */
	public static void AddListener(IStateChangedCallback pCallback)
	{
		if (pCallback == null)
		{
			return;
		}

		if (!mNetWorkStateChangedCallbackList.contains(pCallback))
		{
			mNetWorkStateChangedCallbackList.add(pCallback);
		}
	}

	/**
	 * Null and unknown callbacks are ignored; contains and remove both match by equals.
	 */
	public static void RemoveListener(IStateChangedCallback pCallback)
	{
		if (pCallback == null)
		{
			return;
		}

		if (mNetWorkStateChangedCallbackList.contains(pCallback))
		{
			mNetWorkStateChangedCallbackList.remove(pCallback);
		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		// All flags are cleared first, so a network that has dropped reads as false. If the scan
		// below throws, the flags keep whatever was set so far and no listener is notified,
		// because the catch swallows the error.
		mIsWIFIConnected = false;
		mIsMobileConnected = false;
		mIsVPNConnected = false;

		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				// On API 21 and up every current network is checked. Any one connected network of
				// a type sets its flag, so two Wi-Fi networks still give just true.
				Network[] networks = connectivityManager.getAllNetworks();
				for (int i = 0; i < networks.length; i++)
				{
					NetworkInfo lNetworkInfo = connectivityManager.getNetworkInfo(networks[i]);
					if (lNetworkInfo != null && lNetworkInfo.isConnected())
					{
						int networkType = lNetworkInfo.getType();
						String label = lNetworkInfo.toString();

						if (networkType == ConnectivityManager.TYPE_WIFI)
						{
							mIsWIFIConnected = true;
							
							if(Utile.isDebug())
							{
								Utile.LogWarn(TAG, "onReceive, WIFI: " + label + " is connected");
							}
						}
						else if (networkType == ConnectivityManager.TYPE_MOBILE)
						{
							mIsMobileConnected = true;

							if(Utile.isDebug())
							{
								Utile.LogWarn(TAG, "onReceive, Mobile: " + label + " is connected");
							}
						}
						else if (networkType == ConnectivityManager.TYPE_VPN)
						{
							mIsVPNConnected = true;

							if(Utile.isDebug())
							{
								Utile.LogWarn(TAG, "onReceive, VPN: " + label + " is connected");
							}
						}
					}
				}
			}
			else
			{
				// Older APIs are asked per type instead; a type the device lacks returns null and
				// leaves its flag false.
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo lNetworkInfo = null;
				
				lNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (lNetworkInfo != null && lNetworkInfo.isConnected())
				{
					mIsWIFIConnected = true;
					
					if (Utile.isDebug())
					{
						Utile.LogWarn(TAG, "onReceive, WIFI: " + lNetworkInfo.toString() + " is connected");
					}
				}

				lNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (lNetworkInfo != null && lNetworkInfo.isConnected())
				{
					mIsMobileConnected = true;
					
					if (Utile.isDebug())
					{
						Utile.LogWarn(TAG, "onReceive, Mobile: " + lNetworkInfo.toString() + " is connected");
					}
				}

				lNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_VPN);
				if (lNetworkInfo != null && lNetworkInfo.isConnected())
				{
					mIsVPNConnected = true;
					
					if (Utile.isDebug())
					{
						Utile.LogWarn(TAG, "onReceive, VPN: " + lNetworkInfo.toString() + " is connected");
					}
				}
			}

			// Called only after the whole scan succeeded, so listeners see a complete set of
			// flags.
			OnStateChanged();
		}
		catch (Throwable e)
		{

		}
	}

	private void OnStateChanged()
	{
		// A copy is walked, so a listener that unregisters itself does not make the next one skipped.
		List<IStateChangedCallback> lCallbackList = new ArrayList<IStateChangedCallback>(mNetWorkStateChangedCallbackList);
		for (int i = 0; i < lCallbackList.size(); i++)
		{
			IStateChangedCallback lStateChangedCallback = lCallbackList.get(i);
			if (lStateChangedCallback != null)
			{
				lStateChangedCallback.OnNotify();
			}
		}
	}
}
