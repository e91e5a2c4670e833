/*
 * Exposes static entry points, keyed by a numeric instance id, that overlay scrolling danmaku text
 * on a UniWebView dialog. CreateBarrageView builds a DanmakuContext from JSON, wraps it with the
 * dialog in a BarrageWrapper and registers it in a shared map under the id as a string. The other
 * calls look that wrapper up and forward to it, and DestroyBarrageView removes it first. The
 * wrapper builds its view later on the UI thread, so until that runs, adds are dropped and show,
 * hide, pause and resume do nothing.
 */
package com.privotix.unityplugin;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.weltara.sdk.Utile;
import com.onevcat.uniwebview.UniWebViewManager;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.Duration;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.json.JSONObject;

public final class BarrageManager
{
	private static final String TAG = "BarrageManager";
	/**
	 * Only set by Init; a null argument keeps the previous value.
	 */
	private static String mGameObjectName = "";
	/**
	 * Last issued id; it is pre-incremented, so the first view gets 1 and 0 stays free to mean
	 * failure.
	 */
	private static long mInstanceCount = 0;
	private static boolean mDebug = false;
	/**
	 * Created lazily by addBarrageWrapper, so lookups before the first successful create return
	 * null.
	 */
	private static HashMap<String, BarrageWrapper> mBarrageWrapperDic;

	public static boolean IsAvailable()
	{
		boolean available = false;
		try
		{
			// Class.forName either returns the class or throws, so this is true exactly when the
			// danmaku library can be loaded.
			if (Class.forName("master.flame.danmaku.danmaku.model.android.DanmakuContext") != null)
				available = true;
		} catch (Throwable e)
		{
		}

		return available;
	}

	public static void SetDebug(boolean debug)
	{
		mDebug = debug;
	}

	/**
	 * Only records the game object name; parametersJson is just logged when debug is on.
	 */
	public static void Init(final String gameObjectName, final String parametersJson)
	{
		if (gameObjectName != null)
			mGameObjectName = gameObjectName;

		if (mDebug)
			Utile.LogDebug(TAG, "Init, gameObjectName: " + mGameObjectName + ", parametersJson: " + parametersJson);
	}

	/**
	 * Returns the new id, or 0 when the JSON lacks uniWebViewName, no dialog has that name, or any
	 * step throws.
	 */
	public static long CreateBarrageView(final String parametersJson)
	{
		long instanceId = 0;
		try
		{
			JSONObject json = new JSONObject(parametersJson);

			String uniwebViewName = json.getString("uniWebViewName");

			Dialog dialog = UniWebViewManager.getInstance().getUniWebViewDialog(uniwebViewName);
			if (dialog == null)
				return 0;

			// set danmaku context
			HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
			// Overlap prevention is enabled for right-to-left scrolling and top-fixed items only.
			overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
			overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);
			DanmakuContext danmakuContext = DanmakuContext.create();
			danmakuContext.setDanmakuStyle(2, new float[]{3})
			.setDuplicateMergingEnabled(false)
			.setScrollSpeedFactor(1.0f)
			.setScaleTextSize(1f)
			.preventOverlapping(overlappingEnablePair)
			.setDanmakuMargin(10);

			try
			{
				// maxLines is optional: a missing or non-numeric value throws here and is ignored,
				// leaving the context's default line limit; a value like "4" caps scrolling items
				// at 4 lines.
				String direction = json.getString("maxLines");
				HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
				maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, Integer.valueOf(direction));
				danmakuContext.setMaximumLines(maxLinesPair);
			} catch (Throwable e)
			{
			}

			// The constructor only queues view creation on the UI thread, so the view may not
			// exist yet when the id is returned.
			BarrageWrapper wrapper = new BarrageWrapper(dialog, danmakuContext);

			// return instance id
			instanceId = ++mInstanceCount;

			// store instance
			addBarrageWrapper(String.valueOf(instanceId), wrapper);
		} catch (Throwable t)
		{
			if (mDebug)
				Utile.LogError(TAG, "CreateBarrageView, Throwable: " + t.toString());
		}
		return instanceId;
	}

	/**
	 * text is required, and a missing one aborts through the outer catch; every other field falls
	 * back to a default when it is absent or malformed.
	 */
	public static void AddBarrage(final long instanceId, final String parametersJson)
	{
		BarrageWrapper barrageWrapper = getBarrageWrapper(String.valueOf(instanceId));
		if (barrageWrapper == null)
			return;

		try
		{
			JSONObject json = new JSONObject(parametersJson);

			String text = json.getString("text");

			BaseDanmaku danmaku = barrageWrapper.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
			if (danmaku == null)
				return;

			danmaku.padding = 5;
			try
			{
				// The parsed int is cast to byte, so out-of-range values wrap, e.g. 300 becomes
				// 44.
				danmaku.priority = (byte)Integer.parseInt(json.getString("priority"));
			}
			catch (Throwable t)
			{
				danmaku.priority = 0;
			}

			danmaku.isLive = false;
			// Start time is the view's current playback time, or 0 if the view hasn't been built
			// yet.
			danmaku.setTime(barrageWrapper.getCurrentTime());

			// A missing key, unparsable text or a non-positive value all leave this 6000 ms
			// default.
			long durationMiliseconds = 6000;
			try
			{
				String durationMilisecondsStr = json.getString("durationMiliseconds");
				if (durationMilisecondsStr != null && !durationMilisecondsStr.isEmpty())
				{
					durationMiliseconds = Long.parseLong(durationMilisecondsStr);
					if (durationMiliseconds <= 0)
						durationMiliseconds = 6000; // >0
				}
			}
			catch (Throwable t)
			{
			}

			danmaku.setDuration(new Duration(durationMiliseconds));

			danmaku.text = text;
			try
			{
				// The requested size is scaled by getDensity; without a usable textSize, 25 is
				// scaled instead, e.g. 60 at a display density of 3.0 (3.0 - 0.6 = 2.4).
				danmaku.textSize = Float.parseFloat(json.getString("textSize")) * barrageWrapper.getDensity();
			}
			catch (Throwable t)
			{
				danmaku.textSize = 25 * barrageWrapper.getDensity();
			}

			try
			{
				// A 0x prefix is turned into #, so "0xFF00FF00" parses as opaque green in
				// #AARRGGBB form; any failure gives white.
				danmaku.textColor = Color.parseColor(json.getString("textColor").replace("0x", "#"));
			}
			catch (Throwable t)
			{
				danmaku.textColor = Color.WHITE;
			}

			try
			{
				danmaku.textShadowColor = Color.parseColor(json.getString("textShadowColor").replace("0x", "#"));
			}
			catch (Throwable t)
			{
				danmaku.textShadowColor = Color.WHITE;
			}

			try
			{
				// parseBoolean is true only for "true", ignoring case; otherwise, or when the key
				// is missing, borderColor is left unset.
				boolean hasBorder = Boolean.parseBoolean(json.getString("hasBorder"));
				if (hasBorder)
				{
					try
					{
						danmaku.borderColor = Color.parseColor(json.getString("borderColor").replace("0x", "#"));
					}
					catch (Throwable t)
					{
						danmaku.borderColor = Color.WHITE;
					}
				}
			}
			catch (Throwable t)
			{
			}

			// Dropped without notice when the view hasn't been created yet.
			barrageWrapper.addDanmaku(danmaku);
		} catch (Throwable t)
		{
			if (mDebug)
				Utile.LogError(TAG, "AddBarrage, Throwable: " + t.toString());
		}
	}

	public static void ShowBarrageView(final long instanceId)
	{
		BarrageWrapper barrageWrapper = getBarrageWrapper(String.valueOf(instanceId));
		if (barrageWrapper == null)
			return;

		barrageWrapper.show();
	}

	public static void HideBarrageView(final long instanceId)
	{
		BarrageWrapper barrageWrapper = getBarrageWrapper(String.valueOf(instanceId));
		if (barrageWrapper == null)
			return;

		barrageWrapper.hide();
	}

	public static void PauseBarrageView(final long instanceId)
	{
		BarrageWrapper barrageWrapper = getBarrageWrapper(String.valueOf(instanceId));
		if (barrageWrapper == null)
			return;

		barrageWrapper.pause();
	}

	public static void ResumeBarrageView(final long instanceId)
	{
		BarrageWrapper barrageWrapper = getBarrageWrapper(String.valueOf(instanceId));
		if (barrageWrapper == null)
			return;

		barrageWrapper.resume();
	}

	public static void DestroyBarrageView(final long instanceId)
	{
		// The entry is removed before the wrapper is released, so a repeated call with the same id
		// stops at the null check.
		BarrageWrapper barrageWrapper = removeBarrageWrapper(String.valueOf(instanceId));
		if (barrageWrapper == null)
			return;

		barrageWrapper.fini();
	}

	private static void addBarrageWrapper(final String id, final BarrageWrapper wrapper)
	{
		try
		{
			if (mBarrageWrapperDic == null)
				mBarrageWrapperDic = new HashMap<String, BarrageWrapper>();

			mBarrageWrapperDic.put(id, wrapper);
		} catch (Throwable t)
		{
			if (mDebug)
				Utile.LogError(TAG, "addBarrageWrapper, Throwable: " + t.toString());
		}
	}

	private static BarrageWrapper removeBarrageWrapper(final String id)
	{
		BarrageWrapper barrageWrapper = null;

		if (mBarrageWrapperDic == null)
			return null;

		try
		{
			barrageWrapper = mBarrageWrapperDic.remove(id);
		} catch (Throwable t)
		{
			barrageWrapper = null;
			if (mDebug)
				Utile.LogError(TAG, "removeBarrageWrapper, Throwable: " + t.toString());
		}

		return barrageWrapper;
	}

	private static BarrageWrapper getBarrageWrapper(final String id)
	{
		BarrageWrapper barrageWrapper = null;

		if (mBarrageWrapperDic == null)
			return null;

		try
		{
			barrageWrapper = mBarrageWrapperDic.get(id);
		} catch (Throwable t)
		{
			barrageWrapper = null;
			if (mDebug)
				Utile.LogError(TAG, "getBarrageWrapper, Throwable: " + t.toString());
		}

		return barrageWrapper;
	}

	private static void runSafelyOnUiThread(final Runnable action)
	{
		// Runs on the UI thread of UnityPlayer.currentActivity; exceptions are swallowed and
		// logged only when Utile.isDebug() is on, not mDebug.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					action.run();
				} catch (Throwable t)
				{
					if (Utile.isDebug())
						Utile.LogError(TAG, "runSafelyOnUiThread, Throwable: " + t.toString());
				}
			}
		});
	}

	/**
	 * Owns one danmaku view attached to a dialog; mDanmakuView is null until init runs on the UI
	 * thread and again after fini, and every forwarding method checks it.
	 */
	static class BarrageWrapper
	{
		private Dialog mDialog;
		private BaseDanmakuParser mParser;
		IDanmakuView mDanmakuView;
		private DanmakuContext mDanmakuContext;

		public BarrageWrapper(Dialog dialog, DanmakuContext danmakuContext)
		{
			mDialog = dialog;
			mDanmakuContext = danmakuContext;

			runSafelyOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					init();
				}
			});
		}

		/**
		 * Needs only the context, so it works before the view exists; returns null if fini cleared
		 * the context or the factory throws.
		 */
		public BaseDanmaku createDanmaku(int type)
		{
			if (mDanmakuContext == null)
				return null;

			BaseDanmaku danmaku  = null;
			try {
				danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(type, mDanmakuContext);
			} catch (Throwable e) {

			}

			return danmaku;
		}

		public long getCurrentTime()
		{
			return (mDanmakuView != null ? mDanmakuView.getCurrentTime() : 0);
		}

		public float getDensity()
		{
			float density = 1;
			try
			{
				// Falls back to 1 if any part throws, e.g. before init has set mParser; otherwise
				// the density is reduced by 0.6, so 2.0 gives 1.4.
				density = mParser.getDisplayer().getDensity() - 0.6f;
			} catch (Throwable t)
			{
			}

			return density;
		}

		public void addDanmaku(BaseDanmaku danmaku)
		{
			if (danmaku == null)
				return;

			if (mDanmakuView == null)
				return;

			mDanmakuView.addDanmaku(danmaku);
		}

		public void show()
		{
			// Until the prepared callback fires, isPrepared is false and these calls are no-ops.
			if (mDanmakuView == null || !mDanmakuView.isPrepared())
				return;

			mDanmakuView.show();
		}

		public void hide()
		{
			if (mDanmakuView == null || !mDanmakuView.isPrepared())
				return;

			mDanmakuView.hide();
		}

		public void pause()
		{
			// The isPaused checks make pause and resume idempotent: pausing twice or resuming a
			// running view does nothing.
			if (mDanmakuView == null || !mDanmakuView.isPrepared() || mDanmakuView.isPaused())
				return;

			mDanmakuView.pause();
		}

		public void resume()
		{
			if (mDanmakuView == null || !mDanmakuView.isPrepared() || !mDanmakuView.isPaused())
				return;

			mDanmakuView.resume();
		}

		/**
		 * Releases the view on the calling thread and clears all references, after which every
		 * wrapper method returns early or gives its default.
		 */
		public void fini()
		{
			if (mDanmakuView != null)
			{
				mDanmakuView.release();
				mDanmakuView = null;
			}
			mParser = null;
			mDanmakuContext = null;
			mDialog = null;
		}

		final void init()
		{
			try
			{
				// The parser yields an empty Danmakus, so the view starts with no items and
				// everything shown comes through addDanmaku.
				mParser = new BaseDanmakuParser()
				{
					@Override
					protected Danmakus parse()
					{
						return new Danmakus();
					}
				};

				mDanmakuView = new DanmakuView(mDialog.getContext());
				mDanmakuView.setCallback(new DrawHandler.Callback()
				{
					@Override
					public void updateTimer(DanmakuTimer timer)
					{
					}

					@Override
					public void drawingFinished()
					{
					}

					@Override
					public void danmakuShown(BaseDanmaku danmaku)
					{
					}

					@Override
					public void prepared()
					{
						// Playback starts only once the view reports it is prepared, which is also
						// what lets show, hide, pause and resume take effect.
						mDanmakuView.start();
						mDanmakuView.show();
					}
				});
				mDanmakuView.prepare(mParser, mDanmakuContext);
				mDanmakuView.showFPS(false);
				mDanmakuView.enableDanmakuDrawingCache(true);

				// The view fills the dialog's width and height so the text overlays its whole
				// content; any failure in init is swallowed, leaving the wrapper inert if
				// mDanmakuView was never set.
				mDialog.addContentView((View) mDanmakuView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			} catch (Throwable t)
			{
			}
		}
	}
}
