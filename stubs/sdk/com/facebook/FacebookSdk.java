// Stand-in for the Facebook SDK (not the real SDK): nothing to set up, no app id and no network.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    public static void sdkInitialize(Context applicationContext) {
    }
}
