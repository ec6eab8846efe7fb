/*
 * Stand-in for Google Mobile Ads (see MobileAds): the ad callbacks, which are never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
