// Stand-in for the GalleryFinal picture picker library (cn.finalteam.galleryfinal), written from
// the app's callers: picks one of the device's pictures in GalleryPickerActivity, crops it for
// real (centre cut, square or to the asked width:height) into a new JPEG in the app's cache dir
// and hands the file's path to the callback. There is no camera here: openCamera opens the same
// picker (under the test host nothing would answer a camera intent).
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    // The pick in progress, read by the picker activity.
    static int pendingRequestCode;
    static FunctionConfig pendingConfig;
    static OnHanlderResultCallback pendingCallback;

    // The shape openCrop uses: that of the last pick (square when it named none).
    private static FunctionConfig lastConfig;

    private static int cropCount;

    /** Picks one picture, as it is. */
    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        openGallerySingle(requestCode, null, callback);
    }

    /** Picks one picture, cropped as the config asks. */
    public static void openGallerySingle(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        pendingRequestCode = requestCode;
        pendingConfig = config;
        pendingCallback = callback;
        lastConfig = config;
        Context context = appContext();
        Intent intent = new Intent(context, GalleryPickerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** No camera: the same picker as openGallerySingle. */
    public static void openCamera(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        openGallerySingle(requestCode, config, callback);
    }

    /** Crops the picture at path to the last pick's shape (square by default), no screen. */
    public static void openCrop(int requestCode, String path, OnHanlderResultCallback callback) {
        FunctionConfig config = lastConfig != null && lastConfig.isCrop() ? lastConfig : null;
        try {
            String out = crop(path, config);
            callback.onHanlderSuccess(requestCode, Collections.singletonList(new PhotoInfo(out)));
        } catch (IOException e) {
            callback.onHanlderFailure(requestCode, e.getMessage());
        }
    }

    /** Called by the picker with the chosen picture's path. */
    static void picked(String path) {
        OnHanlderResultCallback callback = pendingCallback;
        FunctionConfig config = pendingConfig;
        int requestCode = pendingRequestCode;
        pendingCallback = null;
        if (callback == null) {
            return;
        }
        try {
            String result = config != null && config.isCrop() ? crop(path, config) : path;
            callback.onHanlderSuccess(requestCode, Collections.singletonList(new PhotoInfo(result)));
        } catch (IOException e) {
            callback.onHanlderFailure(requestCode, e.getMessage());
        }
    }

    /** Called by the picker when it is left without a choice. */
    static void cancelled() {
        OnHanlderResultCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onHanlderFailure(pendingRequestCode, "cancelled");
        }
    }

    /**
     * Cuts the largest centred part of the given shape out of the picture (square when config is
     * null or asks for square; else cropWidth:cropHeight, then scaled to exactly that size) and
     * writes it as a new JPEG in the cache dir. Returns the new file's path.
     */
    static String crop(String path, FunctionConfig config) throws IOException {
        Bitmap src = null;
        if (path != null && new File(path).isFile()) {
            InputStream in = new FileInputStream(path);
            try {
                src = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        }
        if (src == null) {
            throw new IOException("not a picture: " + path);
        }
        boolean square = config == null || config.isCropSquare();
        int rw = square ? 1 : config.getCropWidth();
        int rh = square ? 1 : config.getCropHeight();
        int w = src.getWidth();
        int h = src.getHeight();
        int cw = w;
        int ch = (int) ((long) w * rh / rw);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * rw / rh);
        }
        cw = Math.max(1, cw);
        ch = Math.max(1, ch);
        Bitmap out = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
        if (!square) {
            out = Bitmap.createScaledBitmap(out, rw, rh, true);
        }
        File dir = appContext().getCacheDir();
        File file;
        synchronized (GalleryFinal.class) {
            file = new File(dir, "crop_" + System.currentTimeMillis() + "_" + (++cropCount) + ".jpg");
        }
        OutputStream os = new FileOutputStream(file);
        try {
            if (!out.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            os.close();
        }
        return file.getAbsolutePath();
    }

    /** The running application: the callers hand this library no context. */
    static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
