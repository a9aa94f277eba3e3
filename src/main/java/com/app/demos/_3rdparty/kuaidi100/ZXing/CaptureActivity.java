/*
 * Camera screen that reads a code from preview frames. The camera is opened on resume and released
 * on pause. Preview starts only when both the camera and the SurfaceView's surface exist,
 * whichever comes second. Each frame goes through decode, which tries the luminance plane as it is
 * and then turned a quarter. The first text found sets found, which ends frame handling and stops
 * any later reopening. showResult puts the text on screen and on the clipboard, then closes the
 * screen after 1.5 seconds.
 */
package com.app.demos._3rdparty.kuaidi100.ZXing;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.app.demos.base.BaseUi;
import com.app.demos.util.PermissionUtil;
import com.ellevex.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a bar code or QR code (a parcel's tracking number) from the camera's preview frames. The
 * text found is shown, copied to the clipboard so the owner can paste it into the order's
 * tracking number field, and the screen closes shortly after.
 */
public class CaptureActivity extends BaseUi implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceHolder holder;
    private TextView resultTv;
    private Camera camera;
    /**
     * Set by the surface callbacks; openCamera starts the preview only while this is true.
     */
    private boolean hasSurface;
    /**
     * Once true it stays true: later frames are ignored and the camera is not reopened on a later
     * resume.
     */
    private boolean found;
    private int previewWidth, previewHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_capture);
        View titletop = findViewById(R.id.id_title_bar);
        titletop.findViewById(R.id.left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        resultTv = (TextView) findViewById(R.id.capture_result);
        holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        holder.addCallback(this);
        // Asked for after the surface callback is registered. The camera itself is opened in
        // onResume.
        PermissionUtil.cameraPermission(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The frame callback is removed before release so that no frame reaches decode once
            // the camera is gone.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void openCamera() {
        if (camera != null || found) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            toast("无法打开相机");
            return;
        }
        camera.setDisplayOrientation(90);
        // Frames are interpreted with this preview size, which is read once when the camera opens.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        camera.setPreviewCallback(this);
        // If the surface is not ready yet, surfaceCreated starts the preview later.
        if (hasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            toast("无法打开相机");
        }
    }

    // Frames arrive on the thread that opened the camera (this screen's); each is tried until one
    // holds a code.
    @Override
    public void onPreviewFrame(byte[] data, Camera c) {
        if (found || data == null) {
            return;
        }
        String text = decode(data, previewWidth, previewHeight);
        if (text != null) {
            showResult(text);
        }
    }

    private void showResult(String text) {
        // Set before anything else so that frames already queued return at once.
        found = true;
        if (camera != null) {
            camera.setPreviewCallback(null);
        }
        resultTv.setText(text);
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("扫描结果", text));
        toast("已复制：" + text);
        // Posted on the result view so that finish runs on the UI thread after 1.5 seconds, while
        // the result stays visible.
        resultTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);
    }

    /**
     * The text of the code in a preview frame (NV21: the luminance plane first, width by height),
     * or null when none is found. The frame is also tried turned a quarter, since a bar code held
     * upright in front of a phone held upright lies across the camera's landscape frame.
     */
    public static String decode(byte[] yuv, int width, int height) {
        String text = decodeLuminance(yuv, width, height);
        if (text == null) {
            // A clockwise quarter turn of the luminance plane only: pixel (x, y) of a
            // width-by-height frame moves to row x, column height-1-y. For example, in a 4x2 frame
            // the pixel (0, 0) lands at index 1.
            byte[] turned = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    turned[x * height + height - 1 - y] = yuv[y * width + x];
                }
            }
            // Width and height are swapped because the turned image is height pixels wide.
            text = decodeLuminance(turned, height, width);
        }
        return text;
    }

    private static String decodeLuminance(byte[] luminance, int width, int height) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // Only the first width*height bytes are read, so the colour data after the luminance plane
        // is ignored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
        try {
            // ReaderException covers frames with no code, as well as frames where a code is found
            // but cannot be read, so decode simply moves on to the next try or frame.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The camera is kept but the preview stops. surfaceCreated restarts it if the camera is
        // still held.
        hasSurface = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
