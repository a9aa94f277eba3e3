/*
 * Saves pictures made for sharing as JPEG files in one external-storage folder and hands back
 * their paths.
 */
package com.app.demos.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures the app makes for sharing, kept in the folder "shop_share" on the external storage.
 */
public class SDUtil {

    private static final String TAG = "SDUtil";

    /**
     * Writes bitmap as a JPEG named name (replacing a file of that name) and returns its path, or
     * null when it cannot be written.
     */
    public static String saveImage(Bitmap bitmap, String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), "shop_share");
        // mkdirs returns false when the folder already exists; that result is ignored, and a real
        // failure shows up as the IOException below.
        folder.mkdirs();
        File file = new File(folder, name);
        // try-with-resources closes the stream on both the success and the failure path.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the most detail at the largest file size; JPEG drops any
            // transparency.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "cannot save " + file, e);
            return null;
        }
        return file.getAbsolutePath();
    }
}
