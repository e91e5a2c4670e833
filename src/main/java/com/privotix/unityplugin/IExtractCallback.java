/*
 * Reports an extraction's start, file count, per-file progress, success or coded error.
 */
package com.privotix.unityplugin;

public interface IExtractCallback {
    void onStart();
    void onSucceed();
    void onError(int error, String detailMessage);
	void onGetFileNum(int num);
    void onProgress(String fileName, long fileSize);
}
