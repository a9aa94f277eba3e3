/*
 * Static UI helpers that hide the soft keyboard and launch GalleryFinal image pickers with fixed
 * crop settings. Each picker call builds a FunctionConfig and hands the picked image to a new
 * ImagePickerListener. That listener is bound either to one ImageView or to a list of strings, a
 * RollViewPager and a RecyclerView adapter. Every picker call uses one of the two request codes
 * below, chosen by whether the camera or the gallery is opened.
 */
package com.app.demos.util;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;

import com.app.demos.base.BaseUi;
import com.app.demos.ui.ImagePickerListener;
import com.ellevex.shop.customview.RollViewPager;

import java.util.List;

public class UIUtil {

    /**
     * Request codes passed to GalleryFinal: camera launches use 1000 and gallery launches use
     * 1001, so each result carries a code that tells its source apart.
     */
    private static final int REQUEST_CODE_CAMERA  = 1000;
    private static final int REQUEST_CODE_GALLERY = 1001;


    /**
     * 隐藏系统键盘 方法
     */
    public  static void hideSystemKeyBoard(Context mcontext,BaseUi baseUi){
        InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(mcontext.INPUT_METHOD_SERVICE);
        View focus = baseUi.getCurrentFocus();
        // With no focused view there is no window token to pass, so the method returns without
        // touching the input method.
        if (focus == null) {
            return;
        }
        imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Forces a non-square crop of 750 by 175, a 30:7 ratio, and keeps the camera entry enabled
     * inside the gallery screen.
     */
    public static void openImageSelectorBanner(boolean isTakePhoto, Context mContext,ImageView imagev) {

        //设置功能参数
        FunctionConfig.Builder functionConfigBuilder = new FunctionConfig.Builder();
        functionConfigBuilder.setEnableCamera(true);
        functionConfigBuilder.setEnableCrop(true);
        functionConfigBuilder.setForceCrop(true);
        functionConfigBuilder.setCropSquare(false);
        functionConfigBuilder.setCropWidth(750);
        functionConfigBuilder.setCropHeight(175);
        //配置功能
        FunctionConfig functionConfig = functionConfigBuilder.build();
        // True opens the camera directly; false opens the single-image gallery picker with the
        // same crop config.
        if (isTakePhoto) {
            GalleryFinal.openCamera(REQUEST_CODE_CAMERA, functionConfig, new ImagePickerListener(mContext,imagev));
        } else {
            GalleryFinal.openGallerySingle(REQUEST_CODE_GALLERY, functionConfig,
                    new ImagePickerListener(mContext,imagev));
        }
    }

    /**
     * Only the false branch opens anything; with isTakePhoto true the method returns without
     * launching a picker.
     */
    public static void openImageSelector(boolean isTakePhoto, Context mContext,ImageView imagev) {

        //设置功能参数
        if(!isTakePhoto) {
            FunctionConfig.Builder functionConfigBuilder = new FunctionConfig.Builder();
            functionConfigBuilder.setEnableCamera(false);
            functionConfigBuilder.setEnableCrop(true);
            functionConfigBuilder.setForceCrop(true);
            // A square crop is forced here, and the camera entry is turned off in the gallery.
            functionConfigBuilder.setCropSquare(true);
            //配置功能
            FunctionConfig functionConfig = functionConfigBuilder.build();
            GalleryFinal.openGallerySingle(REQUEST_CODE_GALLERY, functionConfig,
                    new ImagePickerListener(mContext, imagev));
        }
    }

    /**
     * Uses the same square-crop gallery pick as openImageSelector, but the listener receives the
     * list, pager and adapter instead of an ImageView.
     */
    public static void openImageSelectorComm(boolean isTakePhoto, Context mContext, List<String> plist, RollViewPager roll, RecyclerView.Adapter adapter){
        //设置功能参数
        if(!isTakePhoto) {
            FunctionConfig  functionConfig = new FunctionConfig.Builder()
                    .setEnableCamera(false)
                    .setEnableCrop(true)
                    .setForceCrop(true)
                    .setCropSquare(true).build();
            GalleryFinal.openGallerySingle(REQUEST_CODE_GALLERY, functionConfig,
                    new ImagePickerListener(mContext, plist,roll,adapter));
        }
    }

    /**
     * 商家设置banner
     */
    public static void openImageSelectorBanners(boolean isTakePhoto, Fragment fragment, List<String> plist, RollViewPager roll, RecyclerView.Adapter adapter) {
        //设置功能参数
        FunctionConfig.Builder functionConfigBuilder = new FunctionConfig.Builder();
        functionConfigBuilder.setEnableCamera(false);
        functionConfigBuilder.setEnableCrop(true);
        functionConfigBuilder.setForceCrop(true);
        functionConfigBuilder.setCropSquare(false);
        // Forces a 375 by 150 crop, a 5:2 ratio, which differs from the 750 by 175 crop used by
        // openImageSelectorBanner.
        functionConfigBuilder.setCropWidth(375);
        functionConfigBuilder.setCropHeight(150);
        //配置功能
        FunctionConfig functionConfig = functionConfigBuilder.build();
        if (!isTakePhoto) {

            // The listener is built from the fragment rather than a Context, with an extra true
            // argument that the other calls do not pass.
            GalleryFinal.openGallerySingle(REQUEST_CODE_GALLERY, functionConfig,
                    new ImagePickerListener(fragment, plist, roll, adapter, true));
        }
    }
}
