package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken (outside code): the token of the logged-in user. It
 * also keeps the user's name, from which the Graph stand-in answers.
 */
public class AccessToken {
    private static AccessToken sCurrent;

    private final String mToken;
    private final String mUserId;
    private final String mUserName;

    public AccessToken(String token, String userId, String userName) {
        mToken = token;
        mUserId = userId;
        mUserName = userName;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    String getUserName() {
        return mUserName;
    }

    /**
     * Always false here; the real token compares its expiry time.
     */
    public boolean isExpired() {
        return false;
    }
}
