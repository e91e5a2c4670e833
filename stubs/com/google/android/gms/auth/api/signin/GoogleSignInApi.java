package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Arrays;

/**
 * Stand-in for Play services' GoogleSignInApi (outside code), no network: the sign-in screen is
 * SignInHubActivity, which answers with an account of the device's AccountManager; that account
 * stays signed in (GoogleApiClient.sDefaultAccount) until sign-out, revoke or its removal from
 * the device.
 */
public class GoogleSignInApi {
    private static final int SIGN_IN_REQUIRED = 4;
    private static final int SIGN_IN_CANCELLED = 12501;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent().setClassName("com.google.android.gms", SignInHubActivity.class.getName());
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "SIGN_IN_CANCELLED"));
        }
        GoogleApiClient.sDefaultAccount = new Account(name, SignInHubActivity.ACCOUNT_TYPE);
        return new GoogleSignInResult(new GoogleSignInAccount(name), new Status(0, null));
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        Account account = GoogleApiClient.sDefaultAccount;
        Account[] accounts = AccountManager.get(client.getContext()).getAccountsByType(SignInHubActivity.ACCOUNT_TYPE);
        if (account == null || !Arrays.asList(accounts).contains(account)) {
            return new OptionalPendingResult<GoogleSignInResult>(new GoogleSignInResult(null, new Status(SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED")));
        }
        return new OptionalPendingResult<GoogleSignInResult>(new GoogleSignInResult(new GoogleSignInAccount(account.name), new Status(0, null)));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        GoogleApiClient.sDefaultAccount = null;
        return new PendingResult<Status>(new Status(0, null));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        // Same as sign-out in this stub; the SDK also revokes the scopes the app was granted.
        return signOut(client);
    }
}
