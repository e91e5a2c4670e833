package com.vk.sdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the VK SDK's login screen (outside code): it answers at once, as a user would, with
 * the first VK account of the device's AccountManager, or cancels when there is none.
 */
public class VKServiceActivity extends Activity {
    static final String ACCOUNT_TYPE = "com.vkontakte.account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            // The id derives from the account name, not from VK.
            setResult(RESULT_OK, new Intent().putExtra("user_id", String.valueOf(accounts[0].name.hashCode() & 0x7fffffff))
                    .putExtra("user_name", accounts[0].name));
        }
        finish();
    }
}
