/*
 * Lets a live screen get a picture from the gallery or the camera and hands a local file path to
 * onPhotoCopy, which subclasses override. Both routes use a .jpg named by timestamp under the
 * cache's photo folder. The camera writes straight into that file through a FileProvider URI,
 * while a gallery pick is streamed into it by copyPhoto. onActivityResult tells the two apart by
 * request code, and cameraFile carries the camera's target file from takePhoto to the result. When
 * camera permission is missing it is requested first, and a grant runs takePhoto again through the
 * stored callback.
 */
package com.gensee.glive;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.gensee.permission.PermissionUtils;
import com.gensee.permission.PermissionsHelper;
import com.gensee.utils.GenseeLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Network-aware base of the live rooms that can also fetch a picture: from the gallery or from
 * the camera. The picture is copied into the app's cache and handed to onPhotoCopy.
 */
public abstract class ImageBaseActivity extends NetStatusActivity {
    /**
     * These request codes route the results in onActivityResult, so a subclass's own request codes
     * must not reuse them.
     */
    protected static final int REQUEST_PICK_PHOTO = 0x3001;
    protected static final int REQUEST_TAKE_PHOTO = 0x3002;
    private File cameraFile;

    /** Opens the gallery; the chosen picture arrives in onPhotoCopy. */
    public void selectPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    /** Opens the camera (asking for it first); the photo taken arrives in onPhotoCopy. */
    public void takePhoto() {
        // Without permission, a callback is stored and the request is made.
        // onRequestPermissionsResult hands that callback to PermissionsHelper, and its onSuccess
        // calls takePhoto again. The return keeps the camera from launching before permission is
        // granted.
        if (PermissionUtils.isCameraPermissionDenied(this)) {
            setCameraPermissionCallback(new CameraPermissionCallback() {
                @Override
                public void onSuccess() {
                    takePhoto();
                }

                @Override
                public void onFail() {
                    GenseeLog.w(TAG, "camera permission denied");
                }
            });
            PermissionsHelper.requestCameraPermission(this);
            return;
        }
        cameraFile = newPhotoFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera app writes the full image into cameraFile.
        // getUriForFile needs a FileProvider declared under this authority whose paths cover the
        // cache photo folder, and it throws IllegalArgumentException otherwise.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.gensee.webcast.fileprovider", cameraFile));
        // Gives the camera app write access to that content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the callback stored through setCameraPermissionCallback, so the outcome goes to
        // the onSuccess or onFail set in takePhoto.
        PermissionsHelper.requestPermissionResult(this, requestCode, getCameraPermissionCallback(), permissions);
    }

    private File newPhotoFile() {
        // The result of mkdirs is not checked; a folder that already exists is fine.
        File dir = new File(getCacheDir(), "photo");
        dir.mkdirs();
        // Only a path is built here, named by the current time in milliseconds; the file is
        // created later by the camera or by the FileOutputStream in copyPhoto.
        return new File(dir, System.currentTimeMillis() + ".jpg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed request delivers nothing for either request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The camera result carries no data to read, so the existence of the file it was told to
        // write counts as success.
        if (requestCode == REQUEST_TAKE_PHOTO && cameraFile != null && cameraFile.exists()) {
            onPhotoCopy(cameraFile.getAbsolutePath());
        } else if (requestCode == REQUEST_PICK_PHOTO && data != null && data.getData() != null) {
            // A gallery pick arrives as a content URI, not a file path, so it is copied first. A
            // null from copyPhoto means nothing is delivered.
            String path = copyPhoto(data.getData());
            if (path != null) {
                onPhotoCopy(path);
            }
        }
    }

    /** The picture behind uri as a file of its own, or null when it cannot be read. */
    private String copyPhoto(Uri uri) {
        File file = newPhotoFile();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            // openInputStream can return null; this returns before the output file is opened, so
            // no empty file is created.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            GenseeLog.e(TAG, "copyPhoto " + e);
            closeQuietly(out);
            file.delete();
            return null;
        } finally {
            // finally also runs on the early null return and on success; closeQuietly accepts null
            // and swallows the IOException of a second close.
            closeQuietly(out);
            closeQuietly(in);
        }
    }

    /**
     * Closes without throwing, so cleanup never replaces the result or the exception already being
     * handled.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * A picture was fetched and copied to path.
     */
    protected void onPhotoCopy(String path) {
    }
}
