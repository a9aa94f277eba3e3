/*
 * Receives GalleryFinal pick results, opens GalleryFinal's crop screen on the first picked photo,
 * and hands the cropped file to one of three AuthUtil uploads. The constructor used decides the
 * upload. With an ImageView it is the avatar upload. Otherwise plist, the RollViewPager and the
 * adapter go to the banner upload when isbanner is true, or to the commodity upload when it is
 * false. Both failure callbacks, for picking and for cropping, are empty.
 */
package com.app.demos.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.app.demos.util.AuthUtil;
import com.ellevex.shop.customview.RollViewPager;

import java.util.List;

public class ImagePickerListener implements GalleryFinal.OnHanlderResultCallback  {

    private ImageView imagev;
    private Context mContext;
    /**
     * Request code handed to the crop screen; neither callback checks the code it receives.
     */
    private final  int REQUEST_CODE_EDIT = 1003;
    private List<String> plist;
    private RollViewPager roll;
    private RecyclerView.Adapter adapter;
    private boolean isbanner;
    private Handler.Callback callback;
    private Fragment fragment;

    /**
     * A non-null ImageView sends every cropped photo to the avatar upload.
     */
    public ImagePickerListener(Context context, ImageView iamgev){
        this.mContext = context;
        this.imagev = iamgev;
    }

    /**
     * isbanner stays false, so crops go to postImageComm, which casts this context to
     * UiAddCommidity.
     */
    public ImagePickerListener(Context context, List<String> plist , RollViewPager roll, RecyclerView.Adapter adapter){
        this.mContext = context;
        this.plist = plist;
        this.adapter =adapter;
        this.roll = roll;
    }
    /**
     * The fragment must be a ShopPromotionFragment for the banner upload's casts, and its activity
     * is read once, here.
     */
    public ImagePickerListener(Fragment fragment, List<String> plist , RollViewPager roll, RecyclerView.Adapter adapter,boolean isbanner){
        this.fragment = fragment;
        this.mContext = fragment.getActivity();
        this.plist = plist;
        this.adapter =adapter;
        this.roll = roll;
        this.isbanner = isbanner;
    }

    @Override
    public void onHanlderSuccess(int reqeustCode, final List<PhotoInfo> resultList) {
        // Only the first photo is cropped and a null list does nothing, so a non-null list must
        // hold at least one entry.
        if(resultList!=null){
            GalleryFinal.openCrop(REQUEST_CODE_EDIT,resultList.get(0).getPhotoPath(), new GalleryFinal.OnHanlderResultCallback(){
                @Override
                public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                    if(null!=imagev){
                        //上传用户头像
                        AuthUtil.postImage(imagev,imagev.getContext(),resultList.get(0).getPhotoPath());
                    }else{
                        // isbanner can be true only through the Fragment constructor; the Context
                        // constructor leaves it false. The Fragment constructor takes the
                        // fragment's activity as mContext, for the commodity upload.
                        if(isbanner){
                            AuthUtil.postImageBanner(plist,fragment,resultList.get(0).getPhotoPath(),roll,adapter);
                        }else{
                            //上传商品图片
                            AuthUtil.postImageComm(plist,mContext,resultList.get(0).getPhotoPath(),roll,adapter);
                        }
                    }
                }

                @Override
                public void onHanlderFailure(int requestCode, String errorMsg) {

                }
            });
        }
    }

    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {

    }
}
