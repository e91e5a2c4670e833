package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the VK SDK's VKSdk (outside code), no network: login opens VKServiceActivity, which
 * answers with a VK account of the device's AccountManager; its result makes the current token.
 */
public class VKSdk {
    static final int LOGIN_REQUEST_CODE = 61992;
    static final List<VKAccessTokenTracker> sTrackers = new ArrayList<VKAccessTokenTracker>();

    public static void customInitialize(Context context, int appId, String apiVersion) {
        if (appId <= 0) {
            throw new IllegalArgumentException("VK app id is invalid: " + appId);
        }
    }

    public static void initialize(Context context) {
        int appId = context.getResources().getIdentifier("com_vk_sdk_AppId", "integer", context.getPackageName());
        customInitialize(context, appId == 0 ? 0 : context.getResources().getInteger(appId), null);
    }

    /**
     * The scope is ignored here; the VK SDK requests it at login.
     */
    public static void login(Activity activity, String... scope) {
        activity.startActivityForResult(new Intent(activity, VKServiceActivity.class), LOGIN_REQUEST_CODE);
    }

    public static void logout() {
        setCurrentToken(null);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onError(new VKError(VKError.VK_CANCELED));
            return true;
        }
        VKAccessToken token = new VKAccessToken();
        // A random token; the VK SDK receives one from VK.
        token.accessToken = UUID.randomUUID().toString();
        token.userId = data.getStringExtra("user_id");
        token.userName = data.getStringExtra("user_name");
        setCurrentToken(token);
        callback.onResult(token);
        return true;
    }

    private static void setCurrentToken(VKAccessToken token) {
        VKAccessToken old = VKAccessToken.sCurrent;
        VKAccessToken.sCurrent = token;
        for (VKAccessTokenTracker tracker : new ArrayList<VKAccessTokenTracker>(sTrackers)) {
            tracker.onVKAccessTokenChanged(old, token);
        }
    }
}
