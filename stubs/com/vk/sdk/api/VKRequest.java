package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKAccessToken;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the VK SDK's users.get request (outside code), no network: it answers on the main
 * looper with the requested fields of the current token's user (id, and first and last name from
 * the user's name; other fields empty), or an error when nobody is logged in.
 */
public class VKRequest {
    private final VKParameters mParameters;

    VKRequest(VKParameters parameters) {
        mParameters = parameters;
    }

    public enum VKProgressType {
        Download,
        Upload
    }

    public static abstract class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }

        public void onError(VKError error) {
        }

        public void onProgress(VKProgressType progressType, long bytesLoaded, long bytesTotal) {
        }
    }

    public void executeWithListener(final VKRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                VKAccessToken token = VKAccessToken.currentToken();
                if (token == null) {
                    listener.onError(new VKError(VKError.VK_API_ERROR));
                    return;
                }
                try {
                    String[] names = token.userName.split(" ", 2);
                    JSONObject user = new JSONObject();
                    for (String field : String.valueOf(mParameters.get("fields")).split(",")) {
                        user.put(field, "");
                    }
                    user.put("id", token.userId).put("first_name", names[0]).put("last_name", names.length > 1 ? names[1] : "");
                    VKResponse response = new VKResponse();
                    response.json = new JSONObject().put("response", new JSONArray().put(user));
                    listener.onComplete(response);
                } catch (Exception e) {
                    listener.onError(new VKError(VKError.VK_API_ERROR));
                }
            }
        });
    }
}
