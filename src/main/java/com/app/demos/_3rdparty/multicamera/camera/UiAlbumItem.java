/*
 * Shows the picture whose path comes in the intent extra "path", decoded small enough for the
 * screen, and frees that bitmap when the screen is destroyed. decodeSampled is also used by
 * UiCamera to make thumbnails.
 */
package com.app.demos._3rdparty.multicamera.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.app.demos.base.BaseUi;
import com.ellevex.R;

/**
 * Shows one picture of the album, the file at the extra "path", filling the screen. The picture
 * is decoded downsampled to about the screen's size.
 */
public class UiAlbumItem extends BaseUi {

    private Bitmap bitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_album_item);
        View titletop = findViewById(R.id.id_title_bar);
        titletop.findViewById(R.id.left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String path = getIntent().getStringExtra("path");
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The larger side of the screen is used as the limit, so the picture fits in either
        // orientation.
        bitmap = path == null ? null : decodeSampled(path, Math.max(dm.widthPixels, dm.heightPixels));
        if (bitmap != null) {
            ((ImageView) findViewById(R.id.album_item_image)).setImageBitmap(bitmap);
        } else {
            toast("图片无法打开");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            // Recycled after super.onDestroy, once the screen is finished.
            bitmap.recycle();
        }
    }

    /**
     * The picture at path, shrunk by a power of two until neither side exceeds maxSide (for
     * example 4000x3000 with maxSide 1024 is read at 1000x750); null when it does not decode.
     */
    static Bitmap decodeSampled(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A bounds-only pass leaves the sizes at zero or below when the file is missing or is not
        // an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Unlike AlbumGridView's loader, the sample grows until both sides fit under the limit,
        // not while both stay above it.
        while (options.outWidth / sample > maxSide || options.outHeight / sample > maxSide) {
            sample *= 2;
        }
        // The same options are reused, so the bounds flag is turned off before the real decode.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
