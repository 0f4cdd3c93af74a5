package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Fabric: starts the given kits on this device only (no Fabric service here).
 */
public class Fabric {

    public static void with(Context context, Kit... kits) {
        // Each call starts the kits again, unlike Fabric, which sets up only once.
        for (Kit kit : kits) {
            kit.onStart(context.getApplicationContext());
            Log.i("Fabric", "Started " + kit.getClass().getSimpleName());
        }
    }
}
