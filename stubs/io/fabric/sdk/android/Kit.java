package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's Kit: a part that Fabric.with starts (no Fabric service here).
 */
public abstract class Kit {

    protected abstract void onStart(Context context);
}
