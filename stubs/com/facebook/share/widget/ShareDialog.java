package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's ShareDialog (outside code): opens the share screen
 * (FacebookActivity) with the link and quote.
 */
public class ShareDialog {
    private static final int SHARE_REQUEST_CODE = 64207;

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public void show(ShareLinkContent content) {
        mActivity.startActivityForResult(new Intent(mActivity, FacebookActivity.class).setAction(Intent.ACTION_SEND)
                .setData(content.getContentUrl()).putExtra(Intent.EXTRA_TEXT, content.getQuote()), SHARE_REQUEST_CODE);
    }
}
