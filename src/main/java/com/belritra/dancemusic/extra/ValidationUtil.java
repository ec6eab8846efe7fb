package com.belritra.dancemusic.extra;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.app.AlertDialog;

import com.belritra.dancemusic.R;

/**
 * The network check made before playing and before each share option, and the alerts shown when
 * it fails.
 */
public class ValidationUtil {

    public static boolean isNetworkAvailable(Context context) {
        return new NetworkUtil(context).isNetworkAvailable();
    }

    /**
     * Its button closes the given activity.
     */
    public static void showNoInternetAlert(Context context, final Activity activity) {
        // The alert cannot be cancelled, so this button, which also finishes the activity, is the
        // only way to close it.
        noInternetAlert(context)
                .setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Its button only dismisses the alert.
     */
    public static void showNoInternetAlertWithoutClose(Activity activity) {
        noInternetAlert(activity).setPositiveButton(R.string.txt_ok, null).show();
    }

    /**
     * setCancelable(false) means back presses and outside taps do not close it.
     */
    private static AlertDialog.Builder noInternetAlert(Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.no_internet_title)
                .setMessage(R.string.no_internet_message)
                .setCancelable(false);
    }
}
