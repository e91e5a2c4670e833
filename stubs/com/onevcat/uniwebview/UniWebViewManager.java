package com.onevcat.uniwebview;

import android.app.Dialog;

import java.util.HashMap;

/**
 * Stand-in for the UniWebView plug-in's manager (outside code: the Unity web-view plug-in). It
 * keeps the dialog of each web view by the name Unity gave it; the plug-in adds one when Unity
 * opens a web view.
 */
public class UniWebViewManager {
    private static final UniWebViewManager sInstance = new UniWebViewManager();

    private final HashMap<String, Dialog> mDialogs = new HashMap<>();

    public static UniWebViewManager getInstance() {
        return sInstance;
    }

    public void setUniWebViewDialog(String name, Dialog dialog) {
        mDialogs.put(name, dialog);
    }

    public Dialog getUniWebViewDialog(String name) {
        return mDialogs.get(name);
    }
}
