/*
 * Draws a text as a black-on-white QR code bitmap by asking ZXing for a bit matrix and turning
 * each module into one pixel.
 */
package com.app.demos._3rdparty.kuaidi100.ZXing;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QRCodeUtil {

    private static final String TAG = "QRCodeUtil";

    /**
     * Draws content as a black-on-white QR code bitmap of width x height pixels (larger when the
     * code needs more modules than that). Returns null when the content cannot be encoded.
     */
    public static Bitmap create2DCoderBitmap(String content, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Quiet zone of one module around the code, instead of the writer's larger default.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            Log.e(TAG, "cannot encode " + content, e);
            return null;
        }
        // The matrix size, not the requested size, sets the bitmap size, because the writer may
        // return a larger matrix than was asked for.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The array is filled row by row, at index y * w + x, which is the layout
                // setPixels expects with a stride of w.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
