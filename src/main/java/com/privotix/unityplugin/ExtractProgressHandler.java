/*
 * Forwards extractor messages to the activity on the thread of the given Looper, choosing which
 * call to make by arg1.
 */
package com.privotix.unityplugin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ExtractProgressHandler extends Handler
{
	private MobaGameMainActivityWithExtractor mMainActivity = null;
	
	public ExtractProgressHandler(Looper loop, MobaGameMainActivityWithExtractor activity)
	{
		super(loop);
		mMainActivity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) 
	{
		// arg1 1 passes arg2 as the total count, 2 and 3 pass obj as a String, and 4 signals
		// finished; other values are ignored.
		if (msg.arg1 == 1)
		{
			mMainActivity.SetExtractTotalCount(msg.arg2);
		}
		else if (msg.arg1 == 2)
		{
			mMainActivity.SetExtractorProgress((String)msg.obj);
		}
		else if (msg.arg1 == 4)
		{
			mMainActivity.SetExtractorFinished();
		}
		else if (msg.arg1 == 3)
		{
			mMainActivity.SetExtractorError((String)msg.obj);
		}
		
    }
}
