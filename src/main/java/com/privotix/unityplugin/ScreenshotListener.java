/*
 * Detects screenshots by watching the MediaStore image tables on internal and external storage. A
 * lazily built singleton registers two content observers, and their change events arrive on the
 * main thread. Each event queries the newest image row by date added, then checks the row's
 * capture time and lowercased path against a shared keyword list. Each read that reaches the row
 * data sends an empty string to the media-change callback, and a read that throws sends the error
 * text. Rows that pass the check and were not reported before go to the screenshot callback.
 * startListen must run before changes are handled, and stopListen clears the callbacks and session
 * state.
 */
package com.privotix.unityplugin;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;

import com.weltara.sdk.Utile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * 截屏监听器
 *     通过监听媒体数据库(内部与外部存储)的变化，读取最新一条图片记录，
 *     根据拍摄时间与路径关键词判断是否为截屏
 */
public final class ScreenshotListener {
	/**
	 * Receives an empty string after each row read, or the error text when a read throws.
	 */
	public static interface MediaContentChangedCallback {
		public void onNotify(final String data);
	}
	
	/**
	 * Receives the path of an image row judged to be a screenshot and not reported before.
	 */
	public static interface ScreenshotCallback {
		public void onNotify(final String filePath);
	}
	
	private static final String TAG = "ScreenshotListener";

	private static ScreenshotListener mInstance = null;
	
	/**
	 * Builds the single instance on first use, checking again under the class lock so a thread
	 * that lost the race reuses the instance already built.
	 */
	public static ScreenshotListener getInstance() {
		if (mInstance == null) {
			synchronized(ScreenshotListener.class) {
				if (mInstance == null) {
					mInstance = new ScreenshotListener();
				}
			}
		}
		
		return mInstance;
	}
	
	/**
	 * ContentObserver
	 */
	private static final class MediaContentObserver extends ContentObserver {
		public static interface ChangedCallback {
			public void onNotify(final Uri contentUri);
		}
		
		private Uri mContentUri = null;
		private ChangedCallback mChangedCallback = null;
		
		/**
		 * Keeps the watched URI because onChange(boolean) is given none, so the callback can still
		 * tell which table changed.
		 */
		public MediaContentObserver(final Uri contentUri, final Handler handler, final ChangedCallback changedCallback) {
			super(handler);
			mContentUri = contentUri;
			mChangedCallback = changedCallback;
		}
		
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// This runs on the handler's thread, which startListen sets to the main looper.
			if (mChangedCallback != null) {
				mChangedCallback.onNotify(mContentUri);
			}
		}
	}
	
	/**
	 * 读取媒体数据库时需要读取的列，其中 WIDTH 、HEIGHT 这些字段在API16才添加
	 */
	private static final String[] MEDIA_PROJECTIONS = {
			Media.DATA,
			Media.DATE_TAKEN
	};
	/**
	 * Chosen over the shorter list by SDK level in onMediaContentChanged, because WIDTH and HEIGHT
	 * exist only from API 16.
	 */
	private static final String[] MEDIA_PROJECTIONS_API_16 = {
			Media.DATA,
			Media.DATE_TAKEN,
			Media.WIDTH,
			Media.HEIGHT
	};
	
	/**
	 * Static, so keywords added or removed persist across stopListen and startListen and are
	 * shared by every caller; the constructor fills in the defaults only the first time.
	 */
	private static List<String> mKeywords = null;
	/**
	 * Paths already sent to the screenshot callback; checkCallback bounds the list, and it makes
	 * repeated change events for one file report that file once.
	 */
	private final List<String> mHasCallbackPaths = new ArrayList<String>();
	
	/**
	 * 运行在 UI 线程的 Handler, 用于运行监听器回调
	 */
	private final Handler mUIHandler = new Handler(Looper.getMainLooper());
	
	private ScreenshotListener() {
		if (mKeywords == null) {
			mKeywords = new ArrayList<String>();
            // Matched as substrings against the lowercased file path, so every default is
            // lowercase.
            mKeywords.addAll(Arrays.asList(
            		"screenshot", "screen shot", "screen-shot", "screen_shot",
            		"screencapture", "screen capture", "screen-capture", "screen_capture",
            		"screencap", "screen cap", "screen-cap", "screen_cap",
            		"\u622a\u5c4f"
            ));
        }
	}
	
	private MediaContentObserver mInternalObserver = null;
	private MediaContentObserver mExternalObserver = null;
	private Context mContext = null;
	private MediaContentChangedCallback mMediaContentChangedCallback = null;
	private ScreenshotCallback mScreenshotCallback = null;
	private MediaContentObserver.ChangedCallback onMediaContentChangedCallback = null;
	private boolean mDebug = false;
	/**
	 * Last URI passed to onMediaContentChanged; it is cleared after row handling, so redo only
	 * retries a change whose read never reached handleMediaRowData.
	 */
	private Uri mContentUri = null;
	private String mFilePath = "";
	private boolean mIsListened = false;
	/**
	 * Wall-clock milliseconds when registration succeeded; images taken earlier are rejected by
	 * checkScreenShot.
	 */
	private long mStartListenTime = 0;

	/**
	 * 设置是否启用调试模式
	 */
	public void setDebug(boolean debug) {
		mDebug = debug;
	}
	
	/**
	 * 添加关键词
	 */
	public void addKeyword(final String keyword) {
		// Blank keywords are ignored because contains("") is true for every path.
		if (keyword == null || keyword.isEmpty()) {
			return;
		}
		
		if (mKeywords != null) {
			mKeywords.add(keyword);
		}
	}
	
	/**
	 * 删除关键词
	 */
	public void removeKeyword(final String keyword) {
		if (keyword == null || keyword.isEmpty()) {
			return;
		}
		
		if (mKeywords != null) {
			// List.remove drops only the first equal entry, so a keyword added twice must be
			// removed twice.
			mKeywords.remove(keyword);
		}
	}
	
	/**
	 * 开始监听.
	 */
	public void startListen(final Context context, final MediaContentChangedCallback mediaContentChangedCallback, final ScreenshotCallback screenshotCallback) {
		if (context == null) {
			if (mDebug) {
				Utile.LogWarn(TAG, "startListen, context is null");
			}
			return;
		}
		
		// A second call while listening keeps the first call's context and callbacks.
		if (mIsListened) {
			return;
		}
		
		mContext = context;
		mMediaContentChangedCallback = mediaContentChangedCallback;
		mScreenshotCallback = screenshotCallback;
		mStartListenTime = 0;
		
		if (onMediaContentChangedCallback == null) {
			onMediaContentChangedCallback = new MediaContentObserver.ChangedCallback() {
				@Override
				public void onNotify(Uri contentUri) {
					onMediaContentChanged(contentUri);
				}
			};
		}
		
		// Each table is registered separately so a failure on one still leaves the other observed;
		// listening counts as started if either registration succeeds.
		try {
			mInternalObserver = new MediaContentObserver(Media.INTERNAL_CONTENT_URI, mUIHandler, onMediaContentChangedCallback);
			mContext.getContentResolver().registerContentObserver(Media.INTERNAL_CONTENT_URI, false, mInternalObserver);
			mIsListened = true;
		}
		catch (Throwable t) {
			if (mDebug) {
				Utile.LogError(TAG, "startListen, Throwable: " + t.toString());
			}
		}
		
		try {
			mExternalObserver = new MediaContentObserver(Media.EXTERNAL_CONTENT_URI, mUIHandler, onMediaContentChangedCallback);
			mContext.getContentResolver().registerContentObserver(Media.EXTERNAL_CONTENT_URI, false, mExternalObserver);
			mIsListened = true;
		}
		catch (Throwable t) {
			if (mDebug) {
				Utile.LogError(TAG, "startListen, Throwable: " + t.toString());
			}
		}
		
		if (mIsListened) {
			mStartListenTime = System.currentTimeMillis();
		}
		
		// Clears any URI left from an earlier session so redo cannot replay it.
		mContentUri = null;
	}
	
	/**
	 * 停止监听.
	 */
	public void stopListen() {
		// The context is captured before the field is cleared so the observers can still be
		// unregistered with it.
		final Context context = mContext;
		mContext = null;
		mMediaContentChangedCallback = null;
		mScreenshotCallback = null;
		mStartListenTime = 0;
		onMediaContentChangedCallback = null;
		mContentUri = null;
		
		// Callbacks and fields are reset even when not listening, so a later startListen begins
		// clean.
		if (!mIsListened) {
			return;
		}
		
		mIsListened = false;
		
		if (mInternalObserver != null) {
			try {
				context.getContentResolver().unregisterContentObserver(mInternalObserver);
			}
			catch (Throwable t) {
				if (mDebug) {
					Utile.LogError(TAG, "stopListen, Throwable: " + t.toString());
				}
			}
			
			mInternalObserver = null;
		}
		
		if (mExternalObserver != null) {
			try {
				context.getContentResolver().unregisterContentObserver(mExternalObserver);
			}
			catch (Throwable t) {
				if (mDebug) {
					Utile.LogError(TAG, "stopListen, Throwable: " + t.toString());
				}
			}
			
			mExternalObserver = null;
		}
	}
	
	/**
	 * 获取上次截屏文件路径
	 */
	public String getFilePath() {
		return mFilePath;
	}
	
	/**
	 * 重新检查上次变化的 Uri 是否截屏文件
	 */
	public void redo() {
		// Passes null when no retry is pending, which onMediaContentChanged ignores.
		onMediaContentChanged(mContentUri);
	}
	
	/**
	 * 读取媒体数据并截屏回调(被{@link #onMediaContentChangedCallback}调用)
	 */
	private void onMediaContentChanged(final Uri contentUri) {
		// Stored before the checks so redo can retry this URI if the read below fails.
		mContentUri = contentUri;
		
		if (!mIsListened) {
			return;
		}
		
		if (contentUri == null) {
			return;
		}
		
		if (mDebug) {
			Utile.LogDebug(TAG, "onMediaContentChanged, contentUri: " + contentUri.toString());
		}
		
		Cursor cursor = null;
		try {
			final String[] projections = (Build.VERSION.SDK_INT < 16) ? MEDIA_PROJECTIONS : MEDIA_PROJECTIONS_API_16;
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				// From Android 11 the media provider takes no limit in the sort order, only as
				// query arguments.
				Bundle queryArgs = new Bundle();
				queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[] { Media.DATE_ADDED });
				queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
				queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
				cursor = mContext.getContentResolver().query(contentUri, projections, queryArgs, null);
			} else {
				// Before API 30 the limit rides in the sort-order string, returning just the
				// newest row by date added.
				cursor = mContext.getContentResolver()
						.query(contentUri, projections, null, null, "date_added desc limit 1");
			}
			if (cursor == null) {
				if (mDebug) {
					Utile.LogWarn(TAG, "onMediaContentChanged, cursor is null");
				}
				return;
			}
			
			if (!cursor.moveToFirst()) {
				if (mDebug) {
					Utile.LogWarn(TAG, "onMediaContentChanged, cursor can not moveToFirst");
				}
				return;
			}
			
			int dataIndex = cursor.getColumnIndex(Media.DATA);
			int dateTakenIndex = cursor.getColumnIndex(Media.DATE_TAKEN);
			
			String data = cursor.getString(dataIndex);
			// DATE_TAKEN is in milliseconds since the epoch, the same unit as
			// System.currentTimeMillis in checkScreenShot.
			long dateTaken = cursor.getLong(dateTakenIndex);
			
			// Calls the String overload, not this method, and reports an empty string to the
			// media-change callback before the row is checked.
			onMediaContentChanged("");
			
			handleMediaRowData(data, dateTaken);
		}
		catch (Throwable t) {
			if (mDebug) {
				Utile.LogError(TAG, "onMediaContentChanged, Throwable: " + t.toString());
			}
			// Also the String overload: the failure text goes to the media-change callback, and
			// mContentUri stays set so redo can retry.
			onMediaContentChanged(t.toString());
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Runs the screenshot test and drops already reported paths, then clears mContentUri on every
	 * outcome, including a thrown error.
	 */
	private void handleMediaRowData(final String data, final long dateTaken) {
		try {
			if (checkScreenShot(data, dateTaken)) {
				if (mDebug) {
					Utile.LogDebug(TAG, "handleMediaRowData, data: " + data + ", dateTaken: " + dateTaken);
                }
				
				if (mScreenshotCallback != null) {
					// checkCallback also records the path, so a false result here marks it as
					// reported.
					if (!checkCallback(data)) {
						onScreenshot(data);
					}
				}
			}
			else {
				if (mDebug) {
					Utile.LogWarn(TAG, "handleMediaRowData, data: " + data + ", dateTaken: " + dateTaken + " may not be a sreenshot");
                }
			}
		}
		catch (Throwable t) {
			if (mDebug) {
				Utile.LogError(TAG, "handleMediaRowData, Throwable: " + t.toString());
			}
		}
		
		mContentUri = null;
	}
	
	/**
	 * 判断是否截屏
	 */
	private boolean checkScreenShot(final String data, final long dateTaken) {
		// 判断图片时间 截屏行为应该在监听开始以后
		if (dateTaken < mStartListenTime) {
			// Example: with listening started at 1000 ms and the clock at 12000 ms, an image taken
			// at 5000 passes both time checks since 12000 - 5000 = 7000 is within 10000, while one
			// taken at 1500 fails because 10500 exceeds it.
			return false;
		}
		// 判断图片时间 在十秒内，否则认为跟截屏行为无关
        if (System.currentTimeMillis() - dateTaken > 10000) {
        	return false;
        }
        if (data == null || data.isEmpty()) {
			return false;
		}
        
        String lowerData = data.toLowerCase();
        
        // Any one keyword found anywhere in the path is enough, so the order of the list does not
        // change the result.
        for (int i = 0; i < mKeywords.size(); ++ i) {
        	if (lowerData.contains(mKeywords.get(i))) {
        		return true;
        	}
        }
        
        // 以上途径都检测不到 则认为可能未截屏
        return false;
	}
	
	/**
	 * Returns true when the path was already reported; otherwise records it and returns false.
	 */
	private boolean checkCallback(final String data) {
		if (mHasCallbackPaths.contains(data)) {
			return true;
		}
		
		// 达到 20 条就移除最早的 5 条，防止列表无限增长
		if (mHasCallbackPaths.size() >= 20) {
			// Example: at 20 entries the five oldest are dropped, leaving 15, and the add below
			// brings the list to 16, so it never holds more than 20.
			for (int i = 0; i < 5; ++ i) {
				mHasCallbackPaths.remove(0);
			}
		}
		
		mHasCallbackPaths.add(data);
		
		return false;
	}
	
	/**
	 * Overload taking text rather than a URI; calls elsewhere pick it by argument type.
	 */
	private void onMediaContentChanged(final String data) {
		if (mMediaContentChangedCallback != null) {
			mMediaContentChangedCallback.onNotify(data);
		}
	}
	
	/**
	 * 截屏回调
	 */
	private void onScreenshot(final String filePath) {
		// Recorded before the callback so getFilePath returns it even when no callback is set.
		mFilePath = filePath;
		if (mScreenshotCallback != null) {
			mScreenshotCallback.onNotify(filePath);
		}
	}
}
