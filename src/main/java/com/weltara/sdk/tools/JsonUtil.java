/*
 * Converts org.json trees into plain Java collections and builds a JSON string from a string map.
 * jsonToHashMap and jsonToList call each other, so nested objects become HashMaps and nested
 * arrays become Lists at any depth. An entry that fails to read is logged and skipped rather than
 * aborting the conversion.
 */
package com.weltara.sdk.tools;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil
{
	private static final String TAG = "JsonUtil";
	
	public static HashMap<String, Object> jsonToHashMap(JSONObject jsonObject)
	{
		HashMap<String, Object> map = null;

		if (jsonObject != JSONObject.NULL)
		{
			map = new HashMap<String, Object>();
			Iterator<?> keys = jsonObject.keys();
			while (keys.hasNext())
			{
				String key = (String) keys.next();
				try
				{
					// A JSON null comes back as the JSONObject.NULL sentinel, which is not Java
					// null, so it is stored as is.
					Object value = jsonObject.get(key);
					if (value instanceof JSONArray)
					{
						value = jsonToList((JSONArray) value);
					}
					else if (value instanceof JSONObject)
					{
						value = jsonToHashMap((JSONObject) value);
					}
					
					if (value != null)
					{
						// HashMap iteration order is unspecified, so the JSON key order is not
						// kept.
						map.put(key, value);
					}
				}
				catch (Throwable e)
				{
					Log.e(TAG, "jsonToHashMap, Throwable: " + e.toString());
				}
			}
		}
		return map;
	}
	
	public static List<Object> jsonToList(JSONArray jsonArray)
	{
		List<Object> list = null;
		if (jsonArray != JSONObject.NULL)
		{
			list = new ArrayList<Object>();
			for (int i = 0; i < jsonArray.length(); i++)
			{
				try
				{
					Object value = jsonArray.get(i);
					if (value instanceof JSONArray)
					{
						value = jsonToList((JSONArray) value);
					}
					else if (value instanceof JSONObject)
					{
						value = jsonToHashMap((JSONObject) value);
					}

					// A failed element is skipped, so later elements shift down and list indexes
					// can differ from the source array's.
					if (value != null)
					{
						list.add(value);
					}
				}
				catch (Throwable e)
				{
					Log.e(TAG, "jsonToList, Throwable: " + e.toString());
				}
			}
		}
		return list;
	}
	
	public static String MapToJson(HashMap<String, String> params)
	{

		String JSONString = "";
		try
		{
			// A null or empty map gives an empty string, not "{}".
			if (params != null && !params.isEmpty())
			{
				JSONObject json = new JSONObject();
				for (Iterator<String> iter = params.keySet().iterator(); iter.hasNext();)
				{
					String name = String.valueOf(iter.next());
					try
					{
						// String.valueOf turns every value into text, so a null value is written
						// as "null" and numbers are written as JSON strings.
						json.put(name, String.valueOf(params.get(name)));
					}
					catch (Throwable e)
					{
						Log.e(TAG, "MapToJson, JSONString  Throwable: " + e.toString());
					}
				}

				JSONString = json.toString();
			}
		}
		catch (Throwable e)
		{
			Log.e(TAG, "MapToJson, Throwable: " + e.toString());
		}

		return JSONString;
	}
	
}
