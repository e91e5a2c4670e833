package com.google.android.gms.auth.api.signin;

import java.util.UUID;

/**
 * Stand-in for Play services' GoogleSignInAccount (outside code): a device account signed in; its
 * id follows from the account, its ID token is new for each sign-in.
 */
public class GoogleSignInAccount {
    private final String mEmail;
    private final String mId;
    private final String mIdToken = UUID.randomUUID().toString();

    GoogleSignInAccount(String email) {
        mEmail = email;
        mId = UUID.nameUUIDFromBytes(email.getBytes()).toString();
    }

    public String getEmail() {
        return mEmail;
    }

    public String getId() {
        return mId;
    }

    /**
     * Never null here; the SDK gives null unless an ID token was requested.
     */
    public String getIdToken() {
        return mIdToken;
    }
}
