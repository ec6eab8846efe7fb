/*
 * Stand-in for Google Mobile Ads (not served by any registry here, and an ad service is not
 * rebuilt): only the members the app calls. No ad is ever requested or loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Does nothing here, while the library starts the ads SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
