// Stand-in for Fabric's io.fabric.sdk.android.Kit (the Fabric SDK is retired and not served): a kit that Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Fabric's Kit is generic and declares getVersion, getIdentifier and doInBackground instead.
 */
public abstract class Kit {
    protected abstract void onStart(Context context);
}
