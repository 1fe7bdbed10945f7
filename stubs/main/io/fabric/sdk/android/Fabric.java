// Stand-in for Fabric's io.fabric.sdk.android.Fabric (Fabric is not served): a plain stand-in for the
// crash-reporting service's start; it takes the kits and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
