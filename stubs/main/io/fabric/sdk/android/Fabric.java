// Stand-in for Fabric's io.fabric.sdk.android.Fabric (Fabric is not served): a plain stand-in for the
// crash-reporting service's start; it keeps the kits it was started with and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric(Arrays.asList(kits));
    }
}
