/*
 * Reads a map entry as a string or an int, returning "" or 0 when the map is null, the key is
 * missing or the value can't be converted.
 */
package com.weltara.sdk.tools;

import android.util.Log;

import java.util.Map;

public class MapUtil
{
	private static final String TAG = "MapUtil";

	public static String getStringValue(Map<String, Object> map, String key)
	{
		String result = "";
		
		try
		{
			if (map != null)
			{
				result = map.get(key).toString();
			}
		}
		catch (Throwable e)
		{
			Log.w(TAG, "getStringValue, Throwable: " + e.toString());
		}
		
		return result == null ? "" : result;

	}
	
	public static int getIntValue(Map<String, Object> map, String key)
	{
		int result = 0;
		
		try
		{
			if (map != null)
			{
				// Parses the value's toString, so Integer 42 or "42" give 42, but Double 3.0
				// becomes "3.0", fails to parse and gives 0.
				result = Integer.parseInt(map.get(key).toString());
			}
		}
		catch (Throwable e)
		{
			Log.w(TAG, "getIntValue, Throwable: " + e.toString());
		}
		return result;
	}
}
