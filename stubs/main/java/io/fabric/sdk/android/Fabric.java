/*
 * Stand-in for Fabric's crash reporting set-up (not served by the registry): it does nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
