// Stand-in for the unserved Fabric SDK's io.fabric.sdk.android.Kit: a component Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    /** Called once by Fabric.with with the application context. */
    protected void onStart(Context context) {
    }
}
