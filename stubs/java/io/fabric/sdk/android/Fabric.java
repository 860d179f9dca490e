// Stand-in for the unserved Fabric SDK's io.fabric.sdk.android.Fabric: starts the given kits locally;
// nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    /** Starts the kits the first time; later calls return the same instance. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Kit kit : kits) kit.onStart(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return singleton;
    }
}
