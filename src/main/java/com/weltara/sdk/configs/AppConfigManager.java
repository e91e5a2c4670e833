/*
 * Reads the bundled asset app_config.json into a string and returns it, or the empty string if
 * anything fails. The bytes are decoded as ISO-8859-1, which maps each byte to exactly one char.
 */
package com.weltara.sdk.configs;

import android.content.res.AssetManager;
import android.util.Log;

import com.weltara.sdk.tools.ContextUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AppConfigManager {
    private final static String TAG = "AppConfigManager";

    public static String GetLocalAppConfig() {
        InputStream in = null;
        ByteArrayOutputStream bos = null;
        String localConfig = "";

        try {
            AssetManager am = ContextUtil.getApplicationContext().getResources().getAssets();
            in = am.open("app_config.json");

            bos = new ByteArrayOutputStream();

            int len;
            byte[] temp = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1, so a file of any size is read
            // whole.
            while((len=in.read(temp)) != -1) {
                bos.write(temp, 0, len);
            }
            bos.flush();

            // read content
            localConfig = new String(bos.toByteArray(), "ISO-8859-1");
        } catch (Throwable e) {
            // Any failure, such as a missing asset or no application context, leaves the result as
            // the empty string.
            Log.e(TAG, "GetLocalAppConfig, Exception: " + e.toString());
        }

        // close
        if(bos != null){
            try {
                bos.close();
            } catch (Throwable e) {
                Log.e(TAG, "GetLocalAppConfig, close, Exception: " + e.toString());
            }
        }
        // The streams are closed outside the try, so they are released whether or not reading
        // failed; each close has its own catch, so one failing close does not skip the other.
        if(in != null){
            try {
                in.close();
            } catch (Throwable e) {
                Log.e(TAG, "GetLocalAppConfig, close, Exception: " + e.toString());
            }
        }

        return localConfig;
    }
}
