/*
 * Checks the camera and external storage runtime permissions and asks for missing ones. Public
 * checks report the permission state and start a request when one is needed. Private helpers
 * request only on API 23 and above, and only while the permission is still missing. Results arrive
 * later through the activity's permission callback, with request code 1 for camera and 2 for
 * storage or for all three.
 */
package com.raltero.testcpp.image;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    /**
     * Returns true when camera or write storage is missing and false when both are granted. If
     * camera is granted but write is missing, only storage is requested; if both are missing, all
     * three are requested; if only camera is missing, nothing is requested.
     */
    public static boolean checkAllPermissions(Activity context) {
        boolean isPermission = true;
        boolean isCameraGranted = ContextCompat.checkSelfPermission(context, CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!isCameraGranted) {
            isPermission = false;
            Log.i("PermissionUtils", "checkAllPermission_CAMERA");
        }
        boolean isWriteGranted = ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!isWriteGranted && isPermission) {
            isPermission = false;
            Log.i("PermissionUtils", "checkAllPermission_WRITE_EXTERNAL_STORAGE && isPermission ");
            requestStoragePermission(context);
        }else  if (ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            isPermission = false;
            Log.i("PermissionUtils", "checkAllPermission_WRITE_EXTERNAL_STORAGE  ");
            requestAllPermissions(context);
        }
        return !isPermission;
    }

    public static boolean checkCameraPermission(Activity context) {
        // Returns the state from before any request, so a grant is seen only on a later call.
        boolean isPermission = ContextCompat.checkSelfPermission(context, CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!isPermission) {
            requestCameraPermission(context);
        }
        return isPermission;
    }

    public static boolean checkStoragePermission(Activity context) {
        boolean isPermission = ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!isPermission) {
            requestStoragePermission(context);
        }
        return isPermission;
    }

    private static void requestAllPermissions(Activity context) {
        // Below API 23 permissions are granted at install, so no runtime request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Read storage and camera are asked for only when write storage is missing.
            if (ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context,
                        new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA}, 2);
            }
        }
    }

    private static void requestCameraPermission(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context, new String[]{CAMERA}, 1);
            }
        }
    }

    private static void requestStoragePermission(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context,
                        new String[]{WRITE_EXTERNAL_STORAGE}, 2);
            }
        }
    }
}
