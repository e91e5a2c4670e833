/*
 * Turns a numbered sequence of image files on disk into one MP4 wallpaper video, driven by a JSON
 * string of parameters. createLiveWallpaper validates the parameters and starts a working thread
 * that lists the frames and hands them to createVideo. createVideo splits the frames among
 * VideoGenerateThread workers, each encoding its own MP4 segment, and merges the segments into a
 * cache video once every segment has succeeded; that video is then copied or moved to the
 * wallpaper folder. Progress reaches one ProgressCallback as a single fraction: 0 to 0.25 while
 * listing, 0.25 to 0.9 while encoding, and 1.0 after the merge. The singleton holds the callbacks
 * and the worker list as shared state, and each new run first cancels the previous one.
 */
package com.privotix.unityplugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.privotix.unityplugin.images2mp4.BitmapUtil;
import com.privotix.unityplugin.images2mp4.MP4ParserUtil;
import com.privotix.unityplugin.images2mp4.SequenceEncoder;
import com.weltara.sdk.Utile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

public final class Wallpaper
{
	private static final String TAG = "Wallpaper";
	private static final int kDefaultThreadCount = 4;
	/**
	 * The merged video is written under the cache name and then copied or moved to the wallpaper
	 * name; segment files insert the thread id before .mp4.
	 */
	private static final String kVideoWallpaperCacheFileName = "MobileLegendsVideoWallpaperCache.mp4";
	private static final String kVideoWallpaperFileName = "MobileLegendsVideoWallpaper.mp4";

	/**
	 * Created lazily by getInstance; every caller shares this one object, so its callbacks and
	 * worker list belong to whichever run started last.
	 */
	private static Wallpaper mInstance = null;

	private boolean mDebug = false;

	private Thread mWorkingThread = null;

	private List<VideoGenerateThread> mVideoGenerateThreads = new ArrayList<VideoGenerateThread>();

	/**
	 * Static and only incremented when naming a working thread, so names stay distinct across
	 * runs, for example Wallpaper-createLiveWallpaper-0, then -1.
	 */
	private static long mWorkingCount = 0;

	/**
	 * Cleared by onCompleted and cancel, so progress notifications stop once a run has ended or
	 * been cancelled.
	 */
	private ProgressCallback mProgressCallback = null;
	private CompletedCallback mCompletedCallback = null;
	/**
	 * One callback object shared by all segment threads of the current run; it sums their progress
	 * and starts the merge.
	 */
	private VideoGenerateThread.CreatedCallback mVideoGenerateThreadCreatedCallback = null;
	
	private Wallpaper()
	{
		super();
	}

	/**
	 * Checks mInstance once without the lock and again inside it, so the lock is taken only while
	 * no instance exists yet.
	 */
	public static Wallpaper getInstance()
	{
		if (mInstance == null) 
		{
			synchronized (Wallpaper.class) 
			{
				if (mInstance == null) 
					mInstance = new Wallpaper();
			}
		}
		
		return mInstance;
	}

	public void setDebug(boolean debug)
	{
		mDebug = debug;
	}

	public String getWallpaperFolderPath(Context context)
	{
		return Utile.GetFilesDir(context,"Wallpaper");
	}

	public File getWallpaperVideoFile(Context context)
	{
		return new File(getWallpaperFolderPath(context), kVideoWallpaperFileName);
	}

	/**
	 * A null or empty identifier selects the shared Wallpaper cache subfolder; otherwise the run
	 * gets its own subfolder, for example identifier a1 gives Wallpaper/a1.
	 */
	public String getWallpaperCacheFolderPath(Context context, String cacheIdentifier)
	{
		if (cacheIdentifier == null) 
			cacheIdentifier = "";

		return Utile.GetCacheDir(context,!cacheIdentifier.isEmpty() ? ("Wallpaper/" + cacheIdentifier) : "Wallpaper");
	}

	/**
	 * The cache video sits inside the folder chosen by the same identifier, so runs with different
	 * identifiers keep separate cache videos.
	 */
	public File getWallpaperVideoCacheFile(Context context, String cacheIdentifier)
	{
		if (cacheIdentifier == null) 
			cacheIdentifier = "";

		return new File(getWallpaperCacheFolderPath(context, cacheIdentifier), kVideoWallpaperCacheFileName);
	}

	/**
	 * Stops the current run: callbacks are dropped first so nothing more reaches the caller, then
	 * the working thread and each segment thread are interrupted and waited for. Because it blocks
	 * until those threads end, it must not be called from a progress or completion callback, which
	 * runs on one of them and would wait for itself.
	 */
	public void cancel()
	{
		mProgressCallback = null;
		mCompletedCallback = null;

		if (mWorkingThread != null) 
		{
			// Polls every 100 ms until the thread ends; the listing loop keeps going, but the
			// interrupt check after it returns before any encoding starts.
			while (mWorkingThread.isAlive()) 
			{
				if (mDebug) 
					Utile.LogDebug(TAG, "cancel, waiting for working thread to finish, sleep...");

				// A thread whose interrupt flag is already set isn't interrupted again on every
				// poll.
				if (!mWorkingThread.isInterrupted()) 
				{
					try 
					{
						mWorkingThread.interrupt();
					} 
					catch (Throwable throwable) 
					{
						if (mDebug) 
							Utile.LogError(TAG, "cancel, interrupt Throwable: " + throwable.toString());
					}
				}
				
				try 
				{
					Thread.sleep(100);
				} 
				catch (InterruptedException ex) 
				{
					if (mDebug) 
						Utile.LogError(TAG, "cancel, sleep Throwable: " + ex.toString());
				}
			}
			
			mWorkingThread = null;
		}

		// The workers go after the working thread, which may still be starting them.
		if (mVideoGenerateThreads != null && mVideoGenerateThreads.size() > 0) 
		{
			for (int idx = 0; idx < mVideoGenerateThreads.size(); idx++) 
			{
				VideoGenerateThread thread = mVideoGenerateThreads.get(idx);
				thread.cancel();
			}
		}

		// Emptied after the cancels so the next run starts with an empty list, where index
		// threadId - 1 again finds each new thread.
		mVideoGenerateThreads.clear();
	}

	/**
	 * Reads the required keys FPS, width, height, fileType, frameCount, folderPath and
	 * fileNamePrefix, plus optional threadCount, useCache and cacheIdentifier, then starts the
	 * work on a new thread and returns. Each validation failure is reported through
	 * completedCallback with a message before returning, so that callback may run on the calling
	 * thread before this method returns.
	 */
	public void createLiveWallpaper(final Context context, String parametersString, ProgressCallback progressCallback, CompletedCallback completedCallback)
	{
		// Must come before the new callbacks are stored, because cancel clears both callback
		// fields.
		cancel();

		mProgressCallback = progressCallback;
		mCompletedCallback = completedCallback;

		JSONObject parameters = null;
		try 
		{
			parameters = new JSONObject(parametersString);
		} 
		catch (Throwable throwable) 
		{
			if (mDebug) 
				Utile.LogError(TAG, "createLiveWallpaper, parameters Throwable: " + throwable.toString());
		}

		if (parameters == null) 
		{
			onCompleted(false, "parameters is null");
			return;
		}

		String fps = null;
		try 
		{
			// getString also accepts a JSON number and returns its text, so "FPS": 30 and "FPS":
			// "30" both work.
			fps = parameters.getString("FPS");
		} 
		catch (Throwable throwable) 
		{
			if (mDebug) 
				Utile.LogError(TAG, "createLiveWallpaper, fps Throwable: " + throwable.toString());
		}

		if (fps == null || fps.isEmpty())
		{
			onCompleted(false, "fps is null or empty");
			return;
		}

		final int fpsValue = Integer.valueOf(fps);
		String widthValue = null;
		try 
		{
			widthValue = parameters.getString("width");
		} 
		catch (Throwable throwable) 
		{
			if (mDebug) 
				Utile.LogError(TAG, "createLiveWallpaper, width Throwable: " + throwable.toString());
		}

		if (widthValue == null || widthValue.isEmpty()) 
		{
			onCompleted(false, "width is null or empty");
			return;
		}

		final int width = Integer.valueOf(widthValue);
		String heightValue = null;
		try 
		{
			heightValue = parameters.getString("height");
		} 
		catch (Throwable throwable) 
		{
			if (mDebug) 
				Utile.LogError(TAG, "createLiveWallpaper, height Throwable: " + throwable.toString());    
		}

		if (heightValue == null || heightValue.isEmpty()) 
		{
			onCompleted(false, "height is null or empty");
			return;
		}

		final int height = Integer.valueOf(heightValue);
		String fileType = null;
		try 
		{
			fileType = parameters.getString("fileType");
		} 
		catch (Throwable throwable) 
		{
			if (mDebug) 
				Utile.LogError(TAG, "createLiveWallpaper, fileType Throwable: " + throwable.toString());
		}

		if (fileType == null || fileType.isEmpty()) 
		{
			onCompleted(false, "fileType is null or empty");
			return;
		}

		final String fileTypeStr = fileType;
		String frameCountValue = null;
		try 
		{
			frameCountValue = parameters.getString("frameCount");
		} 
		catch (Throwable throwable) 
		{
			if (mDebug) 
				Utile.LogError(TAG, "createLiveWallpaper, frameCount Throwable: " + throwable.toString());
		}

		if (frameCountValue == null || frameCountValue.isEmpty()) 
		{
			onCompleted(false, "frameCount is null or empty");
			return;
		}

		final int frameCount = Integer.valueOf(frameCountValue);
		String folderPath = null;
		try 
		{
			folderPath = parameters.getString("folderPath");
		} 
		catch (Throwable throwable) 
		{
			if (mDebug) 
				Utile.LogError(TAG, "createLiveWallpaper, folderPath Throwable: " + throwable.toString());
		}

		if (folderPath == null || folderPath.isEmpty()) 
		{
			onCompleted(false, "folderPath is null or empty");
			return;
		}

		final String folderPathStr = folderPath;
		String fileNamePrefix = null;
		try 
		{
			fileNamePrefix = parameters.getString("fileNamePrefix");
		} 
		catch (Throwable throwable) 
		{
			if (mDebug) 
				Utile.LogError(TAG, "createLiveWallpaper, fileNamePrefix Throwable: " + throwable.toString());
		}

		if (fileNamePrefix == null || fileNamePrefix.isEmpty()) 
		{
			onCompleted(false, "fileNamePrefix is null or empty");
			return;
		}

		final String fileNamePrefixStr = fileNamePrefix;
		// The thread count falls back to kDefaultThreadCount when the key is absent or not a number.
		int threadCount = kDefaultThreadCount;
		try 
		{
			String threadCountString = parameters.getString("threadCount");
			threadCount = Integer.valueOf(threadCountString);
		} 
		catch (Throwable throwable) 
		{
			if (mDebug) 
				Utile.LogWarn(TAG, "createLiveWallpaper, threadCount Throwable: " + throwable.toString());

			threadCount = kDefaultThreadCount;
		}

		final int threadCountValue = threadCount;
		// Boolean.valueOf yields true only for "true" in any letter case. If cacheIdentifier is
		// missing, getString throws after useCache was set, so caching stays on and uses the
		// shared cache folder.
		boolean useCache = false;
		String cacheIdentifier = null;
		try 
		{
			String useCacheString = parameters.getString("useCache");
			useCache = Boolean.valueOf(useCacheString).booleanValue();
			cacheIdentifier = parameters.getString("cacheIdentifier");
			if (cacheIdentifier == null || cacheIdentifier.isEmpty()) 
				cacheIdentifier = "";
		} 
		catch (Throwable throwable) 
		{
			if (mDebug) 
				Utile.LogWarn(TAG, "createLiveWallpaper, useCache Throwable: " + throwable.toString());
        
			cacheIdentifier = "";
		}

		final boolean useCacheValue = useCache;
		final String cacheIdentifierValue = cacheIdentifier;
		if (mDebug)
			Utile.LogDebug(TAG, "createLiveWallpaper, threadCount: " + threadCountValue + ", useCache: " + useCacheValue + ", cacheIdentifier: " + cacheIdentifierValue + ", frameCount: " + frameCount + ", folderPath: " + folderPathStr + ", fileNamePrefix: " + fileNamePrefixStr);

		final String videoFolder = getWallpaperFolderPath(context);

		try 
		{
			// File.mkdir creates only the last folder level; a failure here is only logged and the
			// run goes on.
			File folderFile = new File(videoFolder);
			if (!folderFile.exists()) 
				folderFile.mkdir();
		} 
		catch (Throwable throwable) 
		{
			if (mDebug) 
				Utile.LogError(TAG, "createLiveWallpaper, videoFolder Throwable: " + throwable.toString());
		}

		try 
		{
			mWorkingThread = new Thread(new Runnable() 
			{
				public void run()
				{
					try
					{
						List<String> imageFilePaths = new ArrayList<String>();
						int copyFileCount = 5;
						// Five frames are kept as snapshots, one every frameCount / 5 frames: 100
						// frames give an interval of 20, so frames 1, 21, 41, 61 and 81 are picked
						// if they exist.
						int copyFileInterval = frameCount / copyFileCount;
						List<File> copyFiles = new ArrayList<File>();
						for (int idx = 0; idx < frameCount; idx++) 
						{
							// Frame files are numbered from 1 with five digits. For example,
							// prefix "img" and type "png" give "img00001.png". Missing frames are
							// skipped silently. The digits are ASCII whatever the device's language.
							String fileName = String.format(Locale.US, "%s%05d.%s", new Object[] { fileNamePrefixStr, (idx + 1), fileTypeStr });
							File imageFile = new File(folderPathStr, fileName);
							if (imageFile.exists()) 
							{
								imageFilePaths.add(imageFile.getAbsolutePath());
								if (mDebug) 
								{
									// Snapshots are gathered only in debug mode, so in normal runs
									// copyFiles stays empty and nothing is copied after the video
									// is made.
									if (idx % copyFileInterval == 0) 
										copyFiles.add(imageFile);
								}
							}
						
							// reading the frame list covers the first 25% of the progress
							float progress = (idx + 1) * 1.0F / (frameCount * 1.0F) * 0.25F;
							onProgress(progress);
						}
												
						// a cancel during the listing makes nothing more
						if (Thread.currentThread().isInterrupted()) 
							return;

						// The merged video goes to the cache path first and reaches the wallpaper
						// folder only after success, so a failed run leaves an earlier wallpaper
						// video in place.
						final File cacheVideoFile = getWallpaperVideoCacheFile(context, cacheIdentifierValue);
						// createVideo only starts the segment threads and returns; the completion
						// callback below runs later, on the segment thread whose success completes
						// the set, while it holds the lock on the worker list.
						if (!createVideo(context, imageFilePaths, cacheVideoFile, width, height, Integer.valueOf(fpsValue), threadCountValue, 
								new ProgressCallback()
								{
									public void onNotify(float progress) 
									{
										onProgress(progress);
									}

								}, 
								new CompletedCallback()
								{
									public void onNotify(boolean succeeded, String errorMsg) 
									{
										if (succeeded) 
										{
											File videoFile = getWallpaperVideoFile(context);
											boolean result = false;
											try
											{
												// With caching on, the cache video must survive, so
												// it is copied; an existing wallpaper video is first
												// renamed aside, then deleted after a good copy or
												// renamed back after a failed one.
												if (useCacheValue) 
												{
													File backupVideoFile = null;
													try
													{
														if (videoFile.exists()) 
														{
															backupVideoFile = new File(videoFolder, kVideoWallpaperFileName + "backup");
															videoFile.renameTo(backupVideoFile);
														}
													} 
													catch (Throwable throwable) 
													{
														if (mDebug) 
															Utile.LogError(TAG, "createLiveWallpaper, backup video file Throwable: " + throwable.toString());
													}

													result = Utile.CopyFile(cacheVideoFile, videoFile);
													if (result)
													{
														if (backupVideoFile != null) 
															Utile.DeleteFile(backupVideoFile);
													}
													else 
													{
														if (backupVideoFile != null) 
														{
															try 
															{
																backupVideoFile.renameTo(videoFile);
															} 
															catch (Throwable throwable) 
															{
																if (mDebug) 
																{
																	Utile.LogError(TAG, "createLiveWallpaper, restore backup video file Throwable: " + throwable.toString());
																}
															}
														}
													}
												}
												else 
												{
														// Without caching the cache video is moved, so it no
														// longer exists afterwards.
														result = cacheVideoFile.renameTo(videoFile);
												}
											}
											catch (Throwable throwable)
											{
												if (mDebug) 
													Utile.LogError(TAG, "createLiveWallpaper, copy video file Throwable: " + throwable.toString());
											}

											if (result) 
											{
												String videoImagesCacheFolderPath = null;
												if (useCacheValue) 
													videoImagesCacheFolderPath = getWallpaperCacheFolderPath(context, cacheIdentifierValue);

												// Snapshots lose the zero padding, e.g. img1.png to
												// img5.png, and go to the wallpaper folder and, with
												// caching on, to the cache folder too.
												for (int i = 0; i < copyFiles.size(); i++)
												{
													String fileName = fileNamePrefixStr + (i + 1) + "." + fileTypeStr;

													if (useCacheValue) 
														Utile.CopyFile(copyFiles.get(i), new File(videoImagesCacheFolderPath, fileName));

													Utile.CopyFile(copyFiles.get(i), new File(videoFolder, fileName));
												}

												onCompleted(true, "");
											}
											else
											{
												onCompleted(false, "can not copy video");
											}

											// The segment threads hold subList views of
											// imageFilePaths, so it is cleared only here, after
											// all of them have finished and the merge is done.
											copyFiles.clear();
											imageFilePaths.clear();
										}
										else 
										{
											onCompleted(false, errorMsg);
										}

										System.gc();
									}
								}
							)
						) 
						{
							// createVideo returns false when no frame file was found or when
							// starting the segment threads threw.
							onCompleted(false, "can not create video from images");
							System.gc();
						}
					}
					catch (Throwable throwable)
					{
						if (mDebug) 
							Utile.LogError(TAG, "createLiveWallpaper, read files Throwable: " + throwable.toString());    
                
						onCompleted(false, throwable.toString());
						System.gc();
					}
				}
			});
			mWorkingThread.setName(TAG + "-createLiveWallpaper-" + mWorkingCount++);
			mWorkingThread.start();
		} 
		catch (Throwable throwable) 
		{
			if (mDebug) 
				Utile.LogError(TAG, "createLiveWallpaper, Throwable: " + throwable.toString());
      
			onCompleted(false, throwable.toString());
		}
	}

	/**
	 * Splits imageFilePathList into threadCount consecutive slices, starts one VideoGenerateThread
	 * per slice and returns true once all are started; the outcome of encoding and merging arrives
	 * later through completedCallback.
	 */
	private boolean createVideo(final Context context, List<String> imageFilePathList, final File videoOutputFile, final int width, int height, int fps, int threadCount, final ProgressCallback progressCallback, final CompletedCallback completedCallback)
	{
		if (imageFilePathList == null || imageFilePathList.isEmpty()) 
			return false;

		if (threadCount < 0) 
			threadCount = 1;

		if (mDebug) 
			Utile.LogDebug(TAG, "createVideo, imagesCount: " + imageFilePathList.size() + ", videoOutputFile: " + videoOutputFile.getAbsolutePath() + ", width: " + width + ", height: " + height + ", fps: " + fps + ", threadCount: " + threadCount);

		Utile.DeleteFile(videoOutputFile);

		// Each thread weighs the same in the total, for example 0.25 with four threads, whatever
		// the size of its slice.
		final float threadProgressScale = 1.0F / threadCount;

		// encoding covers the progress range from 25% to 90%
		mVideoGenerateThreadCreatedCallback = new VideoGenerateThread.CreatedCallback()
		{
			public void onProgressNotify(int threadId, float progress) 
			{
				synchronized (mVideoGenerateThreads) 
				{
					float totalProgress = 0.0F;
					for (int idx = 0; idx < mVideoGenerateThreads.size(); idx++) 
					{
						VideoGenerateThread thread = mVideoGenerateThreads.get(idx);
						totalProgress += thread.getProgress() * threadProgressScale;
					}
					
					// Maps the summed encoding progress into 0.25 to 0.9: four threads at 0.5,
					// 0.5, 0 and 0 sum to 0.25, reported as 0.25 * 0.65 + 0.25 = 0.4125.
					totalProgress = totalProgress * 0.65F + 0.25F;

					if (mDebug) 
						Utile.LogDebug(TAG, "createVideo, VideoGenerateThread, onProgressNotify, threadId: " + threadId + ", progress: " + progress + ", totalProgress: " + totalProgress);
          
					if (progressCallback != null) 
						progressCallback.onNotify(totalProgress);
				}
			}
			
			public void onCompletedNotify(int threadId, boolean succeeded, String errorMsg) 
			{
				synchronized (mVideoGenerateThreads) 
				{
					if (succeeded) 
					{
						// Sets the finished thread's progress to exactly 1.0, because its
						// per-frame progress stays below 1.0. This also sends one more progress
						// notification through this same object, which works because Java monitors
						// are reentrant.
						mVideoGenerateThreads.get(threadId - 1).onProgress(1.0F);
						float totalProgress = 0.0F;
						int finishedCount = 0;
						for (int i = 0; i < mVideoGenerateThreads.size(); i++) 
						{
							VideoGenerateThread thread = mVideoGenerateThreads.get(i);
							totalProgress += thread.getProgress() * threadProgressScale;
							if (thread.getProgress() >= 1.0F) 
								finishedCount++;
						}

						totalProgress = totalProgress * 0.65F + 0.25F;

						if (mDebug) 
							Utile.LogDebug(TAG, "createVideo, VideoGenerateThread, onCompletedNotify, threadId: " + threadId + ", succeeded: " + succeeded + ", errorMsg: " + errorMsg + ", totalProgress: " + totalProgress);

						// all threads have finished once each has reported 1.0
						if (finishedCount == mVideoGenerateThreads.size()) 
						{
							// Segment paths are collected in list order, which is threadId order
							// and so frame order, so the merged video plays the slices in
							// sequence.
							ArrayList<String> videoInputFilePaths = new ArrayList<String>();
							for (int i = 0; i < mVideoGenerateThreads.size(); i++) 
							{
								VideoGenerateThread thread = mVideoGenerateThreads.get(i);
								videoInputFilePaths.add(thread.getVideoOutputFilePath());
							}

							boolean succeed = MP4ParserUtil.merge(videoOutputFile.getAbsolutePath(), videoInputFilePaths);
							if (succeed)
							{
								if (progressCallback != null) 
									progressCallback.onNotify(1.0F);
							}
							else
							{
								errorMsg = "Can not merge " + mVideoGenerateThreads.size() + " videos into " + videoOutputFile.getAbsolutePath();
							}

							// Segment files are kept only in debug mode.
							if (!mDebug)
							{
								for (int i = 0 ; i < videoInputFilePaths.size(); i++)
								{
									Utile.DeleteFile(new File(videoInputFilePaths.get(i)));
								}
							}

							if (completedCallback != null) 
								completedCallback.onNotify(succeed, errorMsg);
						}
					}
					else 
					{
						// A failing segment is reported at once. The other segments keep encoding,
						// but no merge follows, because the failed thread never reaches 1.0, and
						// onCompleted clears the caller's callback after this first result.
						if (completedCallback != null) 
							completedCallback.onNotify(false, errorMsg);
					}
				}
			}
		};
		try
		{
			// Slices are equal except the last, which takes the remainder: 103 frames on 4 threads
			// give 25 per slice, covering 0-24, 25-49, 50-74 and 75-102 (28 frames). With fewer
			// frames than threads the slice size is 0, and every slice but the last is empty.
			int imagesCountPerVideo = imageFilePathList.size() / threadCount;
			for (int idx = 0; idx < threadCount; idx++) 
			{
				int threadId = idx + 1;
				int fromIndex = imagesCountPerVideo * idx;
				int toIndex = -1;
				if (idx < threadCount - 1)
					toIndex = fromIndex + imagesCountPerVideo - 1;
				else
					toIndex = imageFilePathList.size() - 1;
			
				// toIndex is inclusive
				List<String> imagePaths = imageFilePathList.subList(fromIndex, toIndex + 1);
				// Inserts the thread id before .mp4, so MobileLegendsVideoWallpaperCache.mp4
				// becomes MobileLegendsVideoWallpaperCache2.mp4 for thread 2; String.replace
				// changes every .mp4 in the path.
				String videoOutputFilePath = videoOutputFile.getAbsolutePath().replace(".mp4", "" + threadId + ".mp4");
				if (mDebug) 
					Utile.LogDebug(TAG, "createVideo, create VideoGenerateThread, theadId: " + threadId + ", fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", count: " + imagePaths.size() + "/" + imageFilePathList.size() + ", videoOutputFile: " + videoOutputFilePath);

				// imagePaths is a view backed by imageFilePathList, so that list must not change
				// size while this thread runs.
				VideoGenerateThread thread = new VideoGenerateThread(context, threadId, imagePaths, videoOutputFilePath, width, height, fps, mVideoGenerateThreadCreatedCallback);
				thread.setDebug(mDebug);
				// Threads are added in id order, so the thread with id n sits at index n - 1,
				// which onCompletedNotify relies on.
				mVideoGenerateThreads.add(thread);
				thread.start();
			}
		} 
		catch (Throwable throwable) 
		{
			if (mDebug) 
				Utile.LogError(TAG, "createVideo, create VideoGenerateThread Throwable: " + throwable.toString());

			return false;
		}

		return true;
	}

	/**
	 * Does nothing once onCompleted or cancel has cleared the callback, which drops progress that
	 * arrives after the end.
	 */
	private void onProgress(float progress)
	{
		if (mProgressCallback != null) 
			mProgressCallback.onNotify(progress);
	}

	/**
	 * Only the first completion of a run reaches the caller: the completed callback is cleared
	 * after use, and progress stops as well.
	 */
	private void onCompleted(boolean succeeded, String errorMsg)
	{
		mProgressCallback = null;

		if (mCompletedCallback != null) 
		{
			mCompletedCallback.onNotify(succeeded, errorMsg);
			mCompletedCallback = null;
		}
	}

	/**
	 * Encodes one slice of frames into its own MP4 file on a private thread, reporting per-frame
	 * progress and its completion through CreatedCallback, tagged with its id.
	 */
	static final class VideoGenerateThread
	{
		private static final String TAG = "Wallpaper-VideoGenerateThread";
		boolean mDebug = false;

		Context mContext = null;

		int mId = 0;

		List<String> mImageFilePaths = null;

		String mVideoOutputFilePath = null;

		int mWidth = 0;
		int mHeight = 0;
		int mFPS = 30;

		private Thread mWorkingThread = null;

		/**
		 * Guards mProgress, which this thread writes and the shared callback reads for every
		 * thread while summing progress.
		 */
		private final ReentrantReadWriteLock mProgressLock = new ReentrantReadWriteLock();
		private float mProgress = 0.0F;

		private CreatedCallback mCreatedCallback = null;

		public VideoGenerateThread(Context context, int id, List<String> imageFilePaths, String videoOutputFilePath, int width, int height, int fps, CreatedCallback createdCallback)
		{
			mContext = context;

			mId = id;

			mImageFilePaths = imageFilePaths;
			mVideoOutputFilePath = videoOutputFilePath;

			mWidth = width;
			mHeight = height;
			mFPS = fps;

			mCreatedCallback = createdCallback;
		}

		public void setDebug(boolean debug)
		{
			mDebug = debug;
		}

		public String getVideoOutputFilePath()
		{
			return mVideoOutputFilePath;
		}

		public float getProgress()
		{
			mProgressLock.readLock().lock();
			float result = mProgress;
			mProgressLock.readLock().unlock();
			return result;
		}

		/**
		 * Drops the callback first so this segment reports nothing more, then interrupts and polls
		 * every 100 ms until the thread ends. The encoding loop doesn't check the interrupt flag
		 * itself, so the wait can last until the slice is done or a call inside reacts to the
		 * interrupt.
		 */
		public void cancel()
		{
			mCreatedCallback = null;
			if (mWorkingThread != null) 
			{
				while (mWorkingThread.isAlive()) 
				{
					if (mDebug) 
						Utile.LogDebug(TAG, "id: " + mId + ", cancel, waiting for working thread to finish, sleep...");
          
					if (!mWorkingThread.isInterrupted()) 
					{
						try 
						{
							mWorkingThread.interrupt();
						} 
						catch (Throwable throwable) 
						{
							if (mDebug) 
								Utile.LogError(TAG, "id: " + mId + ", cancel, interrupt Throwable: " + throwable.toString());
						}
					}
				
					try 
					{
						Thread.sleep(100);
					} 
					catch (InterruptedException ex) 
					{
						if (mDebug) 
							Utile.LogError(TAG, "id: " + mId + ", cancel, sleep Throwable: " + ex.toString());
					}
				}
			
				mWorkingThread = null;
			}
		}

		/**
		 * The thread decodes, reshapes and encodes each frame in order, finishes the encoder, then
		 * calls onCompleted with the outcome.
		 */
		public void start()
		{
			try
			{
				mWorkingThread = new Thread(new Runnable() 
				{
					public void run()
					{
						boolean result = false;
						String errorMsg = "Unkhown Error";
						File mp4OutputFile = null;
						SequenceEncoder sequenceEncoder = null;

						try
						{
							mp4OutputFile = new File(mVideoOutputFilePath);
							// A leftover segment from an earlier run is removed before encoding.
							Utile.DeleteFile(mp4OutputFile);

							long startTs = 0L;
							if (mDebug) 
								startTs = System.currentTimeMillis();
	
							sequenceEncoder = new SequenceEncoder(mp4OutputFile, mFPS);
							int imagesCount = mImageFilePaths.size();

							for (int idx = 0; idx < imagesCount; idx++) 
							{
								String imageFilePath = mImageFilePaths.get(idx);
								if (imageFilePath != null && !imageFilePath.isEmpty())
								{
									try 
									{
										long ts0 = 0L;
										long ts1 = 0L;
										long decodeBitmapTime = 0L;
										long encodeImageTime = 0L;
										if (mDebug) 
											ts0 = System.currentTimeMillis();

										Bitmap srcBitmap = BitmapUtil.decodeSampledBitmapFromFile(imageFilePath, mWidth, mHeight);

										Bitmap outputBitmap = resizeBitmap(mContext, srcBitmap);
										// A frame that decodes to null is skipped: getWidth in
										// resizeBitmap throws, its catch returns the null source,
										// and nothing is encoded, though progress still advances.
										if (outputBitmap != null) 
										{
											if (mDebug) 
											{
												ts1 = System.currentTimeMillis();
												decodeBitmapTime = ts1 - ts0;
												ts0 = ts1;
											}

											sequenceEncoder.encodeImage(outputBitmap);
										
											if (mDebug) 
											{
												ts1 = System.currentTimeMillis();
												encodeImageTime = ts1 - ts0;
												Utile.LogDebug(TAG, "id: " + mId + ", run, frame: " + (idx + 1) + "/" + imagesCount + ", decode bitmap time: " + decodeBitmapTime + " ms, encode image time: " + encodeImageTime + " ms");    
											}

											// Requests garbage collection on frames 1, 6, 11 and
											// so on.
											if (idx % 5 == 0) 
												System.gc();
										}
									}
									catch (Throwable throwable) 
									{
										if (mDebug) 
											Utile.LogError(TAG, "id: " + mId + ", run, decode bitmap or encode image Throwable: " + throwable.toString());
                        
										// Any frame failure ends the whole slice: the encoder is
										// finished and the partial file deleted, and setting
										// sequenceEncoder to null is what marks the slice as
										// failed below.
										sequenceEncoder.finish();

										Utile.DeleteFile(mp4OutputFile);
										sequenceEncoder = null;
										errorMsg = throwable.toString();
										break;
									}

									// 1.0 is left for the finished segment, set under the list's lock on completion
									float progress = (idx + 1) * 1.0F / (imagesCount + 1.0F);
									onProgress(progress);
								}
							}
					
							// the encoder is only cleared when a frame failed
							if (sequenceEncoder != null) 
							{
								sequenceEncoder.finish();
								sequenceEncoder = null;

								if (mDebug)
								{
									long encodeTime = System.currentTimeMillis() - startTs;
									Utile.LogDebug(TAG, "id: " + mId + ", run, total time: " + encodeTime / 1000L + " s");
								}

								result = true;
								errorMsg = "";
							}
						}
						catch (Throwable ex)
						{
							if (mDebug) 
								Utile.LogError(TAG, "id: " + mId + ", run, Throwable: " + ex.toString());

							Utile.DeleteFile(mp4OutputFile);
							errorMsg = ex.toString();
						}
						finally
						{
							// An encoder still set here means an exception escaped before it was
							// cleared, for instance from the finish call after the loop; finishing
							// is tried again and any error is only logged.
							if (sequenceEncoder != null) 
							{
								try 
								{
									sequenceEncoder.finish();
									sequenceEncoder = null;
								} 
								catch (Throwable throwable) 
								{
									if (mDebug) 
										Utile.LogError(TAG, "id: " + mId + ", run, sequenceEncoder finish Throwable: " + throwable.toString());
								}
							}
						}

						// Runs after the finally block, so the encoder is finished before the
						// shared callback may merge this segment.
						onCompleted(result, errorMsg);
					}
				});
				mWorkingThread.setName(TAG + "-" + mId);
				mWorkingThread.start();
			}
			catch (Throwable throwable)
			{
				if (mDebug) 
					Utile.LogError(TAG, "id: " + mId + ", start Throwable: " + throwable.toString());   

				// If the thread can't be created, the failure is reported on the calling thread,
				// inside the loop in createVideo.
				onCompleted(false, throwable.toString());
			}
		}

		/**
		 * Landscape frames become portrait. With scale = w / h, a central strip h / scale wide,
		 * rounded down to an even number, is cut at full height and scaled up by scale. For 1920
		 * by 1080, scale is about 1.778, the strip is 606 wide starting at x = 656, and the result
		 * is about 1077 by 1920. Any exception returns the source bitmap unchanged.
		 */
		final Bitmap resizeBitmap(Context context, Bitmap srcBitmap) 
		{
			Bitmap dstBitmap = srcBitmap;
			try 
			{
				float w = srcBitmap.getWidth();
				float h = srcBitmap.getHeight();
				int dstWidth = 0;
				int dstHeight = (int)h;
				int x = 0;
				int y = 0;
				Matrix matrix = new Matrix();
				if (w > h) 
				{
					float scale = w / h;
					int cropHeight = (int)(h / scale / 2.0F) * 2;
					x = (int)((w - h / scale) / 2.0F);
					y = 0;
          
					matrix.postScale(scale, scale);
					dstWidth = cropHeight;
				}
				else
				{
					// Portrait or square frames keep their height and lose at most one column on
					// the right so the width is even, e.g. 1081 becomes 1080; the identity matrix
					// leaves the scale as it is.
					dstWidth = (int)(w / 2.0F) * 2;            
					x = 0;
					y = 0;
				}
			
				dstBitmap = Bitmap.createBitmap(srcBitmap, x, y, dstWidth, dstHeight, matrix, true);
			}
			catch (Throwable throwable) 
			{
				if (mDebug) 
					Utile.LogError(TAG, "id: " + mId + ", resizeBitmap, Throwable: " + throwable.toString());
			}
		
			return dstBitmap;
		}

		/**
		 * Stores progress under the write lock and releases it before notifying, since the shared
		 * callback then reads the progress of every thread.
		 */
		final void onProgress(float progress) 
		{
			mProgressLock.writeLock().lock();
			mProgress = progress;
			mProgressLock.writeLock().unlock();

			if (mCreatedCallback != null) 
				mCreatedCallback.onProgressNotify(mId, mProgress);
		}

		/**
		 * Notifies at most once: the callback is cleared right after use, but it stays set during
		 * the call, so onCompletedNotify can still send a progress notification through this
		 * thread.
		 */
		final void onCompleted(boolean succeeded, String errorMsg) 
		{
			if (mCreatedCallback != null) 
			{
				mCreatedCallback.onCompletedNotify(mId, succeeded, errorMsg);
				mCreatedCallback = null;
			}
		}

		/**
		 * Implemented in createVideo; the int argument is the thread id, starting at 1.
		 */
		public static abstract interface CreatedCallback
		{
			public abstract void onProgressNotify(int paramInt, float paramFloat);

			public abstract void onCompletedNotify(int paramInt, boolean paramBoolean, String paramString);
		}
	}

	/**
	 * Receives overall progress from 0 to 1, on worker threads rather than the caller's thread.
	 */
	public static abstract interface ProgressCallback
	{
		public abstract void onNotify(float paramFloat);
	}

	/**
	 * Receives success and an error message, empty on success; invoked through onCompleted, which
	 * clears it after the first call.
	 */
	public static abstract interface CompletedCallback
	{
		public abstract void onNotify(boolean paramBoolean, String paramString);
	}
}
