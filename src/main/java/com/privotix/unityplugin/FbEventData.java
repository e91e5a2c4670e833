/*
 * Holds the text fields of one event (id, title, description, ingestion address, watch URL and
 * thumbnail URL), each with a plain getter and setter.
 */
package com.privotix.unityplugin;

public class FbEventData
{
	/**
	 * Every field starts as an empty string, so a getter returns null only after its setter was
	 * given null.
	 */
	private String mId = "";
	private String mTitle = "";
	private String mDescription = "";
	private String mIngestionAddress = "";
	private	String mWatchUrl = "";
	private	String mThumbUrl = "";

	/**
	 * Restores all six fields to empty strings, so one instance can be reused for another event.
	 */
	public void reset()
	{
		mId = "";
		mTitle = "";
		mDescription = "";
		mIngestionAddress = "";
		mWatchUrl = "";
		mThumbUrl = "";
	}
	public void setId(String _id)
	{
		mId = _id;
	}
	public String getId()
	{
		return mId;
	}
	public void setTitle(String title)
	{
		mTitle = title;
	}
	public String getTitle()
	{
		return mTitle;
	}
	public void setDescription(String descr)
	{
		mDescription = descr;
	}
	public String getDescription()
	{
		return mDescription;
	}
	public void setIngestionAddress(String ingestionAddress)
	{
		mIngestionAddress = ingestionAddress;
	}
	public String getIngestionAddress()
	{
		return mIngestionAddress;
	}
	public void setWatchUrl(String watchUrl)
	{
		mWatchUrl = watchUrl;
	}
	public String getWatchUrl()
	{
		return mWatchUrl;
	}
	public void setThumbUrl(String thumbUrl)
	{
		mThumbUrl = thumbUrl;
	}
	public String getThumbUrl()
	{
		return mThumbUrl;
	}
}; // FbEventData class
