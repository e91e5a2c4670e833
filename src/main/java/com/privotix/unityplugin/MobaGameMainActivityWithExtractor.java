/*
 * Decides at startup whether the bundled Resources.dat archive must be unpacked, and shows a
 * splash and a progress bar while Z7Extractor does the unpacking. onCreate prepares the persistent
 * folders and checks the `_extractor_` marker against the library and metadata files. It then
 * either copies UnityData to UnityData_NEW and loads the dex, or starts Z7Extractor with an
 * ExtractProgressHandler. During extraction the splash fades in and out, then a Handler-driven
 * runnable moves a ClipDrawable toward the percentage that SetExtractorProgress reports.
 * SetExtractorFinished writes the marker and sets the target to 100, so the ticker can call
 * CheckNextLoadStep. Flags inherited from the base activity, such as mNeedWaitSplashFinished,
 * mNeedWaitExtrat and mNeedWaitPercentFinished, control when the next load step may run.
 */
package com.privotix.unityplugin;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltara.sdk.DeviceInformation;
import com.weltara.sdk.SDKReportClient;
import com.weltara.sdk.Utile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Registers itself as the listener of both splash animations, so onAnimationEnd can chain fade-in
 * to fade-out and then decide what comes next.
 */
public class MobaGameMainActivityWithExtractor extends MobaGameMainActivity implements Animation.AnimationListener{ 
    /**
     * Tag passed to SDKReportClient.Init in onCreate.
     */
    private static String mUnityLogTAG="JavaClass2";

	/**
	 * Asset name probed with FileUtile.IsFileExist and handed to Z7Extractor.StartExtract. It is a
	 * public static, so it can be changed before onCreate reads it.
	 */
	public static String Z7RESOURCE_NAME ="Resources.dat"; 
	/**
	 * While true, dispatchKeyEvent consumes every back-key event.
	 */
	public static boolean mDisableBackButton = true;
	
	private Animation mAnimationFadeIn = null; 
	private Animation mAnimationFadeOut = null; 
	private View mViewSlpash = null;

	private int mImageIndex = 0;
	
	/**
	 * Android ClipDrawable levels run from 0 to 10000, and mCurrentProgress uses the same scale,
	 * so 10000 means a full bar.
	 */
	private ClipDrawable mProgressBar = null;
	private int mCurrentProgress = 0;
	private TextView mProgressBarLabel = null;
	/**
	 * Set by SetExtractorProgress and capped there at 99. Only SetExtractorFinished sets it to
	 * 100.
	 */
	private int mTargetPercent = 0;
	private boolean mIsPercentChecked = false;
	/**
	 * True from the start of extraction until the progress screen has been shown. ShowSplashScreen
	 * and onAnimationEnd read it to choose between the progress screen and the next load step.
	 */
	private boolean mNeedExtratDataAndShowLoadingAnimation = false;
	private boolean mIsExtracting = false;
	/**
	 * Set once the delete thread has started and cleared by that thread when it ends, so
	 * TryToDeleteUnity4 does not start a second worker.
	 */
	private boolean mIsCleaningUnity4 = false;

    /**
     * Path of the marker file whose presence means extraction already finished. It stays empty
     * until onCreate or CheckNeedReExtratResource assigns it.
     */
    private String mExtratorPath = "";
    protected int mCurrentUnZipCnt=0;
    protected int mAllNeedUnzipCnt=0;
	private Handler mHandler;
	/**
	 * Ticks every 100 ms on the Handler created in ShowLoadAnimation. Each tick adds 25 to the
	 * level, plus 100 more while the shown percent is at or below the target. Example: level 2000
	 * and target 40 give 2025, which shows 20%, and 20 ≤ 40 adds 100 to reach 2125. So the bar
	 * gains 1.25% per tick while behind the target and 0.25% per tick while ahead of it. Once the
	 * target is 100, a tick adds 25+100+100+500 = 725.
	 */
	private Runnable mRunnable = new Runnable() {
      @Override
      public void run() {
    	  // After the no-space error is shown the runnable returns without reposting, so the
    	  // ticker stops.
    	  if(m_bIsNoSpaceErrorShown)
    		  return;
    	  
          mImageIndex++;
          mCurrentProgress += 25;
          
          if(mImageIndex==6) {
              mImageIndex = 0;
          }
          mProgressBar.setLevel(mCurrentProgress);
          // Converts the 0–10000 level to a 0–1 rate. The level can overshoot 10000, so the rate
          // is clamped before it sets the percent and the label position.
          float fRate = mCurrentProgress*1.0f/10000;
          if(fRate >= 1.0f)
        	  fRate = 1.0f;
          int iPercent = (int)(100.0f*fRate);
		  if(iPercent <= mTargetPercent) {
			  mCurrentProgress += 100;
			  if(mTargetPercent == 100) {
				  mCurrentProgress += 100; 
			  }
		  }
          mProgressBarLabel.setText(iPercent +"%");
          // mScreenWidth is in dp, so multiplying by mDensity converts back to pixels, and
          // subtracting 25 dp centres the label. Example: 1080 px at density 3 gives mScreenWidth
          // 360; a rate of 0.5 gives 540 − 75 = 465 px. The result is clamped to 0..(1080 − 150).
          int iLabelPosition = (int)(mScreenWidth*fRate*mDensity) - (int)(mDensity*25);
          if(iLabelPosition<=0)
              iLabelPosition = 0;
          if(iLabelPosition >= mWidthPixels-(int)(mDensity*50))
        	  iLabelPosition = (int)(mWidthPixels-(int)(mDensity*50));
          setMargins(mProgressBarLabel, iLabelPosition, 0, 0, 0);
		  
          if(Utile.isDebug()) {
    		  Utile.LogDebug("MobaGameMainActivity", "mCurrentProgress = " + mCurrentProgress + "  mIsPercentChecked= " + mIsPercentChecked + "  mTargetPercent = " + mTargetPercent);
          }
          
		  if(mTargetPercent >= 100) {
			  mCurrentProgress += 500;
		  }

          // Reposts until all of these hold together: level at least 10000, a target of at least
          // 100, a pending percent wait, and no earlier handoff. The first tick that meets all of
          // them marks the handoff done and calls CheckNextLoadStep.
          if(mCurrentProgress<10000 || mIsPercentChecked || mTargetPercent<100 || !mNeedWaitPercentFinished) {
        	  mHandler.postDelayed(mRunnable, 100);
          }
          else {
        	  mIsPercentChecked = true;
        	  mNeedWaitPercentFinished = false;
        	  runOnUiThread(new Runnable() {
                  public void run() {
                	  CheckNextLoadStep();
                  }
              });
          }
      }
    };    
    /**
     * Screen metrics filled by InitScreenWidth before the progress screen uses them. mScreenWidth
     * is the width in dp.
     */
    protected int mWidthPixels = 0;
    protected int mHeightPixels = 0;
    protected float mDensity = 0.0f;
    protected int mScreenWidth = 0;
    
    /**
     * Promotes `_path.new` over `_path` when the `.new` file exists. The old file is first renamed
     * to `.tem` and deleted, and is deleted in place if that rename fails; then `.new` is renamed
     * to `_path`. Example: liblogic.bytes.new replaces liblogic.bytes. Errors are reported through
     * SDKReportClient and never thrown.
     */
    protected void RenameFile(String _path) {
    	String sNewPath = _path+".new";
    	File mOldFile = new File(_path);
    	File mNewFile = new File(sNewPath);
    	if(mNewFile.exists()) {
    		try {
        		if(mOldFile.exists()) {
            		String sTempPath = _path+".tem";
            		File mTempFile = new File(sTempPath);
        			if(mOldFile.renameTo(mTempFile)) {
        				mTempFile.delete();
        			}
                    else {
                    	mOldFile.delete();
                    }
        		}
        		else {
        			if(Utile.isDebug()) {
        				Utile.LogDebug("MobaGameMainActivity", "don't have " + _path);
        			}
        		}
    		}
    		catch (Throwable e) {
    			if(Utile.isDebug()) {
    				Utile.LogDebug("MobaGameMainActivity", "rename failed:" + e.toString());
    			}
                SDKReportClient.SendError("RenameFile 1:" + e.toString());
    		}
    		
    		// Runs in its own try, so the `.new` file is still moved even if removing the old file
    		// threw.
    		try {
    			mNewFile.renameTo(mOldFile);
			}
    		catch (Throwable e) {
    			if(Utile.isDebug()) {
    				Utile.LogDebug("MobaGameMainActivity", "rename failed2 :" + e.toString());
    			}
                SDKReportClient.SendError("RenameFile 2:" + e.toString());
    		}
    	}
    	else {
			if(Utile.isDebug()) {
				Utile.LogDebug("MobaGameMainActivity", "don't have " + sNewPath);
			}
    	}
    }
    
	/**
	 * Starts a background deletion only when a "dragon" folder exists under the persistent data
	 * path or under the app's files directory. Each existence probe swallows its own errors and
	 * counts as "absent".
	 */
	protected void TryToDeleteUnity4() {
		if(mIsCleaningUnity4)
			return;
		
		boolean bHaveFolder = false;		
		try {
    		String sPath = DeviceEnvironment.GetPersistentDataPath() + "/dragon";
			File mFolder = new File(sPath);
			if(mFolder.exists())
				bHaveFolder = true;
		}
		catch (Throwable e) {
		}
		
		if(!bHaveFolder) {
			try {
	    		String sPath = ActivityInstanceManager.GetCurrentActivity().getFilesDir().getAbsolutePath() + "/dragon";
				File mFolder = new File(sPath);
				if(mFolder.exists())
					bHaveFolder = true;
			}
			catch (Throwable e) {
			}
		}
		
		if(!bHaveFolder)
			return;

		try {
			Thread mDeleteUnity4FolderThread = new Thread(new Runnable() {
				public void run() {
					try {
						// Lowers the worker's scheduling priority so the recursive deletion
						// competes less with startup work. A failure here is ignored.
						android.os.Process.setThreadPriority(10);
					}
					catch (Throwable e) {
						
					}
					
					try {
						Thread.sleep(500);
					}
					catch (Throwable e) {
						
					}
					
					// Each folder gets its own try block, so a failure on the first still lets the
					// second be deleted. Both paths are attempted whichever one was found.
					try {
						long lBeginTime = System.currentTimeMillis();
			    		String sPath = DeviceEnvironment.GetPersistentDataPath() + "/dragon";
						File mFolder = new File(sPath);
				    	try {
					    	DirectoryUtil.DeleteDirectory(mFolder);
						}
				    	catch (Throwable e) {
				    		Log.d("MobaGameMainActivity", "TryToDeleteUnity4, DeleteDirectory: " + sPath + " Throwable: " + e.toString());
						}

						Log.d("MobaGameMainActivity", "TryToDeleteUnity4, elapsed time: " + (System.currentTimeMillis() - lBeginTime) + " milliseconds, folder: " + sPath);
					}
					catch (Throwable e) {
						e.printStackTrace();
					}
					
					try {
						long lBeginTime = System.currentTimeMillis();
			    		String sPath2 = ActivityInstanceManager.GetCurrentActivity().getFilesDir().getAbsolutePath() + "/dragon";
						File mFolder2 = new File(sPath2);
				    	try {
					    	DirectoryUtil.DeleteDirectory(mFolder2);
						}
				    	catch (Throwable e) {
				    		Log.d("MobaGameMainActivity", "TryToDeleteUnity4, DeleteDirectory: " + sPath2 + " Throwable2: " + e.toString());
						}
	
						Log.d("MobaGameMainActivity", "TryToDeleteUnity4, elapsed time: " + (System.currentTimeMillis() - lBeginTime) + " milliseconds, folder2: " + sPath2);
					}
					catch (Throwable e) {
						e.printStackTrace();
					}
					
					mIsCleaningUnity4 = false;
				}
			});
			
			mDeleteUnity4FolderThread.start();
			mIsCleaningUnity4 = true;
		}
		catch (Throwable e) {
			if(Utile.isDebug()) {
				Utile.LogError("MobaGameMainActivity", "TryToDeleteUnity4, Throwable: " + e.toString());
			}
		}
	}
	
	/**
	 * Removes the `_extractor_` marker by renaming it to `_extractor__temp` and deleting that, and
	 * falls back to a direct delete. Any error is only logged.
	 */
	protected void __DeleteExtractorFile__() {
		try {
			File extraFlag = new File(mExtratorPath);
			if(extraFlag.exists()) {
				if(Utile.isDebug()) {
					Utile.LogDebug("MobaGameMainActivity", "Delete _extractor_ by realversion");
				}
                SDKReportClient.SendError("Delete Extractor Flag");
				
				File fileTemp = new File(mExtratorPath + "_temp");
				if (extraFlag.renameTo(fileTemp)) {
					fileTemp.delete();
				} else {
					extraFlag.delete();
				}
			}
		}
		catch(Throwable e) {
			if(Utile.isDebug()) {
				Utile.LogError("MobaGameMainActivity", "__DeleteExtractorFile__, Throwable: " + e.toString());
			}
		}
	}
	
	/**
	 * Returns false for a missing file and for any exception, because the finally block always
	 * returns the current bExist.
	 */
	private boolean IsFileExist(String sFile) {
		File mFile = new File(sFile);
		boolean bExist = false;
		try {
			bExist = mFile.exists();
			return bExist;
		}
		catch(Throwable e) {
			e.printStackTrace();
			return bExist;
		}
		finally {
			return bExist;
		}
	}
	
	/**
	 * Clears the extraction marker when both library files are missing or when global-metadata.dat
	 * is missing. A later check then finds no marker and unpacks Resources.dat again.
	 */
	protected void CheckIsFileDeleteed() {
		String file_path = DeviceEnvironment.GetPersistentAssetsDataPath();
		
		String so_file = file_path+"comlibs/armeabi-v7a/liblogic.bytes";
		String so_file_64 = file_path+"comlibs/arm64-v8a/liblogic.bytes";
		if (!IsFileExist(so_file) && !IsFileExist(so_file_64)) {
			__DeleteExtractorFile__();
			return;
		}
		
		String dat_file = file_path+"UnityData/Managed/Metadata/global-metadata.dat";
		if (!IsFileExist(dat_file)) {
			__DeleteExtractorFile__();
			return;
		}
	}
	
	/**
	 * Three stages in this order. If realversion.xml is missing while the marker exists, the
	 * marker is deleted and nothing else runs. Otherwise pending `.new` files are promoted with
	 * RenameFile. Then the marker is deleted if the library matching the reported architecture is
	 * absent. It reads mExtratorPath, so that path must already be assigned.
	 */
	protected void CheckNeedDeleteExtractorFlag() {
    	try {
	    	String file_path = DeviceEnvironment.GetPersistentAssetsDataPath();
	    	File mTmpOldExt = new File(mExtratorPath);
	    	
	    	String file_real_version_path = file_path+"version/android/realversion.xml";
	    	File file_real_version = new File(file_real_version_path);
	    	
	    	if(!file_real_version.exists() && mTmpOldExt.exists()) {
                SDKReportClient.SendError("Delete Extractor Flag");
	    		if(Utile.isDebug()) {
	    			Utile.LogDebug("MobaGameMainActivity", "Delete _extractor_ by realversion");
	    		}
	    		File fileTemp = new File(mExtratorPath + "_temp");
	    		if (mTmpOldExt.renameTo(fileTemp)) {
	    			fileTemp.delete();
	    		} else {
	    			mTmpOldExt.delete();
	    		}
	    		
	    		return;
	    	}
	    	
	    	String so_file = file_path+"comlibs/armeabi-v7a/liblogic.bytes";
	    	String so_file_64 = file_path+"comlibs/arm64-v8a/liblogic.bytes";
	    	String dat_file = file_path+"UnityData/Managed/Metadata/global-metadata.dat";
	    	
	    	RenameFile(so_file);
	    	RenameFile(so_file_64);
	    	RenameFile(dat_file);
	    	
	    	File mOldExt = new File(mExtratorPath);
	    	boolean bDeleteFlag = false;
	    	int iCPUArchitecture = 0;
	    	
	    	try {
    			// If the native call throws, iCPUArchitecture stays 0 and neither architecture
    			// branch below applies.
    			iCPUArchitecture = DeviceEnvironment.NativeGetCPUArchitecture();
    		}
	    	catch (Throwable e) {
				if(Utile.isDebug()) {  
					Utile.LogDebug("MobaGameMainActivity", e.toString());
				}
    		}
	    	
	    	// A result of 2 requires the armeabi-v7a library and a result of 3 requires the
	    	// arm64-v8a one. A missing file for that value marks the marker for deletion.
	    	if(iCPUArchitecture==2 && mOldExt.exists()) {
	    		File fChk = new File(so_file);
	    		if(!fChk.exists()) {
					if(Utile.isDebug()) {
						Utile.LogDebug("MobaGameMainActivity", "Can't find " + so_file);
					}
                    SDKReportClient.SendError("32 Bit Replace 64 bit");
                    
                    bDeleteFlag = true;
	    		}
	    	}
	    	else if(iCPUArchitecture==3 && mOldExt.exists()) {
	    		File fChk = new File(so_file_64);
	    		if(!fChk.exists()) {
					if(Utile.isDebug()) {
						Utile.LogDebug("MobaGameMainActivity", "Can't find " + so_file_64);
					}
                    SDKReportClient.SendError("64 Bit Replace 32 bit");
                    
                    bDeleteFlag = true;
	    		}
	    	}
	    	
	    	if(bDeleteFlag && mOldExt.exists()) {
	    		if(Utile.isDebug()) {
	    			Utile.LogDebug("MobaGameMainActivity", "Delete _extractor_");
	    		}
	    		File fileTemp = new File(mExtratorPath + "_temp");
	    		if (mOldExt.renameTo(fileTemp)) {
	    			fileTemp.delete();
	    		} else {
	    			mOldExt.delete();
	    		}
	    	}
    	}
    	catch (Throwable e) {
			if(Utile.isDebug()) {  
				Utile.LogDebug("MobaGameMainActivity", e.toString());
			}
            SDKReportClient.SendError("Exception 1:" + e.toString());
    	}
	}
	/**
	 * Ensures the persistent data path, dragon2017 and dragon2017/assets exist. mkdirs also
	 * creates missing parents, and errors are only reported.
	 */
	private void CreateAssetsFolders() {
		try {
			File mFolder = new File(DeviceEnvironment.GetPersistentDataPath());
			if(!mFolder.exists())
				mFolder.mkdirs();
			
			File mFolder2 = new File(DeviceEnvironment.GetPersistentDataPath() + "/dragon2017");
			if(!mFolder2.exists())
				mFolder2.mkdirs();
			
			File mFolder3 = new File(DeviceEnvironment.GetPersistentDataPath() + "/dragon2017/assets");
			if(!mFolder3.exists())
				mFolder3.mkdirs();
		}
		catch (Throwable e) {
            SDKReportClient.SendError("Exception 2 : " + e.toString());
		}
	}

    @Override
	protected boolean CheckNeedReExtratResource() {
		if(Utile.isDebug()) {  
			Utile.LogDebug("MobaGameMainActivity", "CheckNeedReExtratResource start");
		}
		if(mIsExtracting) {
			if(Utile.isDebug()) {
				Utile.LogDebug("MobaGameMainActivity", "mIsExtracting is true");
			}
			return false;
		}
		
		if(mNeedWaitExtrat || mNeedExtratDataAndShowLoadingAnimation || mIsExtracting) {
			if(Utile.isDebug()) {
				Utile.LogDebug("MobaGameMainActivity", "reenter CheckNeedReExtratResource");
			}
			return true;
		}

		mNeedWaitExtrat = false;
		mNeedExtratDataAndShowLoadingAnimation = false;
		mIsExtracting = false;

		mTargetPercent = 0;
		mIsPercentChecked = false;
		
		// Sets up the environment and asset manager again before any DeviceEnvironment path or
		// FileUtile call below.
		ActivityInstanceManager.SetupEnvironment(this);
		FileUtile.SetAssetManager(getAssets());
		
		CheckNeedDeleteExtractorFlag();
		
		// Reassigned after CheckNeedDeleteExtractorFlag, which ran with the path set earlier in
		// onCreate. That check may have deleted the marker, so the marker is tested again here.
		mExtratorPath = DeviceEnvironment.GetPersistentAssetsDataPath()+"_extractor_";
		File mTmpOldExt = new File(mExtratorPath);
		try {
			if (mTmpOldExt.exists()) {
				if(Utile.isDebug()) {
					Utile.LogDebug("MobaGameMainActivity", "already have " + mExtratorPath);
				}
				return false;
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		
		if (FileUtile.IsFileExist(Z7RESOURCE_NAME)) {
			mNeedWaitSplashFinished = true;
			LoadDexFromAPK();
			mNeedWaitExtrat = true;
			
			if(Utile.isDebug()) {  
				Utile.LogDebug("MobaGameMainActivity", "Start unzip Resources.dat");
			}
            SDKReportClient.SendError("Start unzip Resources.dat");
			
			mNeedExtratDataAndShowLoadingAnimation = true;
			mIsExtracting = true;
			
			mTargetPercent = 0;
			mIsPercentChecked = false;
			mNeedWaitPercentFinished = true;
			// The splash is shown before extraction starts, so the progress flags above are in
			// place when onAnimationEnd or the no-splash path reads them.
			ShowSplashScreen();
		    // The handler is built with the calling thread's looper.
		    Z7Extractor.StartExtract(new ExtractProgressHandler(Looper.myLooper(), MobaGameMainActivityWithExtractor.this), Z7RESOURCE_NAME);
			return true;
		}
		else {
			if(Utile.isDebug()) {
				Utile.LogDebug("MobaGameMainActivity", "don't have " + Z7RESOURCE_NAME);
			}
			return false;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialises device information and the report client first, so every later step can
		// report errors. A failure opening version.xml is only printed.
		DeviceInformation.Init(getApplicationContext(), this);
        try {
    		SDKReportClient.Init(getSharedPreferences("LaunchLog",0), getResources().getAssets().open("version/android/version.xml"), mUnityLogTAG);
            SDKReportClient.SendLog("Enter Application");
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
		if(Utile.isDebug()) {  		
			Utile.LogDebug("MobaGameMainActivity", "MobaGameMainActivityWithExtractor created");
		}
	
		mNeedWaitSplashFinished = true;
		mNeedExtratDataAndShowLoadingAnimation = false;
		mIsExtracting = false;
		
		int il2cppVersion = 0;
		
		try {
			// If the il2cpp library or its version query fails, il2cppVersion stays 0 and startup
			// continues after reporting the error.
			System.loadLibrary("il2cpp");
    	   	il2cppVersion = DeviceEnvironment.NativeGetIL2CPPVersion();
		}
		catch(Throwable e) {
			if(Utile.isDebug()) {  		
				Utile.LogError("MobaGameMainActivity", "onCreate, This is MONO version");
			}
            SDKReportClient.SendError("JavaActivity LoadIL2CPP Error:" + e.toString());
		}
		
		if(Utile.isDebug()) {  		
			Utile.LogDebug("MobaGameMainActivity", "onCreate, DeviceEnvironment.NativeGetIL2CPPVersion: " + il2cppVersion);
		}

		try {
			mNeedWaitExtrat = false;
			mNeedWaitPercentFinished = false;
			ActivityInstanceManager.SetupEnvironment(this);
			FileUtile.SetAssetManager(getAssets());
			// Must be assigned before CheckNeedDeleteExtractorFlag and CheckIsFileDeleteed, which
			// both read it.
			mExtratorPath = DeviceEnvironment.GetPersistentAssetsDataPath()+"_extractor_";
			
			CreateAssetsFolders();
			
			CheckNeedDeleteExtractorFlag();
			CheckIsFileDeleteed();
			
			TryToDeleteUnity4();
			
			boolean bNotNeedExtractorData = false;
			// With no bundled archive, the IL2CPP assets and realversion.xml are copied from the
			// APK when either realversion.xml or the `_Copy_XML_` marker is missing. Extraction is
			// then skipped.
			if (!FileUtile.IsFileExist(Z7RESOURCE_NAME))
			{			
				SDKReportClient.SendError(Z7RESOURCE_NAME+ "NOT EXIST");
			    String sPathXml = DeviceEnvironment.GetPersistentAssetsDataPath();
				File mxml = new File(sPathXml+"version/android/realversion.xml");
				String CopyXmlPath = DeviceEnvironment.GetPersistentAssetsDataPath()+"_Copy_XML_";
				
		    	File mCopyExit = new File(CopyXmlPath);
		    	if(!mxml.exists() || !mCopyExit.exists()){
					if(Utile.isDebug()) {
						Log.e("MufSDK", "Don't have xml, copy");
					}
		        	if(DynamicSOLoader.CopyUnityIL2CPPAssets(this, true)) {
						if(Utile.isDebug()) {
							Log.e("MufSDK", "Copy comlibs & UnityData OK");
						}
		        		//copy realversion.xml
			            if (!Utils.CopyAsset(getAssets(), "version/android/realversion.xml", DeviceEnvironment.GetPersistentAssetsDataPath()+"version/android", "realversion.xml")) {
                            SDKReportClient.SendError("Copy realversion failed");
                            // A failed realversion.xml copy is handled as an out-of-space error.
                            ShowNoSpaceError();
			            }
			            
						// The one-byte `_Copy_XML_` marker is written only after
						// CopyUnityIL2CPPAssets succeeded, so a failed copy is retried on the next
						// launch.
						if(!mCopyExit.exists()){
                            
							File create_exit = new File(CopyXmlPath);
			            	create_exit.createNewFile();
	
				        	FileOutputStream out_exit = new FileOutputStream (create_exit, true);
				        	out_exit.write(1);
				        	out_exit.close();
			        	}  
					}
		    	} 

				bNotNeedExtractorData = true;
			}
			else {
				// With the archive present, an existing marker skips extraction. An error while
				// probing the marker also skips it.
				File mOldExt = new File(mExtratorPath);
				try {
					if (mOldExt.exists()) {
						if(Utile.isDebug()) {  		
							Utile.LogDebug("MobaGameMainActivity", "Don't need unzip Resources,cause already did!");
						}
						bNotNeedExtractorData = true;
					}
				}
				catch (Throwable e) {
					e.printStackTrace();
					bNotNeedExtractorData = true;
				}
			}
			
			// On the skip path no splash wait is needed, and UnityData is copied before the dex
			// loads. The other path loads the dex, raises every wait flag, shows the splash and
			// starts Z7Extractor.
			if(bNotNeedExtractorData) {
				mNeedWaitSplashFinished = false;
				CopyUnityDataToNew();
				LoadDexFromAPK();
			}
			else {
				mNeedWaitSplashFinished = true;
				LoadDexFromAPK();
				mNeedWaitExtrat = true;
				
				if(Utile.isDebug()) {  		
					Utile.LogDebug("MobaGameMainActivity", "Start unzip Resources.dat");
				}
	            SDKReportClient.SendError("Start unzip Resources.dat2");
				
				mNeedExtratDataAndShowLoadingAnimation = true;
				mIsExtracting = true;
				
				mTargetPercent = 0;
				mIsPercentChecked = false;
				mNeedWaitPercentFinished = true;
				ShowSplashScreen();
			    Z7Extractor.StartExtract(new ExtractProgressHandler(Looper.myLooper(), MobaGameMainActivityWithExtractor.this), Z7RESOURCE_NAME);
			}
		} catch (UnsatisfiedLinkError e) {
			if(Utile.isDebug()) {  		
				Utile.LogError("MobaGameMainActivity", "This is MONO version");
			}
            SDKReportClient.SendError("onCreate 3:" + e.toString());
			LoadDexFromAPK();
		} catch (Throwable e) {
			String sErrorInfo = e.toString();
			if(Utile.isDebug()) {  		
				Utile.LogError("MobaGameMainActivity", "Exception at Create: " + sErrorInfo);
			}
            SDKReportClient.SendError("onCreate 2:" + sErrorInfo);
			ShowErrorDialog(sErrorInfo);
		}
	}
	
	/**
	 * Copies UnityData/ into UnityData_NEW/ and leaves the source in place.
	 * Copy errors are reported and then swallowed.
	 */
	protected void CopyUnityDataToNew() {
		try {
			String sPath = DeviceEnvironment.GetPersistentAssetsDataPath();
			String sFrom = sPath + "UnityData/";
			File mFrom = new File(sFrom);
			if(mFrom.exists() && mFrom.isDirectory()) {
				long lBeginTime = System.currentTimeMillis();
				String sTo = sPath + "UnityData_NEW/";
				File mTo = new File(sTo);
				try {
					long lInsideBeginTime = System.currentTimeMillis();
					// The inner catch keeps a copy failure from skipping the elapsed-time log
					// below.
					DirectoryUtil.CopyDirectory(mFrom, mTo);
					Log.d("MobaGameMainActivity", "CopyUnityDataToNew, copy elapsed time: " + (System.currentTimeMillis() - lInsideBeginTime) + " milliseconds, FROM " + sFrom + " TO " + sTo);
				}
				catch (Throwable e) {
                    SDKReportClient.SendError("CopyUnityDataToNew, CopyDirectory, Throwable:" + e.toString());
					if(Utile.isDebug()) {
						Utile.LogError("MobaGameMainActivity", "CopyUnityDataToNew, CopyDirectory, Throwable: " + e.toString());
					}
				}
				Log.d("MobaGameMainActivity", "CopyUnityDataToNew, elapsed time: " + (System.currentTimeMillis() - lBeginTime) + " milliseconds");
			}
		}
		catch (Throwable e) {
            SDKReportClient.SendError("CopyUnityDataToNew 1:" + e.toString());
			if(Utile.isDebug()) {
				Utile.LogError("MobaGameMainActivity", "CopyUnityDataToNew: " + e.toString());
			}	
		}
	}
	
	/**
	 * Called with an extraction error. It reports the message and shows the no-space error screen.
	 */
	public void SetExtractorError(String sError) {
		if(Utile.isDebug()) {  		
			Utile.LogError("MobaGameMainActivity", "Exception Error: " + sError);
		}
        SDKReportClient.SendError("Extract Error:" + sError);
		ShowNoSpaceError();
	}
	
	/**
	 * Must arrive before SetExtractorProgress. With a count of 0 the division gives float
	 * Infinity, which casts to Integer.MAX_VALUE and is then capped to 99.
	 */
	public void SetExtractTotalCount(int count) {
        mAllNeedUnzipCnt = count;	
		if(Utile.isDebug()) {  		
			Utile.LogError("MobaGameMainActivity", "mAllNeedUnzipCnt is " + mAllNeedUnzipCnt);
		}
	}
	
	public void SetExtractorProgress(String sName){
		mCurrentUnZipCnt++;
		// Each call counts one extracted entry. Example: 37 of 200 gives (int)18.5 = 18.
		mTargetPercent = (int)(mCurrentUnZipCnt*100.0f/mAllNeedUnzipCnt);
        if(mTargetPercent >= 100) {
        	mTargetPercent = 99;
    		if(Utile.isDebug()) {  		
    			Utile.LogError("MobaGameMainActivity", "ExtractorProgress is 100");
    		}
        }
	}
    
	/**
	 * Ignored unless an extraction is running. Its work runs on the UI thread in this order:
	 * flags, UnityData copy, the marker, onceflag.dat, the realversion.xml copy, and a
	 * notification when the app is in the background. Setting the target to 100 lets the ticker
	 * finish the bar.
	 */
	public void SetExtractorFinished() {
		if(!mIsExtracting)
			return;
		
		try {
		  runOnUiThread(new Runnable() {
		      public void run() {
					mIsPercentChecked = false;
					mIsExtracting = false;
					mNeedWaitExtrat = false;
					mNeedExtratDataAndShowLoadingAnimation = false;
					mIsExtracting = false;
					mTargetPercent = 100;
					
					try {
						CopyUnityDataToNew();
						
						File FlagFile = new File(mExtratorPath);
						// The marker is written only after the UnityData copy, so if the process
						// dies before this point the next launch extracts again.
						FlagFile.createNewFile();

						FileOutputStream out_temp = new FileOutputStream (FlagFile, true);
						out_temp.write(1);
						out_temp.close();
						
						try {
							// onceflag.dat has its own try, so a failure there still lets
							// realversion.xml be copied.
							File onceflag = new File(DeviceEnvironment.GetPersistentDataPath() + "/onceflag.dat");
							onceflag.createNewFile();
							FileOutputStream out_temp2 = new FileOutputStream (onceflag, true);
							out_temp2.write(1);
							out_temp2.close();
						}
						catch (Throwable e) {
                            SDKReportClient.SendError("Extract Error:" + e.toString());
							ShowNoSpaceError();
						}

                        if (!Utils.CopyAsset(getAssets(), "version/android/realversion.xml",
                                DeviceEnvironment.GetPersistentAssetsDataPath() + "version/android",
                                "realversion.xml")) {
                            SDKReportClient.SendError("Copy realversion failed");
                            ShowNoSpaceError();
                        }
						SDKReportClient.SendError("Extract Over");
					}
					catch (Exception e) {
						if(Utile.isDebug()) {
							Utile.LogError("MobaGameMainActivity", "Exception at SetExtractorFinished:" + e.toString());
						}
                        SDKReportClient.SendError("SetExtractorFinished 1:" + e.toString());
						ShowNoSpaceError();
					}

					if(Utile.isDebug()) {  		
						Utile.LogDebug("MobaGameMainActivity", "set mTargetPercent to 100");
					}
					
					try {
						// A local notification is queued only when the app is not in the
						// foreground; otherwise the progress screen already shows completion.
						if(!Utile.isAppInForeground(MobaGameMainActivityWithExtractor.this, MobaGameMainActivityWithExtractor.this.getPackageName())) {//Show background notification
							String sAppPackName = MobaGameMainActivityWithExtractor.this.getPackageName();
							Context m_mContent = MobaGameMainActivityWithExtractor.this;
							
					    	if(Utile.isDebug()) {
								Utile.LogWarn("MobaGameMainActivity", "extractor finished, create background push notification");
							}
					    	
					    	PushNotification.getInstance().init(MobaGameMainActivityWithExtractor.this);
							HashMap<String, String> pushData = new HashMap<String, String>();
							pushData.put("name", "99");

				        	String sTitle = "Mobile Legends: Bang Bang";
				        	try {
				        		// Title and body come from the app_name and
				        		// resource_unpack_finished_push string resources. The literal
				        		// texts are used when a lookup throws.
				        		int resourceID = m_mContent.getResources().getIdentifier("app_name", "string", sAppPackName); 
				        		sTitle = m_mContent.getResources().getString(resourceID);
				        	}
				        	catch (Throwable e) {
								sTitle = "Mobile Legends: Bang Bang";
							}
				        	pushData.put("title", sTitle);
				        	
				        	String sBody = "Resources extract completed. Log in the game now!>>>";
				        	try {
				        		int resourceID = m_mContent.getResources().getIdentifier("resource_unpack_finished_push", "string", sAppPackName); 
				        		sBody = m_mContent.getResources().getString(resourceID);
				        	}
				        	catch (Throwable e) {
								sBody = "Resources extract completed. Log in the game now!>>>";
							}
				        	pushData.put("body", sBody);
				        	
			            	// Every push field is passed as a string, including numeric and
			            	// boolean ones.
			            	pushData.put("delay", "1");
			            	pushData.put("repeat", "false");//不重复推送
			            	pushData.put("priority", "2");

			            	pushData.put("sound", "");
			            	pushData.put("badge", "1");
			            	PushNotifacationManager.AddPush(pushData);
						}
					}
					catch (Throwable e) {
						if(Utile.isDebug()) {  		
							Utile.LogError("MobaGameMainActivity", "Throwable at background push notification: " + e.toString());
						}
	                    SDKReportClient.SendError("Throwable at background push notification: " + e.toString());
					}
		      }
		  });
		}
		catch (Exception e) {
			if(Utile.isDebug()) {
				Utile.LogError("MobaGameMainActivity", "Exception at SetExtractorFinished:" + e.toString());
			}
            SDKReportClient.SendError("SetExtractorFinished 2:" + e.toString());
			ShowErrorDialog(e.toString());
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

    @Override
    protected void onDestroy() { 	
    	super.onDestroy();
	}
    
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
    @Override
    public void onAnimationEnd(Animation animation) {
    	if(mViewSlpash==null) {
    		if(Utile.isDebug()) {
    			Log.d("MobaGameMainActivity", "mViewSlpash is null");
    		}
    		return;
    	}
    	
        if(animation == mAnimationFadeIn) {
            mViewSlpash.startAnimation(mAnimationFadeOut);
        }else if(animation == mAnimationFadeOut) {
        	mNeedWaitSplashFinished = false;
        	
        	if(mNeedExtratDataAndShowLoadingAnimation) {
        		if(Utile.isDebug()) {
        			Log.d("MobaGameMainActivity", "Wait extract");
        		}
        		
            	mViewSlpash.setVisibility(View.INVISIBLE);
    	        ShowLoadAnimation();
    	        mNeedExtratDataAndShowLoadingAnimation = false;
    	    }
        	else {
        		if(Utile.isDebug()) {  		
        			Log.d("MobaGameMainActivity", "Go to next step");
        		}
        		
        		// When no extraction is pending, loading moves on as soon as the splash fades out.
        		// An unpack that ended before it needs no progress screen to finish either.
        		mNeedWaitPercentFinished = false;
        		CheckNextLoadStep();
            	mViewSlpash.setVisibility(View.INVISIBLE);
        	}
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
   
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
    
    /**
     * Runs the position_animation animator on the view with the given id after iPostDelay ms. The
     * no-argument Handler binds to the calling thread's looper, so this must be called from a
     * looper thread.
     */
    void PostDelayAnimation(final int iResourceID, int iPostDelay) {
    	Handler handler = new Handler();
    	handler.postDelayed(new Runnable()
    	{
    		@Override
    		public void run()
    		{
            	Animator mSetLeftTop = AnimatorInflater.loadAnimator(MobaGameMainActivityWithExtractor.this, R.anim.position_animation);
            	mSetLeftTop.setTarget(findViewById(iResourceID));
            	mSetLeftTop.start();
    		}
    	}, iPostDelay);
    }
    
	/**
	 * Changes margins only when the view's layout params are MarginLayoutParams; otherwise nothing
	 * happens. requestLayout makes the new margins apply.
	 */
	public static void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
        	ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
	}
	
	/**
	 * Example: 1080 px wide at density 3.0 gives mScreenWidth = 360 dp.
	 */
	protected void InitScreenWidth() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();  
		wm.getDefaultDisplay().getMetrics(outMetrics);  
		mWidthPixels = outMetrics.widthPixels;  
		mHeightPixels = outMetrics.heightPixels;  
		mDensity = outMetrics.density;  
		mScreenWidth = (int) (mWidthPixels / mDensity);  
	}
	
	/**
	 * When the show_splash resource is false, it does what the fade-out end would do: it shows the
	 * progress screen if extraction is pending and otherwise calls CheckNextLoadStep.
	 */
	void ShowSplashScreen() {
		if(!getResources().getBoolean(R.bool.show_splash)) {
    		mNeedWaitSplashFinished = false;
        	
        	if(mNeedExtratDataAndShowLoadingAnimation) {
        		if(Utile.isDebug()) {
        			Log.d("MobaGameMainActivity", "Wait extract");
        		}
    	        ShowLoadAnimation();
    	        mNeedExtratDataAndShowLoadingAnimation = false;
    	    }
        	else {
        		if(Utile.isDebug()) {  		
        			Log.d("MobaGameMainActivity", "Go to next step");
        		}
        		
        		CheckNextLoadStep();
        	}
            return;
		}
		
		if(Utile.isDebug()) {  		
			Log.d("MobaGameMainActivity", "ShowSplashScreen");
		}
		
		// Resets the bar level so a later progress screen starts from zero.
		mCurrentProgress = 0;
		setContentView(R.layout.splash_screen);
		mViewSlpash = findViewById(R.id.my_relative_layout_id);
		if(mViewSlpash == null) {
			Log.d("MobaGameMainActivity", "mViewSlpash is nill");
			return;
		}

		mViewSlpash.setAlpha(1.0f);
		mAnimationFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
		mAnimationFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
		mViewSlpash.startAnimation(mAnimationFadeIn); 
		mAnimationFadeIn.setAnimationListener(this);
		mAnimationFadeOut.setAnimationListener(this);
	}
	
	/**
	 * Reads the screen metrics first because the ticker uses them to place the label. It then
	 * creates the Handler on the calling thread and schedules the first tick 100 ms later.
	 */
	void ShowLoadAnimation() {
		if(Utile.isDebug()) {  		
			Log.d("MobaGameMainActivity", "ShowLoadAnimation");
		}
		
		InitScreenWidth();
		
		setContentView(R.layout.extrat_screen);
		Animation AnimationFadeInl= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
		View mContainer = findViewById(R.id.extrator_parent);
		mContainer.startAnimation(AnimationFadeInl);
		
		ImageView mProgressBarImage = (ImageView)findViewById(R.id.progress_bar);
		// The progress_bar image's drawable must be a ClipDrawable, or this cast throws.
		mProgressBar = (ClipDrawable)mProgressBarImage.getDrawable();
		mProgressBar.setLevel(0);
		
		mCurrentProgress = 0;
		mIsPercentChecked = false;
		mTargetPercent= 0;
		mProgressBar.setLevel(0);
		mProgressBarLabel = (TextView)findViewById(R.id.progress_number_label);
		
		mHandler = new Handler();
		mHandler.postDelayed(mRunnable, 100);
	}

	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Returning true consumes both the down and up events of the back key, so the superclass
        // never sees them.
        if (mDisableBackButton && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
