/*
 * Extracts a zip stored in the app's assets into a folder on a background thread, and offers
 * helpers that check, read and list assets and delete a folder. Every asset method reads through
 * the AssetManager given to SetAssetManager. Until it is set, the helpers return false, null or
 * nothing, and UnzipResToFolder reports back at once. UnzipResToFolder shows a spinner and starts
 * a worker thread; the worker posts to a main-looper Handler, which dismisses the spinner and
 * calls the named Unity method. The dialog, handler and asset manager are static fields shared by
 * all calls.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.weltara.sdk.Utile;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtile {
  private static final String	TAG = "FileUtile";

  /**
   * Shared across calls: it is created only when none is showing and is cleared by the handler, so
   * a second call during an extraction reuses the spinner that is already open.
   */
  private static ProgressDialog mProgressDialog = null;
  /**
   * Replaced on every UnzipResToFolder call, and the worker reads this field when it finishes, so
   * an earlier extraction that is still running reports through the newest handler.
   */
  private static Handler mHandler = null;

  private static AssetManager mAssetManager = null;

  /**
   * Returns at once. The result arrives later as a Unity message with an empty string, sent
   * whatever the outcome, so the argument does not tell the Unity side whether extraction
   * succeeded.
   */
  public static void UnzipResToFolder(final Activity aActivity, final String aResZipPath, final String aDesPath, String UnityGameObjectName, String UnityFunctionName) {
    final String UnityObjectName = UnityGameObjectName;
    final String UnityFunc       = UnityFunctionName;

      if(mProgressDialog == null)
      {
          mProgressDialog = new ProgressDialog(aActivity);

          mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
          mProgressDialog.setIndeterminate(false);
          mProgressDialog.setCancelable(true);
          
           mProgressDialog.show();
      }
	   
       // Bound to the main looper so the dialog is dismissed and Unity is notified on the UI
       // thread. It ignores the message code (0 success, 1 no asset manager, 2 open failed, 3
       // exception) and always does both.
       mHandler = new Handler(aActivity.getMainLooper()) {
	        @Override
	        public void handleMessage(Message aMsg){

                if(FileUtile.mProgressDialog != null)
                {
                    FileUtile.mProgressDialog.dismiss();
                    FileUtile.mProgressDialog = null;
                }

                UnityPlayer.UnitySendMessage(UnityObjectName,UnityFunc,"");
            }
        };

        Thread tUnzip = new Thread(){
	        public void run(){
	        	try{
		            // Runs the extraction at background priority; if this call throws, the thread
		            // carries on at its current priority.
		            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
	            }catch(Throwable e){
	            	
	            }
	            
	            if(FileUtile.mAssetManager == null){
	            	Log.e("Native", "mAssetManager is nil");
	            	FileUtile.mHandler.sendEmptyMessage(1);
	            	return;
	            }
	            
	            try{	                	               
	                InputStream tInputStream = FileUtile.mAssetManager.open(aResZipPath);

	                if(tInputStream == null){
	                	Log.e("Native", "Cant open "+aResZipPath);
	                	FileUtile.mHandler.sendEmptyMessage(2);
	                	return;
	                }	                	                	                
	                               				                						                				                
	                BufferedInputStream tBI = new BufferedInputStream(tInputStream);
	                
	                ZipInputStream tZipStream = new ZipInputStream(tBI);
	                ZipEntry tZipEntry = tZipStream.getNextEntry();

	                byte[] tDataArr = new byte[4096];
	                int rb = 0;
	                // Entries are handled in stream order, and each file's bytes go through the
	                // 4096-byte buffer to aDesPath joined with the entry name. With aDesPath
	                // '/data/x', the entry 'img/a.png' is written to '/data/x/img/a.png'.
	                while(tZipEntry != null){
	                    //for each entry to be extracted
	                     String tEntryName = tZipEntry.getName();	                	                	                 	                     	                     	                      
	                	 String tSavePath = aDesPath + File.separator + tEntryName;
	                     File tFullSavePathFile = new File(tSavePath);
	                	
	                     // A name ending in a slash marks a directory entry: only the folder is
	                     // created, and no bytes are read for it.
	                     if(tEntryName.endsWith("/")){
	                         tFullSavePathFile.mkdirs();
	                         tZipEntry = tZipStream.getNextEntry();
	                         continue;
	                     }                	   
	                     
	                     // Parent folders are created for each file because a zip need not list a
	                     // directory entry before the files inside it.
	                     File tSaveFolder = tFullSavePathFile.getParentFile();
	                     
	                     if (tSaveFolder != null){
	                         tSaveFolder.mkdirs();	                    
	                     }    

                         FileOutputStream tFileOutPutStream = new FileOutputStream(tFullSavePathFile);
	                     
	                     // read returns -1 at the end of the current entry, not of the whole
	                     // archive, so this loop copies exactly one file.
	                     while ((rb = tZipStream.read(tDataArr)) != -1){
                             tFileOutPutStream.write(tDataArr, 0, rb);
	                     }     

                         tFileOutPutStream.flush();
                         tFileOutPutStream.close();                	                	                 	                     
	                	
	                     tZipEntry = tZipStream.getNextEntry();	                	                    
	                }	  
	                
	                tBI.close();	
	                
	                tZipStream.closeEntry();
	                tZipStream.close();
	                
	                // Reached only after every entry is written; any throwable above skips this
	                // line and sends code 3 instead.
	                FileUtile.mHandler.sendEmptyMessage(0);
	                
	            }catch(Throwable e){
	            	Log.v("AssetsHandler.unZip EX", e.toString());
                    FileUtile.mHandler.sendEmptyMessage(3);
	            }	       
	        }
	    };
		
	    tUnzip.start();	   	    
	}     
	
	public static void SetAssetManager(AssetManager aAssetManager){
		FileUtile.mAssetManager = aAssetManager;	
	}
	
	/**
	 * Returns true only when the asset opens and available() is above zero. An empty asset, a
	 * missing asset or an unset asset manager each give false.
	 */
	public static boolean IsFileExist(String aFilePath){

        if( FileUtile.mAssetManager == null )
        {
            return false;
        }

        InputStream InputStr = null;

        try
        {
            InputStr = FileUtile.mAssetManager.open( aFilePath );
        }
        catch (Throwable ex)
        {
        }

        if( InputStr == null )
        {
            return false;
        }

        boolean IsExist = false;

        if(InputStr != null)
        {
            try
            {
                IsExist = (InputStr.available() > 0);
            }
            catch (Throwable ex)
            {
                if (Utile.isDebug())
                {
                    Utile.LogError(TAG, "IsFileExist, available Throwable: " + ex.toString());
                }
            }

            try
            {
                InputStr.close();
            }
            catch (Throwable ex)
            {
                if (Utile.isDebug())
                {
                    Utile.LogError(TAG, "IsFileExist, close Throwable: " + ex.toString());
                }
            }
        }

        return IsExist;
	}

	public static void ListAllFiles(String aFloder){
        if( FileUtile.mAssetManager == null )
        {
            return;
        }

        try
        {
            String[] FileList = FileUtile.mAssetManager.list(aFloder);

            if(FileList == null)
            {
                return;
            }
        }
        catch (Throwable ex)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "ListAllFiles, Throwable: " + ex.toString());
            }
        }
	}
	
	/**
	 * Sizes the buffer from available() and fills it with a single read. Returns null when the
	 * asset manager is unset, when the asset cannot be opened, or when available() is zero or
	 * fails. For a 10-byte asset, available() gives 10 and a byte[10] is returned; if the read
	 * throws, the allocated buffer is still returned.
	 */
	public static byte[] ReadFile(String aFilePath){
        if( FileUtile.mAssetManager == null )
        {
            return null;
        }

        InputStream InputStr = null;

        try
        {
            InputStr = FileUtile.mAssetManager.open(aFilePath);
        }
        catch (Throwable ex)
        {}

        if( InputStr == null )
        {
            return null;
        }

        byte[] Buffer = null;
        int FileSize = 0;

        if(InputStr != null)
        {
            try
            {
                FileSize = InputStr.available();
            }
            catch (Throwable ex)
            {
                if (Utile.isDebug())
                {
                    Utile.LogError(TAG, "ReadFile, available Throwable: " + ex.toString());
                }
            }

            if(FileSize > 0)
            {
                try
                {
                    Buffer = new byte[FileSize];
                    InputStr.read(Buffer);
                }
                catch (Throwable ex)
                {
                    if (Utile.isDebug())
                    {
                        Utile.LogError(TAG, "ReadFile, read Throwable: " + ex.toString());
                    }
                }
            }

            try
            {
                InputStr.close();
            }
            catch (Throwable ex)
            {
                if (Utile.isDebug())
                {
                    Utile.LogError(TAG, "ReadFile, close Throwable: " + ex.toString());
                }
            }
        }

        return Buffer;
	}	
		
	/**
	 * Passes the path to DirectoryUtil.DeleteDirectory. Any throwable is caught and logged only in
	 * debug builds, so the caller gets no failure signal.
	 */
	public static void DeleteFolder(String aFolderPath){

        try
        {
            File FolderFile = new File(aFolderPath);

            DirectoryUtil.DeleteDirectory(FolderFile);
        }
        catch( Throwable ex )
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "DeleteFolder, Throwable: " + ex.toString());
            }
        }
	}	

}
