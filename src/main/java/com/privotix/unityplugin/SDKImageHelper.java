/*
 * Lets a Unity game get a square-cropped JPEG from the camera or the photo gallery, and reports
 * where it was saved to a named Unity GameObject. Init or SetImageHelper sets the activity and the
 * receiving object. TakePhoto or OpenAlbum then records the save options and starts request 11 or
 * 12, and onActivityResult chains either result into crop request 13 through startPhotoZoom. When
 * the crop returns, onActivityResult writes sdk_image.jpg, and in HD mode also sdk_image_hd.jpg,
 * under the save directory, then sends OnGetImage and OnGetHDImage. All state lives in static
 * fields, so a second flow started before the first returns overwrites them.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.weltara.sdk.Utile;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class SDKImageHelper
{
    /**
     * Must run before TakePhoto or OpenAlbum, since every request is started on mActivity and
     * every result is sent to the GameObject named here.
     */
    public static void Init(Activity activity, String GameObjectName)
    {
        mActivity = activity;
        mGameObjectName = GameObjectName;
    }
    /**
     * Works like Init but takes the activity from UnityPlayer.currentActivity, so only the object
     * name has to be passed.
     */
    public static void SetImageHelper(String GameObjectName)
    {
        mActivity = UnityPlayer.currentActivity;
        mGameObjectName = GameObjectName;
    }

    /**
     *
     * @param saveDir image save base dir
     * @param cropHDImage is crop to hd jpg
     * @param size crop HD image size
     */
    public static void TakePhoto(String saveDir, boolean cropHDImage, int size)
    {
        // The size is stored only when HD cropping is asked for; otherwise the crop uses whatever
        // mCropSize already holds, which is 150 unless an earlier HD call changed it.
        mSaveDir = saveDir;
        mCropHDImage = cropHDImage;
        if (mCropHDImage)
        {
            mCropSize = size;
        }
        // Drops one trailing separator because output paths are built as mSaveDir + "/" + name:
        // "/sdcard/pics/" becomes "/sdcard/pics", but "a//" only becomes "a/". A null saveDir
        // throws here, outside the try.
        if (mSaveDir.endsWith("/") || mSaveDir.endsWith("\\"))
        {
            mSaveDir = mSaveDir.substring(0, mSaveDir.length() - 1);
        }
        try
        {
            // From Q the camera writes into a new MediaStore entry; before Q it writes to a file
            // at the external storage root, and mTempFile is kept so onActivityResult can rebuild
            // its Uri.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                mTempUri = createCacheImageUri("temp_image.jpg");
            }
            else
            {
                mTempFile = createCacheFile("temp_image.jpg");

                mTempUri = AndroidUtile.GetFileUri(mActivity, mTempFile);
            }

            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            // The camera saves the full photo to mTempUri instead of returning a thumbnail, and
            // the write grant lets it write there.
            getImageByCamera.putExtra("output", mTempUri);
            getImageByCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Request code 11 is what onActivityResult matches to continue into cropping.
            mActivity.startActivityForResult(Intent.createChooser(getImageByCamera, "Take Picture"), 11);
        }
        catch (Throwable t)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "TakePhoto, error: "+t.toString());
            }
        }
    }

    /**
     *
     * @param saveDir image save base dir
     * @param cropHDImage is crop to hd jpg
     * @param size crop HD image size
     */
    public static void OpenAlbum(String saveDir, boolean cropHDImage, int size)
    {
        mSaveDir = saveDir;
        mCropHDImage = cropHDImage;
        if (mCropHDImage)
        {
            mCropSize = size;
        }
        if (mSaveDir.endsWith("/") || mSaveDir.endsWith("\\"))
        {
            mSaveDir = mSaveDir.substring(0, mSaveDir.length() - 1);
        }

        try
        {
            // Picks from the external images collection; the chosen image's Uri comes back as the
            // result data, and request 12 routes it to the crop.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
            mActivity.startActivityForResult(Intent.createChooser(intent, "Phone Gallery"), 12);
        }
        catch (Throwable t)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "OpenAlbum, error: "+t.toString());
            }
        }
    }

    /**
     * Receives results for the requests started on mActivity, so the host activity has to pass its
     * own onActivityResult here. Exceptions are caught and only logged when Utile.isDebug() is
     * true, so Unity gets no message when a step fails.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            if (Utile.isDebug())
            {
                Utile.LogDebug(TAG, "onActivityResult, requestCode: "+requestCode+", resultCode: "+resultCode+", data: "+data);
            }
            // 0 is Activity.RESULT_CANCELED, so a cancelled camera, picker or crop ends the flow
            // without any message to Unity.
            if (resultCode == 0)
            {
                return;
            }
            // 11: camera, 12: album, 13: crop
            if (requestCode == 11)
            {
                if (Utile.isDebug())
                {
                    Utile.LogDebug(TAG, "onActivityResult, requestCode: Utile.PHOTOHRAPH");
                }
                // The camera wrote to the temp target chosen in TakePhoto, and that target becomes
                // the crop's input.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    startPhotoZoom(mTempUri);
                }
                else
                {
                    startPhotoZoom(AndroidUtile.GetFileUri(mActivity, mTempFile));
                }
            }
            else if (requestCode == 12)
            {
                if (data != null)
                {
                    if (Utile.isDebug())
                    {
                        Utile.LogDebug(TAG, "onActivityResult, requestCode: Utile.PHOTOZOOM");
                    }
                    // The picker returns the selected image's content Uri in the intent data.
                    startPhotoZoom(data.getData());
                }
                else
                {
                    if (Utile.isDebug())
                    {
                        Utile.LogError(TAG, "onActivityResult, requestCode: Utile.PHOTOZOOM, data is null");
                    }
                }

            }
            else if (requestCode == 13)
            {
                // HD mode saves two files: a small one decoded toward 150x150, and the full crop.
                // The 150 only sets the whole-number sampling divisor, not an exact output size;
                // for example, a 600x600 crop gets divisor 4 and decodes to 150x150.
                if (mCropHDImage)
                {
                    File image = createNewFile(mSaveDir, SAVE_FILE_NAME);
                    File image_hd = createNewFile(mSaveDir, SAVE_HDFILE_NAME);
                    Bitmap bitmap = null;
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    {
                        // The crop output is what was passed to the crop as its output: from Q
                        // the Uri mCropFileUri, before Q the file mCropFile.
                        bitmap = GetBitmapFromUri(mCropFileUri, 150,150);
                    }
                    else
                    {
                        bitmap = GetBitmapFromPath(mCropFile.getAbsolutePath(), 150,150);
                    }
                    // SaveBitmap recycles the bitmap after writing, so the HD step below decodes
                    // again instead of reusing it.
                    SaveBitmap(bitmap, image);

                    String path = mSaveDir+"/"+SAVE_FILE_NAME;
                    // The small image is reported before the HD file is written, so the GameObject
                    // gets OnGetImage first and OnGetHDImage second.
                    UnityPlayer.UnitySendMessage(mGameObjectName, "OnGetImage", path);

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    {
                        // From Q the MediaStore crop output is decoded and re-encoded as JPEG;
                        // before Q the crop file is copied byte for byte.
                        bitmap = GetBitmapFromUri(mCropFileUri, mCropSize,mCropSize);
                        SaveBitmap(bitmap, image_hd);
                    }
                    else
                    {
                        copyFile(mCropFile, image_hd);
                    }

                    path = mSaveDir+"/"+SAVE_HDFILE_NAME;
                    UnityPlayer.UnitySendMessage(mGameObjectName, "OnGetHDImage", path);
                } // 创建裁剪的路径 然后保存裁剪的图片
                else
                {

                    // Without HD mode only sdk_image.jpg is written, from the crop that
                    // startPhotoZoom requested at mCropSize square.
                    File image = createNewFile(mSaveDir, SAVE_FILE_NAME);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    {
                        Bitmap bitmap = GetBitmapFromUri(mCropFileUri, mCropSize,mCropSize);
                        //保存图片
                        SaveBitmap(bitmap, image);
                    }
                    else
                    {
                        copyFile(mCropFile, image);
                    }

                    String path = mSaveDir+"/"+SAVE_FILE_NAME;
                    UnityPlayer.UnitySendMessage(mGameObjectName, "OnGetImage", path);
                }
            }
        }
        catch (Exception e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "onActivityResult, Exception: "+e);
            }
        }
    }

    /**
     * Makes a fresh crop output target (a MediaStore entry from Q, otherwise a file at the
     * external storage root). It then starts the crop activity on the given image with a 1:1
     * aspect and an mCropSize by mCropSize output, returning under request 13.
     */
    private static void startPhotoZoom(Uri uri)
    {
        try
        {
           if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
           {
               mCropFileUri = createCacheImageUri("crop_image.jpg");
           }
            else
           {
               mCropFile = createCacheFile("crop_image.jpg");
               mCropFileUri = AndroidUtile.GetFileUri(mActivity, mCropFile);
           }

           Intent intent = new Intent("com.android.camera.action.CROP");
            // From API 24 the cropper is given read access to the input Uri it is handed.
            if(android.os.Build.VERSION.SDK_INT >= 24)
            {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            intent.setDataAndType(uri, "image/*");
            intent.putExtra("output", mCropFileUri);
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", mCropSize);
            intent.putExtra("outputY", mCropSize);
            // With return-data false the cropper writes to the output Uri instead of putting the
            // bitmap in the result intent, which is why request 13 reads mCropFileUri or
            // mCropFile.
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);

            // Write access to the output is granted to every package that can handle the crop
            // intent, since the chooser may pick any of them.
            List<ResolveInfo> resInfoList = mActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for(ResolveInfo resolveInfo : resInfoList)
            {
                String packageName = resolveInfo.activityInfo.packageName;
                mActivity.grantUriPermission(packageName, mCropFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            mActivity.startActivityForResult(Intent.createChooser(intent, "Crop"), 13);
        }
        catch (Throwable t)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "startPhotoZoom, error: "+t.toString());
            }
        }
    }

    /**
     * Picks an integer downsampling divisor from the longer side only. A 4000x3000 image with
     * required width 150 gives 4000/150 = 26, a 3000x4000 image with required height 500 gives 8,
     * and an image already within the limit keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqHeight, int reqWidth)
    {
        final int originalHeight = options.outHeight;
        final int originalWidth = options.outWidth;
        int inSampleSize = 1;
        if (originalWidth > originalHeight)
        {
            if(originalWidth > reqWidth)
            {
                inSampleSize = originalWidth / reqWidth;
            }
        }
        else if (originalWidth < originalHeight)
        {
            if(originalHeight > reqHeight)
            {
                inSampleSize = originalHeight / reqHeight;
            }
        }
        else
        {
            if(originalWidth > reqWidth)
            {
                inSampleSize = originalHeight / reqHeight;
            }
        }

        // Keeps the divisor at least 1, which BitmapFactory treats as no downsampling.
        if (inSampleSize <= 0)
        {
            inSampleSize = 1;
        }

        return inSampleSize;
    }

    /**
     * Sets up a two-pass decode: the first decodeFile call with inJustDecodeBounds only fills
     * outWidth and outHeight. The flag is then cleared, so the returned options decode real pixels
     * using the computed inSampleSize.
     */
    public static BitmapFactory.Options GetBitmapOptions(String pathName, int reqWidth, int reqHeight)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return options;
    }

    public static Bitmap GetBitmapFromPath(String filePath, int reqWidth, int reqHeight)
    {
        return BitmapFactory.decodeFile(filePath, GetBitmapOptions(filePath, reqWidth, reqHeight));
    }

    /**
     * Opens the Uri read-only through the content resolver and decodes from its descriptor, but
     * takes the dimensions for inSampleSize from the path that getRealFilePath resolves for the
     * same Uri. Returns null if no descriptor is obtained, and closes the descriptor in every
     * case, ignoring close errors.
     */
    private static Bitmap GetBitmapFromUri(Uri uri, int reqWidth, int reqHeight)
    {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try
        {
            parcelFileDescriptor = mActivity.getContentResolver().openFileDescriptor(uri, "r");
            return (parcelFileDescriptor == null || parcelFileDescriptor.getFileDescriptor() == null) ? null : BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, GetBitmapOptions(getRealFilePath(uri), reqWidth, reqHeight));
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (parcelFileDescriptor != null)
            {
                try
                {
                    // 关闭文件描述符
                    parcelFileDescriptor.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    /**
     * Turns a Uri into a file path. A Uri with no scheme or a file scheme uses its path directly,
     * and a content Uri is looked up in the DATA column of the first row. Any other scheme, an
     * empty result or a missing column gives null.
     */
    public static String getRealFilePath(Uri uri)
    {
        if (null == uri)
        {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
        {
            data = uri.getPath();
        }
        else if (ContentResolver.SCHEME_FILE.equals(scheme))
        {
            data = uri.getPath();
        }
        else if (ContentResolver.SCHEME_CONTENT.equals(scheme))
        {
            Cursor cursor = mActivity.getContentResolver().query(uri, new String[] {        MediaStore.Images.ImageColumns.DATA }, null, null, null);
            if (null != cursor)
            {
                if (cursor.moveToFirst())
                {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1)
                    {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }

        return data;
    }

    /**
     * Writes the bitmap as JPEG at quality 100 and then recycles it, so the caller must not use it
     * afterwards. A null bitmap throws NullPointerException, which these catches do not handle and
     * which reaches the catch in onActivityResult.
     */
    private static void SaveBitmap(Bitmap bm, File file)
    {
        try
        {
            FileOutputStream fos = new FileOutputStream(file);
            if(bm.compress(Bitmap.CompressFormat.JPEG, 100, fos))
            {
                fos.flush();
                fos.close();
            }
            if(!bm.isRecycled())
            {
                bm.recycle();
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * True only when external storage is mounted read-write.
     */
    public static boolean isExternalStorageWritable()
    {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available to at least read */
    public static boolean isExternalStorageReadable()
    {
        // A read-only mount also counts as readable.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {
            return true;
        }
        return false;
    }

    /**
     * Inserts a new image row into MediaStore with the given display name and JPEG type, and
     * returns its Uri for the camera or cropper to write into. The external collection is used
     * when storage is mounted, otherwise the internal one; from Q the entry goes under a fixed
     * Pictures subfolder.
     */
    private static Uri createCacheImageUri(String name)
    {
        String state = Environment.getExternalStorageState();
        Uri uri;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME,name);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/MobileLegends");
        }
        values.put(MediaStore.Images.Media.MIME_TYPE,"image/JPEG");
        if (state.equals(Environment.MEDIA_MOUNTED))
        {
            uri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        else
        {
            uri = mActivity.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
        }

        return uri;
    }

    /**
     * Returns a File at the external storage root in every case: an existing file is kept and
     * later overwritten, and a creation failure is only logged.
     */
    private static File createCacheFile(String mFilePath)
    {
        File photo=new File(Environment.getExternalStorageDirectory(), mFilePath);
        try
        {
            photo.createNewFile();
        }
        catch (Throwable t)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "createCacheFile, error: "+t.toString());
            }
        }
        return photo;
    }

    /**
     * Creates the directory chain if needed and then the file, and returns the File even if
     * creation failed. An existing file stays and is truncated when a FileOutputStream later opens
     * it.
     */
    private static File createNewFile(String dirPath, String fileName)
    {
        File dirFile = new File(dirPath);
        if (!dirFile.exists())
        {
            dirFile.mkdirs();
        }
        File file = new File(dirPath, fileName);
        try
        {
            file.createNewFile();
        }
        catch (Throwable t)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "createNewFile, error: "+t.toString());
            }
        }
        return file;
    }

    /**
     * Streams the source into the destination 1 KB at a time and returns true only after every
     * byte is written and flushed. Both streams are closed in the finally block, each with its own
     * logged catch; callers ignore the result.
     */
    private static boolean copyFile(File srcFile, File destFile)
    {
        FileOutputStream fos = null;
        FileInputStream fis = null;
        boolean result = false;
        try
        {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);
            int readLen=0;
            byte[] buf=new byte[1024];
            while((readLen =fis.read(buf))!=-1)
            {
                fos.write(buf,0, readLen);
            }
            fos.flush();

            result = true;
        }
        catch (Throwable t)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "copyFile, error: "+t.toString());
            }
        }
        finally
        {
            if(fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (Throwable t)
                {
                    if (Utile.isDebug())
                    {
                        Utile.LogError(TAG, "copyFile, close error: "+t.toString());
                    }
                }
            }
            if(fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (Throwable t)
                {
                    if (Utile.isDebug())
                    {
                        Utile.LogError(TAG, "copyFile, close error: "+t.toString());
                    }
                }
            }
        }

        return result;
    }

    private static String TAG = "SDKImageHelper";
    private static Activity mActivity = null;
    /**
     * mTempUri and mTempFile hold the camera target, and mCropFileUri and mCropFile hold the crop
     * target, from the moment a request starts until onActivityResult reads them.
     */
    private static Uri mTempUri = null;
    private static Uri mCropFileUri = null;
    private static File mTempFile = null;
    private static File mCropFile = null;
    /**
     * Crop output edge in pixels; it stays 150 until an HD request stores another size.
     */
    private static int mCropSize = 150;
    /**
     * Unity object that receives OnGetImage and OnGetHDImage; this default name applies until Init
     * or SetImageHelper replaces it.
     */
    private static String mGameObjectName = "SDKImageHelper";

    private static final String SAVE_FILE_NAME = "sdk_image.jpg";
    private static final String SAVE_HDFILE_NAME = "sdk_image_hd.jpg";
    /**
     * Set by TakePhoto or OpenAlbum with one trailing separator removed; both saved images go
     * directly under it.
     */
    private static String mSaveDir = "";
    private static boolean mCropHDImage = false;

    private static final String IMAGE_UNSPECIFIED = "image/*";
}
