// Stand-in for Twitter Kit (not the real SDK): the API services the app calls.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;

public class TwitterApiClient {

    public AccountService getAccountService() {
        return new AccountService();
    }
}
