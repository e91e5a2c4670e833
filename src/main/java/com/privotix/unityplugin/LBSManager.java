package com.privotix.unityplugin;

/**
 * The location flags that Unity sets and GoogleLocationUtil reads.
 */
public class LBSManager {
	/** When true, a cached last location answers at once, with no updates asked for. */
	public static boolean _bGetLastKnownLocation = false;
	/** Set once a location was sent to Unity; Unity clears it to get another. */
	public static boolean _bGetLocation = false;
}
