package com.gensee.permission;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.utils.GenseeLog;
import com.gensee.view.beauty.GSLocalVideoView;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions. A request either reports to the activity's methods marked with
 * PermissionSucceed / PermissionFail for its request code, or to a BaseActivity callback.
 */
public class PermissionsHelper {

    private static final String TAG = "PermissionsHelper";
    public static final int REQUEST_CAMERA = 2001;
    public static final int REQUEST_READ_STORAGE = 2002;

    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];

    private PermissionsHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionsHelper with(Activity activity) {
        return new PermissionsHelper(activity);
    }

    public PermissionsHelper requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionsHelper requestPermission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Asks for the permissions that are not granted yet; with none left, reports success at once.
     */
    public void request() {
        List<String> denied = deniedOf(activity, permissions);
        if (!PermissionUtils.isOverMarshmallow() || denied.isEmpty()) {
            invoke(activity, PermissionSucceed.class, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        }
    }

    /**
     * Result of a with(...) request: the marked method of the activity for this code runs.
     */
    public static void requestPermissionResult(Activity activity, int requestCode, String[] permissions) {
        invoke(activity, granted(activity, permissions) ? PermissionSucceed.class : PermissionFail.class, requestCode);
    }

    /**
     * Result of a camera or storage request: the camera callback, or for storage the activity's
     * permission callback.
     */
    public static void requestPermissionResult(Activity activity, int requestCode,
                                               BaseActivity.CameraPermissionCallback cameraCallback, String[] permissions) {
        BaseActivity.PermissionResultCallback callback = cameraCallback;
        if (requestCode == REQUEST_READ_STORAGE && activity instanceof BaseActivity) {
            callback = ((BaseActivity) activity).getPermissionResultCallback();
        }
        if (callback == null) {
            return;
        }
        if (granted(activity, permissions)) {
            callback.onSuccess();
        } else {
            callback.onFail();
        }
    }

    public static void requestCameraPermission(Activity activity) {
        GLiveSharePreferences.getIns().putBoolean(PermissionUtils.KEY_CAMERA_REQUESTED, true);
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    /**
     * Asks for the camera and opens it on the given view once granted.
     */
    public static void requestCameraPermissionAndOpen(BaseActivity activity, final GSLocalVideoView videoView) {
        activity.setCameraPermissionCallback(new BaseActivity.CameraPermissionCallback() {
            @Override
            public void onSuccess() {
                videoView.reOpenCamera();
            }

            @Override
            public void onFail() {
                GenseeLog.w(TAG, "camera permission denied");
            }
        });
        requestCameraPermission(activity);
    }

    /**
     * Runs next at once when reading the storage is allowed, else after the user allows it.
     */
    public static void requestReadStoragePermissionAndNext(BaseActivity activity,
                                                           BaseActivity.PermissionResultCallback next) {
        if (!PermissionUtils.isReadExternalStoragePermissionDenied(activity)) {
            next.onSuccess();
            return;
        }
        activity.setPermissionResultCallback(next);
        GLiveSharePreferences.getIns().putBoolean(PermissionUtils.KEY_READ_REQUESTED, true);
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                REQUEST_READ_STORAGE);
    }

    /** An answer grants when it names the permissions and none is denied; a cancelled request names none. */
    private static boolean granted(Activity activity, String[] permissions) {
        return permissions != null && permissions.length > 0 && deniedOf(activity, permissions).isEmpty();
    }

    private static List<String> deniedOf(Activity activity, String[] permissions) {
        List<String> denied = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (PermissionUtils.isDenied(activity, permission)) {
                    denied.add(permission);
                }
            }
        }
        return denied;
    }

    private static void invoke(Activity activity, Class<? extends Annotation> mark, int requestCode) {
        for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Annotation annotation = method.getAnnotation(mark);
                int code = annotation instanceof PermissionSucceed ? ((PermissionSucceed) annotation).requestCode()
                        : annotation instanceof PermissionFail ? ((PermissionFail) annotation).requestCode() : -1;
                if (annotation != null && code == requestCode) {
                    try {
                        method.setAccessible(true);
                        method.invoke(activity);
                    } catch (Exception e) {
                        GenseeLog.e(TAG, e);
                    }
                    return;
                }
            }
        }
    }
}
