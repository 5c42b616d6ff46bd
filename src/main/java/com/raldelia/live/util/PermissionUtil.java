/*
 * Checks and requests the runtime permissions the app needs for audio, camera and external storage
 * through the AndroidX compat helpers. Each public method sends a permission request,
 * checkPermission and writePermission only when something is missing, and then returns whether the
 * permission is granted at that moment. The user's answer arrives later through the Activity's
 * permission-result callback, so a true result reflects only grants made before the call.
 */
package com.raldelia.live.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {
    //权限请求序号
    private static final int PERMISSION_REQ_ID = 22;
    //设定请求权限
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static boolean requestPermission(Activity myActivity, String permission, int permission_req_id) {
        ActivityCompat.requestPermissions(myActivity, new String[]{permission}, permission_req_id);
        // Checked right after the request is sent, before the user can answer, so it reports the
        // grant state from before the dialog.
        return checkSelfPermission(myActivity,permission);
    }

    //检测权限
    public static boolean checkPermission(Activity myActivity) {
        String permissionNeeded;
        boolean missing = false;
        permissionNeeded=REQUESTED_PERMISSIONS[0];
        if (!checkSelfPermission(myActivity, permissionNeeded)) {
            missing = true;
        }
        permissionNeeded=REQUESTED_PERMISSIONS[1];
        if (!checkSelfPermission(myActivity, permissionNeeded)) {
            missing = true;
        }
        permissionNeeded=REQUESTED_PERMISSIONS[2];
        if (!checkSelfPermission(myActivity, permissionNeeded)) {
            missing = true;
        }
        permissionNeeded=REQUESTED_PERMISSIONS[3];
        if (!checkSelfPermission(myActivity, permissionNeeded)) {
            missing = true;
        }
        // All four are requested together, including ones already granted, when any one of them is
        // missing.
        if (missing) {
            ActivityCompat.requestPermissions(myActivity, REQUESTED_PERMISSIONS, PERMISSION_REQ_ID);
        }

        // True only if all four are granted at this point; a request sent just above has not been
        // answered yet.
        return (    checkSelfPermission(myActivity, REQUESTED_PERMISSIONS[0])
                && checkSelfPermission(myActivity, REQUESTED_PERMISSIONS[1])
                && checkSelfPermission(myActivity, REQUESTED_PERMISSIONS[2])
                && checkSelfPermission(myActivity, REQUESTED_PERMISSIONS[3])  );
    }

    //写文件权限请求申请
    public static boolean writePermission(Activity myActivity) {

        String permissionNeeded = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (!checkSelfPermission(myActivity, permissionNeeded)) {
            ActivityCompat.requestPermissions(myActivity, new String[]{permissionNeeded}, 1003);
        }
        if (!checkSelfPermission(myActivity, permissionNeeded)) {
          return false;
        }

        return true;
    }
    //检测权限
    private static boolean checkSelfPermission(Activity myActivity,String permission) {
        if (ContextCompat.checkSelfPermission(myActivity,
                permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        return true;
    }

}
