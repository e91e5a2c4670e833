package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Scope (outside code): an OAuth scope.
 */
public final class Scope {
    private final String mUri;

    public Scope(String uri) {
        mUri = uri;
    }

    @Override
    public String toString() {
        return mUri;
    }
}
