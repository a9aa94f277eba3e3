/*
 * Shows a shop's banner image URLs in a RecyclerView with one extra add cell after them, letting
 * the user delete banners or pick a new one from the camera or album. getItemCount is the list
 * size plus one, and onBindViewHolder treats the position equal to the size as the add cell. That
 * cell shows an add icon, hides the delete badge and opens a camera or album dialog. Every other
 * cell loads its image and uses its delete badge, which refuses when one banner or fewer remain.
 */
package com.ellevex.shop.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.demos._3rdparty.multicamera.camera.UiAlbum;
import com.app.demos._3rdparty.multicamera.camera.UiCamera;
import com.app.demos.base.BaseFragment;
import com.app.demos.ui.AppImageLoad;
import com.app.demos.util.AppUtil;
import com.app.demos.util.AuthUtil;
import com.app.demos.util.DialogUtil;
import com.ellevex.R;
import com.ellevex.shop.customview.RollViewPager;
import com.ellevex.shop.model.ShopBean;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 删除和添加
 */
public class ShopBannersAdapter extends RecyclerView.Adapter<ShopBannersAdapter.Holder> {
    private final List<String> mList;
    private Holder holder;
    private BaseFragment fragment;


    /** What the delete path needs of the fragment that shows the banners. */
    public interface BannerHost {
        ShopBean getShopBean();

        RollViewPager getBannerRollViewPager();

        Context getContext();
    }

    /**
     * The fragment must be a BannerHost, because the delete path casts it.
     */
    public ShopBannersAdapter(BaseFragment fragment, List<String> list) {
        this.fragment = fragment;
        this.mList = list;
    }


    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout root's own layout parameters from XML are not
        // applied to the item.
        holder = new Holder(LayoutInflater.from(fragment.getContext()).inflate(R.layout.comm_pic_rcitem, null));
        return holder;
    }


    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        // Wired for every position, including the add cell, whose badge is made invisible further
        // down.
        holder.delImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one banner is always kept: with two, a delete leaves one; with one,
                // only the toast is shown and the list is unchanged.
                if (mList.size() <= 1){
                    AppUtil.toast("多于两张才能删除",fragment.getContext());
                }else{
                    // The order is: drop the entry, restart the banner pager, redraw, then send the
                    // remaining list to the server, which posts the refresh event for the shop.
                    mList.remove(position);
                    ((BannerHost) fragment).getBannerRollViewPager().startRoll("?size=700x300");
                    notifyDataSetChanged();
                    // The position was captured at bind time; notifyDataSetChanged above rebinds
                    // the cells, so later taps use the shifted positions.
                    AuthUtil.deleteImageBanner(mList, (BannerHost) fragment);
                }
            }
        });

        // Reachable only because getItemCount adds one: with three banners, position 3 is the add
        // cell.
        if (position == mList.size()) {
            holder.imageView.setImageDrawable(fragment.getResources().getDrawable(R.drawable.addiconjj));
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A one-element array lets the click listener reach the dialog it is passed
                    // into, since the listener exists before createCameraDialog returns the
                    // dialog.
                    final android.app.Dialog[] sheet = new android.app.Dialog[1];
                    sheet[0] = DialogUtil.createCameraDialog(fragment.getContext(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sheet[0].dismiss();
                            Bundle bundle;
                            // Both choices open their screen with WaterMark false and upload_what
                            // set to shop_banner, and the album also sets show_local; any other
                            // view id only dismisses the dialog.
                            switch (v.getId()) {
                                case R.id.camera:
                                    bundle = new Bundle();
                                    bundle.putBoolean("WaterMark", false);
                                    bundle.putString("upload_what", "shop_banner");
                                    fragment.overlay(UiCamera.class, bundle);
                                    break;
                                case R.id.mobile_pics:
                                    bundle = new Bundle();
                                    bundle.putBoolean("WaterMark", false);
                                    bundle.putBoolean("show_local", true);
                                    bundle.putString("upload_what", "shop_banner");
                                    fragment.overlay(UiAlbum.class, bundle);
                                    break;
                            }
                        }
                    });
                    sheet[0].show();
                }
            });
            // Hidden here and made visible again in the other branch, because holders are recycled
            // between the add cell and the image cells.
            holder.delImageView.setVisibility(View.INVISIBLE);
        } else {
            // Cells request 200x200 thumbnails, while the banner pager is restarted with a 700x300
            // size query.
            new AppImageLoad().showImageAsyn10(holder.imageView, mList.get(position) + "?size=200x200", R.drawable.face, fragment.getContext());
            holder.delImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size() + 1;
    }

    /**
     * Holds one cell's image and its delete badge.
     */
    class Holder extends RecyclerView.ViewHolder {
        View view;
        ImageView imageView;
        ImageView delImageView;

        public Holder(View itemView) {
            super(itemView);
            this.view = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.comm_pic_rcitem_iv);
            delImageView = (ImageView) itemView.findViewById(R.id.delete_pic_oneiv);
        }
    }

}
