/*
 * Stand-in for Fabric (not served by any registry here; a crash-report service is not rebuilt):
 * only the member the app calls. Nothing is reported.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * The kits are dropped here, while Fabric sets them up and starts reporting.
     */
    public static void with(Context context, Object... kits) {
    }
}
