/*
 * Asks the context's ConnectivityManager for the active network on every call, so the answer is
 * never cached; a null active network reads as offline, as does one that exists but is not
 * connected.
 */
package com.belritra.dancemusic.extra;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the system reports a connected active network.
 */
public class NetworkUtil {
    private Context mContext;

    public NetworkUtil(Context context) {
        mContext = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
