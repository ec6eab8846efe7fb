/*
 * Turns each broadcast it receives into an app-local broadcast that carries "CONNECTED" or
 * "NOTCONNECTED" under the extra "isConnected". The status comes from a new NetworkUtil on each
 * call, and the incoming intent's contents are never read.
 */
package com.belritra.dancemusic.extra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        String status = "NOTCONNECTED";
        if (checkInternet(context)) {
            status = "CONNECTED";
        }
        Log.e("network reciever", status + "");

        // Both states use the same action string, so receivers must read the extra to learn which
        // state applies.
        Intent intent1 = new Intent("com.belritra.radiomascandela.extra.NetworkChangeReceiver.NOTCONNECTED");
        intent1.putExtra("isConnected", status);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);

    }

    boolean checkInternet(Context context) {
        NetworkUtil serviceManager = new NetworkUtil(context);
        if (serviceManager.isNetworkAvailable()) {
            return true;
        } else {
            return false;
        }
    }
}
