/*
 * Loads an image path into an ImageView through Glide. It shows the drawable plId until the load
 * completes, calls centerCrop, and applies a GlideRoundTransform built from the passed Context and
 * a dp value. The wrappers only fix dp: 10 for showImageAsyn10 and 0 for both Asyn0 methods, and
 * the static pair needs no instance.
 */
package com.app.demos.ui;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class AppImageLoad {
    private Context context;

    /**
     * Every loader uses its own Context argument c for Glide, so instances built with either
     * constructor load the same way.
     */
    public AppImageLoad(){}
    public AppImageLoad(Context context) {
        this.context = context;
    }

    public void showImageAsyn10(ImageView imageView, String imagePath, int plId, Context c) {
        showImageGlide(imageView,imagePath,plId,c,10);
    }

    public void showImageAsyn0(ImageView imageView, String imagePath, int plId, Context c) {
        showImageGlide(imageView,imagePath,plId,c,0);
    }

    public static void sshowImageAsyn0(ImageView imageView, String imagePath, int plId, Context c) {
        sshowImageGlide(imageView,imagePath,plId,c,0);
    }

    public  static  void sshowImageGlide(ImageView imageView, String imagePath, int plId, Context c, int dp){
        Glide.with(c).load(imagePath).centerCrop().placeholder(plId).
                bitmapTransform(new GlideRoundTransform(c, dp)).into(imageView);
    }
    public void showImageGlide(ImageView imageView, String imagePath, int plId, Context c, int dp) {
        Glide.with(c).load(imagePath).centerCrop().placeholder(plId).
                bitmapTransform(new GlideRoundTransform(c, dp)).into(imageView);
    }


    /**
     * Builds the same request as showImageGlide; only the order of the dp and Context parameters
     * differs.
     */
    public void showImageCircle(ImageView imageView, String imagePath, int plId, int dp,Context c) {
        Glide.with(c).load(imagePath).centerCrop().placeholder(plId).
                bitmapTransform(new GlideRoundTransform(c, dp)).into(imageView);
    }
}
