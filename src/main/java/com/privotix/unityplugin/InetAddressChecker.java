/*
 * Checks on a background thread whether the host in an address can be reached, first with
 * InetAddress.isReachable and then, if that fails, with an HTTP request to the full address. check
 * skips starting a worker while mThread is set. The worker resolves the host, runs the probes,
 * clears mThread and hands the outcome to OnCheckResult. That method either calls the Java
 * callback once with only the reachable flag, or builds a JSON object and sends it to the Unity
 * GameObject method named by the setters. Configure those setters before check, since the worker
 * reads their fields when it finishes.
 */
package com.privotix.unityplugin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weltara.sdk.Utile;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InetAddressChecker {

    private static final String TAG = "InetAddressChecker";

    private Context mContext = null;
    private InetAddress mInetAddress = null;
    private String mAddress = "";
    /**
     * In milliseconds; each probe step below gets half of it.
     */
    private int mTimeout = 3000;
    private volatile Thread mThread = null;
    private String mGameObjectName = "";
    private String mGameObjectMethodName = "";
    private InetAddressCheckerCallback mInetAddressCheckerCallback = null;

    /**
     * Only an upper bound is applied: 10000 becomes 4500, while values at or below TIMEOUT_LIMIT
     * are kept as given.
     */
    public InetAddressChecker(Context context, String address, int timeout) {
        mContext = context;
        mAddress = address;
        mTimeout = timeout;

        // 타임아웃 상한 제한
        if(mTimeout > TIMEOUT_LIMIT) {
            mTimeout = TIMEOUT_LIMIT;
        }
    }

    public void SetUnityGameObjectName(String value) {
        mGameObjectName = value;
    }

    public void SetUnityGameObjectMethodName(String value) {
        mGameObjectMethodName = value;
    }

    /**
     * A null argument leaves any current callback in place, so this cannot be used to clear it.
     */
    public void SetJavaCallback(InetAddressCheckerCallback callback) {
        if(callback != null) {
            mInetAddressCheckerCallback = callback;
        }
    }

    /**
     * Does nothing for a null or empty address, or while a previous check is still running.
     * mThread is reset before the result is delivered, so the check can be run again, also from the callback.
     */
    public void check() {
        if(mAddress == null || mAddress.isEmpty()) {
            return;
        }
        if(mThread != null) {
            return;
        }

        mThread = new Thread() {
            @Override
            public void run() {
                try {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                } catch (Throwable e) {
                    if (Utile.isDebug()) {
                        Utile.LogWarn(TAG, "check, setThreadPriority Throwable: " + e.toString());
                    }
                }
                try {
                    mInetAddress = InetAddress.getByName(mAddress.replace("http://", "").replace("https://", "").split("[/:]")[0]);
                    String name = mInetAddress.getHostName() + "(" + mInetAddress.getHostAddress() + ")";
                    // getHostName(), getHostAddress()의 리턴값은 http://, https://, 포트와 경로를 제외한 호스트만 리턴됨.

                    boolean result = mInetAddress.isReachable(mTimeout/2);
                    // 타임아웃 시간을 절반으로 나눠서 전달함.
                    if(!result) {
                        // isReachable()함수 체크 결과가 연결이 안된 것으로 나오면 HTTP 연결로 한번더 체크함.
                        result = isOnline();
                    }

                    if(result) {
                        if (Utile.isDebug()) {
                            Utile.LogDebug(TAG, "check: " + name + ", Reachable: " + result);
                        }
                    }
                    else {
                        if (Utile.isDebug()) {
                            Utile.LogWarn(TAG, "check: " + name + ", Reachable: " + result);
                        }
                    }

                    mThread = null;
                    OnCheckResult(true, "", result);
                } catch (Throwable e) {
                    if (Utile.isDebug()) {
                        Utile.LogError(TAG, "check, address: " + mAddress + ", Throwable: " + e.toString());
                    }

                    mThread = null;
                    OnCheckResult(false, e.toString(), false);
                }
            }
        };
        mThread.setName(TAG);
        mThread.start();
    }

    /**
     * Returns true only for HTTP 200 from mAddress itself, which must therefore carry a scheme;
     * "host:80" without one raises MalformedURLException and gives false. The request is skipped
     * when no active, connected network is reported.
     */
    boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();

            if(ni != null && ni.isConnected()) {
                try {
                    // With the 4500 cap, a check can spend about 2250 ms in isReachable plus up to
                    // 2250 ms each to connect and to read, nearly 6.75 s besides name lookup.
                    HttpURLConnection connection = (HttpURLConnection)(new URL(mAddress)).openConnection();
                    // The connect phase and reading the response are each bounded by half the timeout.
                    connection.setConnectTimeout(mTimeout/2);
                    connection.setReadTimeout(mTimeout/2);
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    if (Utile.isDebug()) {
                        Utile.LogDebug(TAG, "isOnline, address: " + mAddress + ", responseCode: " + responseCode);
                    }
                    // Any other code, such as 204 or 404, counts as unreachable.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // 200
                        connection.disconnect();
                        return true;
                    }
                    else {
                        connection.disconnect();
                    }
                } catch (MalformedURLException e) {
                    if (Utile.isDebug()) {
                        Utile.LogError(TAG, "isOnline, address: " + mAddress + ", error: " + e.toString());
                    }
                } catch (IOException e) {
                    if (Utile.isDebug()) {
                        Utile.LogError(TAG, "isOnline, address: " + mAddress + ", error: " + e.toString());
                    }
                } catch (Throwable e) {
                    if (Utile.isDebug()) {
                        Utile.LogError(TAG, "isOnline, address: " + mAddress + ", error: " + e.toString());
                    }
                }
            }
        } catch (Throwable e) {
            // Covers a failing getSystemService or getActiveNetworkInfo; every error here ends in
            // false instead of reaching check's catch.
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "isOnline, address: " + mAddress + ", Throwable: " + e.toString());
            }
        }
        return false;
    }

    /**
     * Runs on the worker thread. result is true whenever no exception occurred, even if the host
     * is unreachable, so reachability must be read from isReachable.
     */
    void OnCheckResult(boolean result, String errorMsg, boolean reachable) {
        Map<String, String> map = new HashMap<String, String>();
        // The host fields only ever reach Unity, because the callback path returns before the map
        // is used.
        if(mInetAddress != null) {
            try {
                map.put("hostAddress", mInetAddress.getHostAddress());
                map.put("hostName", mInetAddress.getHostName());
            } catch (Throwable e) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "OnCheckResult, address: " + mAddress + ", ad, Throwable: " + e.toString());
                }
            }
        }

        // 콜백이 설정된 경우 reachable 값만 콜백으로 전달함.
        if(mInetAddressCheckerCallback != null) {
            mInetAddressCheckerCallback.onNotify(reachable);
            mInetAddressCheckerCallback = null; // 한번만 사용하고 삭제 처리함.
            return;
        }

        try {
            map.put("result", result ? "true" : "false");
            map.put("errorMsg", errorMsg);
            map.put("isReachable", reachable ? "true" : "false");
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "OnCheckResult, address: " + mAddress + ", result, Throwable: " + e.toString());
            }
        }

        String msg = "";
        try {
            // Produces e.g.
            // {"result":"true","errorMsg":"","isReachable":"false","hostAddress":...,"hostName":...};
            // since the source is a HashMap, the key order is not fixed.
            msg = (new JSONObject(map)).toString();
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "OnCheckResult, address: " + mAddress + ", json, Throwable: " + e.toString());
            }
        }

        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "OnCheckResult, address: " + mAddress + ", msg: " + msg);
        }

        // Without both names, the JSON is built and logged but not sent anywhere.
        if (mGameObjectName != null && !mGameObjectName.isEmpty() && mGameObjectMethodName != null && !mGameObjectMethodName.isEmpty()) {
            UnityPlayer.UnitySendMessage(mGameObjectName, mGameObjectMethodName, msg);
        }
    }

    /**
     * Upper bound in milliseconds, applied by the constructor.
     */
    private static final int TIMEOUT_LIMIT = 4500;

    /**
     * Gets only the reachable flag, on the worker thread, and is dropped after its first call.
     */
    public interface InetAddressCheckerCallback {
        void onNotify(boolean reachable);
    }
}
