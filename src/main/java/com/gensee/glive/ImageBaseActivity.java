package com.gensee.glive;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.gensee.utils.GenseeLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Network-aware base of the live rooms that can also fetch a picture: from the gallery or from
 * the camera. The picture is copied into the app's cache and handed to onPhotoCopy.
 */
public abstract class ImageBaseActivity extends NetStatusActivity {
    protected static final int REQUEST_PICK_PHOTO = 0x3001;
    protected static final int REQUEST_TAKE_PHOTO = 0x3002;
    private File cameraFile;

    /** Opens the gallery; the chosen picture arrives in onPhotoCopy. */
    public void selectPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    /** Opens the camera; the photo taken arrives in onPhotoCopy. */
    public void takePhoto() {
        cameraFile = newPhotoFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    private File newPhotoFile() {
        File dir = new File(getCacheDir(), "photo");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + ".jpg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_TAKE_PHOTO && cameraFile != null && cameraFile.exists()) {
            onPhotoCopy(cameraFile.getAbsolutePath());
        } else if (requestCode == REQUEST_PICK_PHOTO && data != null && data.getData() != null) {
            String path = copyPhoto(data.getData());
            if (path != null) {
                onPhotoCopy(path);
            }
        }
    }

    /** The picture behind uri as a file of its own, or null when it cannot be read. */
    private String copyPhoto(Uri uri) {
        File file = newPhotoFile();
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            GenseeLog.e(TAG, "copyPhoto " + e);
            return null;
        }
    }

    /**
     * A picture was fetched and copied to path.
     */
    protected void onPhotoCopy(String path) {
    }
}
