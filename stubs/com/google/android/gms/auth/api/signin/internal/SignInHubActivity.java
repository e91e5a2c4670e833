package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Play services' sign-in and account-picker screen (outside code): it answers at
 * once, as a user would, with the first Google account of the device's AccountManager, or
 * cancels when there is none.
 */
public class SignInHubActivity extends Activity {
    public static final String ACCOUNT_TYPE = "com.google";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, accounts[0].name)
                    .putExtra(AccountManager.KEY_ACCOUNT_TYPE, ACCOUNT_TYPE));
        }
        finish();
    }
}
