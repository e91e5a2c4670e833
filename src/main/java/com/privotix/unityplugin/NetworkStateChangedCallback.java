package com.privotix.unityplugin;

import com.unity3d.player.UnityPlayer;

/**
 * Tells a Unity object of each network change, as "wifi|mobile|vpn" connection flags, e.g.
 * "true|false|false".
 */
public class NetworkStateChangedCallback implements NetworkStateReceiver.IStateChangedCallback {
	private final String mGameObjectName;
	private final String mMethodName;

	public NetworkStateChangedCallback(String gameObjectName, String methodName) {
		mGameObjectName = gameObjectName;
		mMethodName = methodName;
	}

	public String GetGameObjectName() {
		return mGameObjectName;
	}

	public String GetMethodName() {
		return mMethodName;
	}

	@Override
	public void OnNotify() {
		// The flags are read when notified, not taken from the event; each prints as "true" or
		// "false", in the order wifi, mobile, vpn.
		UnityPlayer.UnitySendMessage(mGameObjectName, mMethodName, NetworkStateReceiver.isWIFIConnected() + "|"
				+ NetworkStateReceiver.isMobileConnected() + "|" + NetworkStateReceiver.isVPNConnected());
	}
}
