package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookCallback (outside code).
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
