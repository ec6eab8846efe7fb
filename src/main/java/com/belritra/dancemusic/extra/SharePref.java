/*
 * Process-wide singleton over a preferences file named after the package, used to store one
 * "playingStatus" flag. getInstance must be called before any instance method, because it opens
 * the file and its single shared editor on first use. Later calls reuse these whatever context
 * they pass. Writes use commit, so each one blocks until the data is saved.
 */
package com.belritra.dancemusic.extra;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePref {
    private static SharePref sharePref = new SharePref();
    private static SharedPreferences sharedPreferences = null;
    private static SharedPreferences.Editor editor = null;
    private static final String PLAYING_STATUS = "playingStatus";

    private SharePref() {
    }

    public static SharePref getInstance(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
        }
        return sharePref;
    }



    public void setPlayingStatus(boolean statusbool) {
        editor.putBoolean(PLAYING_STATUS, statusbool);
        editor.commit();
    }

    public boolean getPlayingStatus() {
        // Returns false if the flag was never set, or if it was removed or cleared.
        return sharedPreferences.getBoolean(PLAYING_STATUS, false);
    }

    public void removePlayinstatus() {
        editor.remove(PLAYING_STATUS);
        editor.commit();
    }

    public void clearAll() {
        editor.clear();
        editor.commit();
    }
}
