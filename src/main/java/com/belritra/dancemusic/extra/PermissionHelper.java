/*
 * Wraps a PermissionUtils instance: it passes the alPermissions list with request code 1 and the
 * fixed rationale "Permission Needed", and relays the host's permission results back to it.
 */
package com.belritra.dancemusic.extra;

import android.content.Context;

import java.util.ArrayList;

public class PermissionHelper {
    private Context context;
    public static final int PERMISSION_REQUEST=1;
    public PermissionUtils permissionUtils;
    ArrayList<String> alPermissions;

    public PermissionHelper(PermissionUtils.PermissionResultCallback mCallback, Context context) {
        this.context = context;

        alPermissions = new ArrayList<>();

        permissionUtils = new PermissionUtils(context, mCallback);
    }

    public void checkPermission() {
        String rationale = "Permission Needed";
        permissionUtils.check_permission(alPermissions, rationale, PERMISSION_REQUEST);
    }

    /**
     * The host forwards its permission result here unchanged, so PermissionUtils sees the outcome
     * for PERMISSION_REQUEST.
     */
    public void onResuleRequestPermission(int requestCode, String[] permissions, int[] grantResults) {

        permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
