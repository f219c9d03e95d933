package com.dorterex.androidclient.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {

    // writes the bitmap into the file as JPEG; a bitmap that could not be decoded leaves the file as it is
    public static void compress(Bitmap bitmap, File file) throws FileNotFoundException {
        if (bitmap == null) {
            return;
        }
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
