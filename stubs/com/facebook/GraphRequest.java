package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's /me Graph request (outside code), no network: it answers on the
 * main looper with the requested fields that the token's user has (id and name), or an error
 * without a token.
 */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        mToken = token;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mToken == null) {
                    mCallback.onCompleted(null, new GraphResponse("An active access token must be used"));
                    return;
                }
                JSONObject me = new JSONObject();
                try {
                    // With no "fields" parameter this stub answers an empty object, whereas the
                    // Graph API then returns id and name.
                    for (String field : String.valueOf(mParameters.getString("fields")).split(",")) {
                        if (field.equals("id")) {
                            me.put("id", mToken.getUserId());
                        } else if (field.equals("name")) {
                            me.put("name", mToken.getUserName());
                        }
                    }
                } catch (Exception e) {
                    throw new FacebookException(e.toString());
                }
                mCallback.onCompleted(me, new GraphResponse(null));
            }
        });
    }
}
