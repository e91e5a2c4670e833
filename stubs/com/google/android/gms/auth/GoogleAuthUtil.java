package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import java.util.UUID;

/**
 * Stand-in for Play services' GoogleAuthUtil (outside code), no network: an account that the
 * device's AccountManager holds gets an OAuth token of its own; any other name needs the user
 * (the sign-in screen, which cannot consent for an account that is not on the device).
 */
public final class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType(SignInHubActivity.ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                return "ya29." + UUID.nameUUIDFromBytes(accountName.getBytes());
            }
        }
        Intent consent = new Intent().setClassName("com.google.android.gms", SignInHubActivity.class.getName())
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
        throw new UserRecoverableAuthException("NeedPermission", consent);
    }

    /**
     * Does nothing here, so getToken repeats the same token, whereas the SDK clears it from its
     * cache.
     */
    public static void clearToken(Context context, String token) {
    }
}
