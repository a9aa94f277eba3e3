/*
 * Shows the chosen commodities of a promotion as a strip of thumbnails that ends with one add
 * tile. getItemCount reports one more row than the list holds, so onBindViewHolder treats the
 * position equal to the list size as the add tile and every lower position as a commodity.
 * Deleting a commodity edits the shared lists in place and rebinds everything, while the add tile
 * hands the current selection to the quick-edit screen.
 */
package com.ellevex.shop.list;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.demos.base.BaseUi;
import com.app.demos.ui.AppImageLoad;
import com.ellevex.R;
import com.ellevex.shop.model.CommodtyBean;
import com.ellevex.shop.model.Promotion;
import com.ellevex.shop.model.ShopBean;
import com.ellevex.shop.ui.UiAddCommidity;
import com.ellevex.shop.ui.UiQuickEditCommidiy;

import java.util.List;

public class AddPromoionCommoAdapter extends RecyclerView.Adapter<AddPromoionCommoAdapter.Holder> {
    private BaseUi baseUi;
    private List<CommodtyBean> chooseCommList;
    private List<String> idlist;
    private ShopBean shopBean;
    private Holder holder;

    public AddPromoionCommoAdapter(BaseUi baseui, List<CommodtyBean> chooseCommList, List<String> idlist,ShopBean
            shopBean) {
        this.baseUi = baseui;
        this.chooseCommList = chooseCommList;
        this.idlist = idlist;
        this.shopBean = shopBean;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        holder = new Holder(LayoutInflater.from(baseUi).inflate(R.layout.comm_pic_rcitem, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        // The position is captured when the row is bound; notifyDataSetChanged below rebinds every
        // row, so after a removal each listener captures its row's new index again.
        holder.delImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (idlist != null) {
                    idlist.remove(position);
                }else{
                    ((UiAddCommidity)baseUi).getCommRollViewPager().startRoll("?size=700x300");
                }
                chooseCommList.remove(position);
                notifyDataSetChanged();
            }
        });
        // With three chosen commodities the count is four, so positions 0 to 2 load thumbnails and
        // position 3 becomes the add tile.
        if (position == chooseCommList.size()) {
            holder.imageView.setImageDrawable(baseUi.getResources().getDrawable(R.drawable.addiconjj));
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    Promotion comFilter = new Promotion();
                    comFilter.setCommodities(chooseCommList);
                    bundle.putSerializable("promotion",comFilter);
                    baseUi.overlay(UiQuickEditCommidiy.class,bundle);
                }
            });
            // The add tile cannot be deleted: the delete listener set above stays attached, but an
            // invisible view gets no taps.
            holder.delImageView.setVisibility(View.INVISIBLE);
        } else {
            // Each commodity needs a non-empty picture list, since only its first picture is
            // shown, requested at 200x200.
            new AppImageLoad().showImageAsyn10(holder.imageView, chooseCommList.get(position).getPictures().get(0) +
                    "?size=200x200", R.drawable.face, baseUi);
            holder.delImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return chooseCommList.size()+1;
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
