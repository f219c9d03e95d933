/*
 * The host activity drives this in steps. show either asks for storage read permission or opens
 * the gallery picker. The activity must forward onRequestPermissionsResult to
 * handlePermissionResult and onActivityResult to handleActivityResult. A grant runs show again,
 * which then opens the picker; a refusal does nothing. The picked image is copied into the cache
 * directory and the listener gets the copy's path.
 */
package com.dorterex.androidclient.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks an image from the gallery and hands the path of a copy of it to the listener.
 */
public class FileChooser {

    private static final int REQUEST_CODE_PICK = 10000005;
    private static final int REQUEST_CODE_READ_PERMISSION = 10002;

    private final Activity activity;
    private OnFileChosenListener listener;

    public interface OnFileChosenListener {
        void onFileChosen(String imagePath);
    }

    public FileChooser(Activity activity) {
        this.activity = activity;
    }

    public void setOnFileChosenListener(OnFileChosenListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_READ_PERMISSION);
        } else {
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    REQUEST_CODE_PICK);
        }
    }

    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_READ_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            show();
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PICK || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Each pick gets its own file named by the current time in milliseconds, so earlier copies
        // stay in the cache.
        File file = new File(activity.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies 8192 bytes at a time until read returns -1 at the end of the stream.
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            // A failed open or copy is only logged and the path below is still handed on, so the
            // file can be empty or partial.
            LogUtils.log(e.getMessage());
        }
        // Without a listener the copy is still made, but nothing is told about it.
        if (listener != null) {
            listener.onFileChosen(file.getPath());
        }
    }
}
