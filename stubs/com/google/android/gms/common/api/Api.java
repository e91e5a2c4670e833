package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Api (outside code): an API that a GoogleApiClient connects to.
 */
public final class Api<O> {
    private final String mName;
    private final boolean mNeedsSignIn;

    /** An API that connects only when an account is signed in (as Games does). */
    public Api(String name, boolean needsSignIn) {
        mName = name;
        mNeedsSignIn = needsSignIn;
    }

    boolean needsSignIn() {
        return mNeedsSignIn;
    }

    @Override
    public String toString() {
        return mName;
    }
}
