/*
 * Callback contract for toggling the ad view and the metadata display.
 */
package com.belritra.dancemusic.interfaces;

public interface AccessFragmentViews {

    void setVisibilityForAdView(boolean show);
    void setMetaData(boolean status);
}
