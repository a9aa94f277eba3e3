/*
 * Opens the camera while the screen is in front and starts the preview once both the camera and
 * the surface exist. The shutter takes one picture at a time. The result is written with save as a
 * full picture plus a thumbnail that shares its name, so the album lists it and FileOperateUtil
 * can delete both together. On success the screen either opens UiAlbum with the upload extras or
 * just closes. On failure it restarts the preview.
 */
package com.app.demos._3rdparty.multicamera.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.app.demos._3rdparty.linj.FileOperateUtil;
import com.app.demos.base.BaseUi;
import com.app.demos.util.PermissionUtil;
import com.ellevex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Camera screen: a live preview and a shutter button. The picture goes into the app's own album
 * ("photo_pics"): the JPEG as taken under "image", and a copy of at most 1024 pixels a side with
 * the same name under "thumbnail", which is what UiAlbum lists and uploads. Opened with an
 * upload_what (the banner and commodity pickers), the album then opens with the same extras so
 * the new picture can be uploaded for that purpose; opened from the album, it just closes and the
 * album reloads.
 */
public class UiCamera extends BaseUi implements SurfaceHolder.Callback {

    /**
     * Root folder passed to FileOperateUtil, giving photo_pics/image and photo_pics/thumbnail.
     */
    private static final String ALBUM_ROOT = "photo_pics";

    private SurfaceHolder holder;
    private Camera camera;
    private boolean hasSurface;
    /**
     * Guards against a second tap before the picture callback arrives. It is cleared again on
     * failure or release.
     */
    private boolean taking;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_camera);
        View titletop = findViewById(R.id.id_title_bar);
        titletop.findViewById(R.id.left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        holder = ((SurfaceView) findViewById(R.id.camera_preview)).getHolder();
        holder.addCallback(this);
        findViewById(R.id.camera_shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        PermissionUtil.cameraPermission(this);
    }

    // The camera is held only while the screen is in front; the permission dialog pauses and
    // resumes the screen, so a camera allowed there opens on the resume that follows.
    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        // Releasing also resets taking, so a picture interrupted by a pause does not block the
        // shutter after the next resume.
        releaseCamera();
        super.onPause();
    }

    private void openCamera() {
        if (camera != null) {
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
        Camera.Parameters parameters = camera.getParameters();
        // Matches the saved JPEG's orientation to the portrait preview set by
        // setDisplayOrientation.
        parameters.setRotation(90);
        camera.setParameters(parameters);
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

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        taking = false;
    }

    private void takePicture() {
        if (camera == null || taking) {
            return;
        }
        // Set before takePicture so that a repeat tap returns at the check above.
        taking = true;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                if (save(data)) {
                    toast("已保存到我的相册");
                    String uploadWhat = getIntent().getStringExtra("upload_what");
                    if (uploadWhat != null) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("WaterMark", getIntent().getBooleanExtra("WaterMark", false));
                        bundle.putString("upload_what", uploadWhat);
                        // The album gets the same "WaterMark" and "upload_what" values that opened
                        // this screen, so the new picture can be uploaded for the same purpose.
                        overlay(UiAlbum.class, bundle);
                    }
                    // Runs in both cases, so when opened from the album this screen just closes
                    // and the album shows again.
                    finish();
                } else {
                    toast("照片保存失败");
                    taking = false;
                    // The preview stops once a picture has been taken, so it is restarted here to
                    // let the user try again.
                    if (camera != null) {
                        camera.startPreview();
                    }
                }
            }
        });
    }

    /**
     * Writes the JPEG into the album's picture folder and its smaller copy, under the same name,
     * into the thumbnail folder. Bytes that do not decode are copied to the thumbnail as they are.
     */
    private boolean save(byte[] jpeg) {
        // Millisecond timestamps keep names unique across quick shots. The same name is used for
        // the picture and its thumbnail.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        File image = new File(FileOperateUtil.getFolderPath(this, 1, ALBUM_ROOT), name);
        File thumb = new File(FileOperateUtil.getFolderPath(this, 2, ALBUM_ROOT), name);
        OutputStream out = null;
        try {
            out = new FileOutputStream(image);
            out.write(jpeg);
            out.close();
            // Reads back the file just written and shrinks it to at most 1024 pixels a side,
            // halving step by step.
            Bitmap bitmap = UiAlbumItem.decodeSampled(image.getAbsolutePath(), 1024);
            out = new FileOutputStream(thumb);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                bitmap.recycle();
            } else {
                // If the bytes cannot be decoded, they are copied to the thumbnail unchanged so
                // that the album still lists the shot.
                out.write(jpeg);
            }
            out.close();
            return true;
        } catch (IOException e) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            // Both files are removed so that no picture is left without its thumbnail, or the
            // reverse.
            image.delete();
            thumb.delete();
            return false;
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
        hasSurface = false;
        if (camera != null) {
            // The camera is kept across surface loss; surfaceCreated restarts the preview while it
            // is still held.
            camera.stopPreview();
        }
    }
}
