/*
 * Reduces a permission list to the ones the activity lacks, then reports success at once, asks
 * through a rationale dialog whose OK sends the request, or sends the request directly. The
 * activity must pass its own onRequestPermissionsResult through to this object, which matches the
 * request code stored by the last check_permission and sorts the answers into one of four
 * callbacks. Only one code is held at a time, so a later check replaces the earlier one.
 */
package com.belritra.dancemusic.extra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks the activity it was given for the permissions not yet granted, and reports the outcome of
 * one request code to its callback.
 */
public class PermissionUtils {
    private Activity current_activity;
    private PermissionResultCallback permissionResultCallback;
    private String dialog_content = "";
    private int req_code;

    public PermissionUtils(Context context, PermissionResultCallback callback) {
        // The context is cast, so it has to be an Activity or construction throws
        // ClassCastException.
        this.current_activity = (Activity) context;
        this.permissionResultCallback = callback;
    }

    /**
     * Reports PermissionGranted at once when everything asked for is held already; otherwise asks
     * for the rest, after the rationale where the system says one is due.
     */
    public void check_permission(ArrayList<String> permissions, String dialog_content, int request_code) {
        this.dialog_content = dialog_content;
        // req_code is both what request() sends and what onRequestPermissionsResult later compares
        // against.
        this.req_code = request_code;

        final ArrayList<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(current_activity, permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        if (needed.isEmpty()) {
            permissionResultCallback.PermissionGranted(request_code);
        } else if (shouldShowRationale(needed)) {
            new AlertDialog.Builder(current_activity)
                    .setMessage(dialog_content)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request(needed);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            request(needed);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answers for any other code are dropped, including those for a check that a later one
        // replaced.
        if (requestCode != req_code) {
            return;
        }
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        // The loop stops at the shorter array, so empty arrays give two empty lists and fall into
        // the PermissionGranted branch.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }

        // The order decides the outcome: any grant among denials gives PartialPermissionGranted
        // with only the granted names, such as PHONE denied and INTERNET granted reporting
        // [INTERNET]. Only a full denial reaches the rationale check, which separates
        // PermissionDenied from NeverAskAgain.
        if (denied.isEmpty()) {
            permissionResultCallback.PermissionGranted(req_code);
        } else if (!granted.isEmpty()) {
            permissionResultCallback.PartialPermissionGranted(req_code, granted);
        } else if (shouldShowRationale(denied)) {
            permissionResultCallback.PermissionDenied(req_code);
        } else {
            permissionResultCallback.NeverAskAgain(req_code);
        }
    }

    private void request(ArrayList<String> permissions) {
        ActivityCompat.requestPermissions(current_activity, permissions.toArray(new String[permissions.size()]), req_code);
    }

    private boolean shouldShowRationale(ArrayList<String> permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(current_activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public interface PermissionResultCallback {
        void PermissionGranted(int request_code);

        void PartialPermissionGranted(int request_code, ArrayList<String> granted_permissions);

        void PermissionDenied(int request_code);

        void NeverAskAgain(int request_code);
    }
}
