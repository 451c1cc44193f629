/** Stand-in for the Fabric SDK's Fabric: with() accepts the kits and starts nothing. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
