package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's login and share screen (outside code): it answers at once, as a
 * user would, with the first Facebook account of the device's AccountManager, or cancels when
 * there is none.
 */
public class FacebookActivity extends Activity {
    static final String ACCOUNT_TYPE = "com.facebook.auth.login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("user_id", String.valueOf(accounts[0].name.hashCode() & 0x7fffffff))
                    .putExtra("user_name", accounts[0].name));
        }
        finish();
    }
}
