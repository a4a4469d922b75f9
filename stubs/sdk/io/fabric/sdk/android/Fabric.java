// Stand-in for Fabric (not the real SDK): the kits need no start-up and no network here.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
