package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Play services' sign-in, account-picker and consent screen (outside code): it
 * answers at once, as a user would. Sign-in and the picker take the first Google account of the
 * device's AccountManager; consent for a named account (KEY_ACCOUNT_NAME) is given when the device
 * holds that account. It cancels when there is no such account.
 */
public class SignInHubActivity extends Activity {
    public static final String ACCOUNT_TYPE = "com.google";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean consent = getIntent().hasExtra(AccountManager.KEY_ACCOUNT_NAME);
        String wanted = getIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        Account chosen = null;
        for (Account account : AccountManager.get(this).getAccountsByType(ACCOUNT_TYPE)) {
            if (chosen == null && (!consent || account.name.equals(wanted))) {
                chosen = account;
            }
        }
        if (chosen == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, chosen.name)
                    .putExtra(AccountManager.KEY_ACCOUNT_TYPE, ACCOUNT_TYPE));
        }
        finish();
    }
}
