package com.google.android.gms.common;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import java.util.ArrayList;

/**
 * Stand-in for Play services' AccountPicker (outside code): the picker is the sign-in stand-in's
 * screen, which answers with an account of the device's AccountManager.
 */
public final class AccountPicker {
    public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
            String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
            String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        // All arguments are ignored, unlike Play services' picker.
        return new Intent().setClassName("com.google.android.gms", SignInHubActivity.class.getName());
    }
}
