package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Working replacement for the Qiniu SDK's UploadManager and the cloud storage behind it (outside
 * code and a server that can't be had). put stores the file under its key in {@link #storage},
 * one chunk at a time on the main looper, where the SDK answers: before each chunk it asks the
 * cancellation signal, after each it reports progress, and at the end it completes with the key.
 */
public final class UploadManager {
    /** The local folder that stands in for the storage. */
    public static File storage = new File(System.getProperty("java.io.tmpdir"), "qiniu");

    private final Configuration mConfiguration;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public UploadManager(Configuration configuration) {
        mConfiguration = configuration;
    }

    public void put(String filePath, final String key, String token, final UpCompletionHandler completionHandler,
            final UploadOptions options) {
        final File file = new File(filePath);
        if (token == null || token.isEmpty()) {
            completionHandler.complete(key, new ResponseInfo(ResponseInfo.InvalidToken, "no token"), null);
            return;
        }
        // A missing key fails here; the Qiniu SDK lets the server name the file.
        if (key == null || key.isEmpty()) {
            completionHandler.complete(key, new ResponseInfo(ResponseInfo.InvalidArgument, "no key"), null);
            return;
        }
        if (!file.isFile()) {
            completionHandler.complete(key, new ResponseInfo(ResponseInfo.InvalidFile, "no file: " + filePath), null);
            return;
        }

        final File stored = new File(storage, key);
        mMainHandler.post(new Runnable() {
            private InputStream mInput;
            private OutputStream mOutput;
            private long mSent;

            @Override
            public void run() {
                try {
                    if (mInput == null) {
                        stored.getParentFile().mkdirs();
                        mInput = new FileInputStream(file);
                        mOutput = new FileOutputStream(stored);
                    }
                    // Null options throw here and end as InvalidFile; the Qiniu SDK uses defaults.
                    if (options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
                        end(new ResponseInfo(ResponseInfo.Cancelled, "cancelled by user"), null);
                        return;
                    }

                    byte[] chunk = mInput.readNBytes(mConfiguration.chunkSize);
                    mOutput.write(chunk);
                    mSent += chunk.length;
                    if (options.progressHandler != null) {
                        options.progressHandler.progress(key, file.length() == 0 ? 1.0 : (double) mSent / file.length());
                    }

                    if (mSent < file.length()) {
                        mMainHandler.post(this);
                    } else {
                        end(new ResponseInfo(200, null), new JSONObject().put("key", key));
                    }
                } catch (Exception e) {
                    end(new ResponseInfo(ResponseInfo.InvalidFile, e.toString()), null);
                }
            }

            private void end(ResponseInfo info, JSONObject response) {
                try {
                    if (mInput != null) {
                        mInput.close();
                        mOutput.close();
                    }
                } catch (Exception ignored) {
                }
                // Only a finished upload is kept.
                if (!info.isOK()) {
                    stored.delete();
                }
                completionHandler.complete(key, info, response);
            }
        });
    }
}
