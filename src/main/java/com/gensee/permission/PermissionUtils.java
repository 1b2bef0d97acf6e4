/*
 * Answers permission questions for the camera and external-storage reading: whether the platform
 * asks at runtime, whether a permission is missing now, and whether it was asked for before. The
 * asked-before flags are booleans in GLiveSharePreferences, which PermissionsHelper sets to true
 * just before it shows the system request.
 */
package com.gensee.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.gensee.app.GLiveSharePreferences;

public class PermissionUtils {

    /**
     * Package-private so PermissionsHelper can write these keys; the getters below only read them.
     */
    static final String KEY_CAMERA_REQUESTED = "permission.camera.requested";
    static final String KEY_READ_REQUESTED = "permission.read.requested";

    public static boolean isOverMarshmallow() {
        // Runtime permission requests start at API 23 (M); below it, manifest permissions are
        // granted at install.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    static boolean isDenied(Context context, String permission) {
        // Any answer other than PERMISSION_GRANTED counts as denied.
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isCameraPermissionDenied(Activity activity) {
        return isDenied(activity, Manifest.permission.CAMERA);
    }

    public static boolean isReadExternalStoragePermissionDenied(Activity activity) {
        return isDenied(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Whether the user was asked for the camera before (then a denial is final and only explained).
     */
    public static boolean isCameraPermissionRequested() {
        return GLiveSharePreferences.getIns().getBoolean(KEY_CAMERA_REQUESTED);
    }

    public static boolean isReadPermissionRequested() {
        return GLiveSharePreferences.getIns().getBoolean(KEY_READ_REQUESTED);
    }
}
