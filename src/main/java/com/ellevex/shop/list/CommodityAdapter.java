/*
 * The shared rollPicList drives both this strip and the carousel's loop adapter. Deleting a
 * thumbnail removes that index from it, and from idlist when one is given, then refreshes both
 * adapters. The add tile opens a sheet to pick a new commodity picture from the camera or the
 * album.
 */
package com.ellevex.shop.list;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.demos._3rdparty.multicamera.camera.UiAlbum;
import com.app.demos._3rdparty.multicamera.camera.UiCamera;
import com.app.demos.base.BaseUi;
import com.app.demos.ui.AppImageLoad;
import com.app.demos.util.DialogUtil;
import com.ellevex.R;
import com.ellevex.shop.customview.RollViewPager;

import java.util.List;

/**
 * Thumbnails of the commodity pictures followed by an add tile. Deleting a thumbnail also
 * updates the banner carousel.
 */
public class CommodityAdapter extends RecyclerView.Adapter<CommodityAdapter.Holder> {
    private BaseUi baseUi;
    private List<String> idlist;
    private List<String> rollPicList;
    private RollViewPager rollView;
    private Holder holder;

    public CommodityAdapter(BaseUi baseui, List<String> headerList, List<String> idlist, List<String> rollPicList,RollViewPager rollView) {
        this.baseUi = baseui;
        this.idlist = idlist;
        this.rollPicList = rollPicList;
        this.rollView = rollView;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        holder = new Holder(LayoutInflater.from(baseUi).inflate(R.layout.comm_pic_rcitem, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        // Removal indexes idlist and rollPicList by the same position, so the two lists must stay
        // aligned; with pictures [a, b, c], deleting position 1 leaves [a, c], and the full rebind
        // gives c position 1.
        holder.delImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (idlist != null) {
                    idlist.remove(position);
                }
                if (rollPicList != null) {
                    // rollView must be non-null whenever rollPicList is, because the carousel's
                    // loop adapter is refreshed here to drop the removed picture.
                    rollPicList.remove(position);
                    rollView.mLoopAdapter.notifyDataSetChanged();
                }
                notifyDataSetChanged();
            }
        });
        // rollPicList must be non-null here; with two pictures the count is three and position 2
        // is the add tile.
        if (position == rollPicList.size()) {
            holder.imageView.setImageDrawable(baseUi.getResources().getDrawable(R.drawable.addiconjj));
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rollPicList != null || rollView != null) {
                        // Both choices tag the upload as "commodity_pic" with no watermark, and only
                        // the album path also sets show_local.
                        final android.app.Dialog[] sheet = new android.app.Dialog[1];
                        sheet[0] = DialogUtil.createCameraDialog(baseUi.getContext(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The sheet is closed first for any button, so taps on views other
                                // than camera and mobile_pics only close it.
                                sheet[0].dismiss();
                                Bundle bundle = new Bundle();
                                switch (v.getId()) {
                                    case R.id.camera:
                                        bundle.putBoolean("WaterMark", false);
                                        bundle.putString("upload_what","commodity_pic");
                                        baseUi.overlay(UiCamera.class, bundle);
                                        break;
                                    case R.id.mobile_pics:
                                        bundle.putBoolean("WaterMark", false);
                                        bundle.putBoolean("show_local", true);
                                        bundle.putString("upload_what","commodity_pic");
                                        baseUi.overlay(UiAlbum.class, bundle);
                                        break;
                                }
                            }
                        });
                        sheet[0].show();
                    }
                }
            });
            // Invisible rather than gone, so the tile keeps its layout while the delete icon takes
            // no taps.
            holder.delImageView.setVisibility(View.INVISIBLE);
        } else {
            // Each picture URL gets the 200x200 size query before loading into the thumbnail.
            new AppImageLoad().showImageAsyn10(holder.imageView, rollPicList.get(position) + "?size=200x200", R.drawable.face, baseUi);
            holder.delImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return rollPicList.size()+1;
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView delImageView;
        View view;

        public Holder(View itemView) {
            super(itemView);
            view = itemView;
            imageView = (ImageView) view.findViewById(R.id.comm_pic_rcitem_iv);
            delImageView = (ImageView) view.findViewById(R.id.delete_pic_oneiv);
        }
    }
}
