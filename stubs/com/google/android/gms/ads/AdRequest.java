/*
 * Stand-in for Google Mobile Ads (see MobileAds): an ad request that is never sent.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /**
         * The id is dropped here, while the library marks requests from that device as test
         * requests.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
