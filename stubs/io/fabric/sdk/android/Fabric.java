// Stand-in for Fabric's io.fabric.sdk.android.Fabric (the library is served by no registry):
// with() takes the kits and returns a Fabric. Nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
