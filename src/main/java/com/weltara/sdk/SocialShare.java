/*
 * Opens the system share chooser for text, one image, several images or a video, using the stored
 * context cast to an Activity. Each share method replaces null or empty titles and text with fixed
 * defaults. When no file URI is available it falls back to a plain-text ACTION_SEND. Each method
 * starts the chooser with its own request code (0x23, 0x24, 0x25, 0x27), which the activity
 * receives back with the result. Errors inside the send are caught and logged only in debug mode.
 */
package com.weltara.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SocialShare {
    private static final String TAG  = "SocialShare";
    /**
     * Created by the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static SocialShare mSocialShare = null;
    private static Context mContext;
    private static boolean mDebug = false;

    public static void SetDebug(boolean debug) {
        mDebug = debug;
    }

    public static SocialShare getInstance(Context context) {
        if (mSocialShare == null) {
            mSocialShare = new SocialShare(context);
        }
        return mSocialShare;
    }

    public SocialShare(Context context) {
        // The context is static, so any constructor call, even outside getInstance, replaces the
        // context that the shared instance uses.
        mContext = context;
    }

    public void shareText(String selectorTitle, String title, String content) {
        if (mContext == null) {
            if (mDebug) {
                Log.e(TAG,"shareText, mContext is null");
            }
            return;
        }
        // The cast throws ClassCastException when the context is not an Activity, and it sits
        // outside the try block, so that exception reaches the caller.
        Activity activity = (Activity)mContext;
        if (activity == null) {
            if (mDebug) {
                Log.e(TAG,"shareText, activity is null");
            }
            return;
        }
        // Empty and null are treated alike, so shareText(null, "", null) sends "Subject" and
        // "Content" under the chooser title "Share Text".
        if (selectorTitle == null || selectorTitle.isEmpty()) {
            selectorTitle = "Share Text";
        }
        if (title == null || title.isEmpty()) {
            title = "Subject";
        }
        if (content == null || content.isEmpty()) {
            content = "Content";
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            // 0x23 is the request code that comes back with the result, and SocialShareManager
            // forwards it as requestCode.
            activity.startActivityForResult(Intent.createChooser(intent, selectorTitle), 0x23);
        }
        catch (Throwable t) {
            if (mDebug) {
                Log.e(TAG,"shareText, Throwable: " + t.toString());
            }
        }
    }

    public void shareSingleImage(String selectorTitle, String title, String content, String imagePath) {
        if (mContext == null) {
            if (mDebug) {
                Log.e(TAG,"shareSingleImage, mContext is null");
            }
            return;
        }
        Activity activity = (Activity)mContext;
        if (activity == null) {
            if (mDebug) {
                Log.e(TAG,"shareSingleImage, activity is null");
            }
            return;
        }
        if (selectorTitle == null || selectorTitle.isEmpty()) {
            selectorTitle = "Share Image";
        }
        if (title == null || title.isEmpty()) {
            title = "Subject";
        }
        if (content == null || content.isEmpty()) {
            content = "Content";
        }
        Uri uri = null;
        try {
            if (imagePath != null && !imagePath.isEmpty()) {
                // If the conversion throws, the catch below abandons the share and no chooser
                // opens; a null result falls back to a text share.
                uri = Utile.UriFromFile(activity, imagePath);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (uri != null) {
                // A file share sends the URI as EXTRA_STREAM with subject and text still attached.
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            else {
                intent.setType("text/plain");
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            activity.startActivityForResult(Intent.createChooser(intent, selectorTitle), 0x24);
        }
        catch (Throwable t) {
            if (mDebug) {
                Log.e(TAG,"shareSingleImage, Throwable: " + t.toString());
            }
        }
    }

    public void shareMultipleImage(String selectorTitle, String title, String content, List<String> imagePathList) {
        if (mContext == null) {
            if (mDebug) {
                Log.e(TAG,"shareMultipleImage, mContext is null");
            }
            return;
        }
        Activity activity = (Activity)mContext;
        if (activity == null) {
            if (mDebug) {
                Log.e(TAG,"shareMultipleImage, activity is null");
            }
            return;
        }
        if (selectorTitle == null || selectorTitle.isEmpty()) {
            selectorTitle = "Share Images";
        }
        if (title == null || title.isEmpty()) {
            title = "Subject";
        }
        if (content == null || content.isEmpty()) {
            content = "Content";
        }
        ArrayList<Uri> uriList = null;
        try {
            // Null or empty paths are skipped, e.g. ["a.png", "", null] yields one URI.
            if (imagePathList != null && imagePathList.size() > 0) {
                uriList = new ArrayList<Uri>();
                for (int i = 0; i < imagePathList.size(); i++) {
                    String imagePath = imagePathList.get(i);
                    if (imagePath != null && !imagePath.isEmpty()) {
                        uriList.add(Utile.UriFromFile(activity, imagePath));
                    }
                }
            }
            Intent intent = null;
            // If every path was skipped, the list is empty and a single text-only ACTION_SEND is
            // used instead.
            if (uriList != null && uriList.size() > 0) {
                intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("image/*");
                // ACTION_SEND_MULTIPLE takes its URIs as a parcelable ArrayList under
                // EXTRA_STREAM.
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            }
            else {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            activity.startActivityForResult(Intent.createChooser(intent, selectorTitle), 0x25);
        }
        catch (Throwable t) {
            if (mDebug) {
                Log.e(TAG,"shareMultipleImage, Throwable: " + t.toString());
            }
        }
    }

    public void shareVideo(String selectorTitle, String title, String content, String videoPath) {
        if (mContext == null) {
            if (mDebug) {
                Log.e(TAG,"shareVideo, mContext is null");
            }
            return;
        }
        Activity activity = (Activity)mContext;
        if (activity == null) {
            if (mDebug) {
                Log.e(TAG,"shareVideo, activity is null");
            }
            return;
        }
        if (selectorTitle == null || selectorTitle.isEmpty()) {
            selectorTitle = "Share Video";
        }
        if (title == null || title.isEmpty()) {
            title = "Subject";
        }
        if (content == null || content.isEmpty()) {
            content = "Content";
        }
        Uri uri = null;
        try {
            if (videoPath != null && !videoPath.isEmpty()) {
                uri = Utile.UriFromFile(activity, videoPath);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (uri != null) {
                // Same flow as shareSingleImage, with a video MIME type and request code 0x27.
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            else {
                intent.setType("text/plain");
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            activity.startActivityForResult(Intent.createChooser(intent, selectorTitle), 0x27);
        }
        catch (Throwable t) {
            if (mDebug) {
                Log.e(TAG,"shareVideo, Throwable: " + t.toString());
            }
        }
    }

    /**
     * Does nothing; SocialShareManager.onActivityResult calls it before posting the result to
     * Unity.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }
}
