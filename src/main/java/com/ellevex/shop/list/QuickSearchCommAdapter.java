/*
 * Lists commodities as selectable rows, each showing a thumbnail, name, vendor id and labelled
 * against retail price, and keeps a shared selection list in step with taps. getView reuses row
 * views through a CommItem holder and sets the checkmark from whether chooseList contains the
 * row's bean. A tap on the whole row adds or removes that bean and swaps the icon at once.
 * chooseList is the list reference the caller passed in, so every change to the selection is
 * visible to that caller.
 */
package com.ellevex.shop.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.demos.base.BaseList;
import com.app.demos.base.BaseUi;
import com.app.demos.ui.AppImageLoad;
import com.ellevex.R;
import com.ellevex.shop.fragment.QuickCommoditiesFragment;
import com.ellevex.shop.model.CommodtyBean;
import com.ellevex.shop.model.ShopBean;

import java.util.List;

public class QuickSearchCommAdapter extends BaseList {
    /**
     * Rows in display order; getCount is its size, and each bind and click looks a bean up here by
     * position.
     */
    private final List<CommodtyBean> commlist;
    /**
     * Selected beans, matched with contains and remove, so selection depends on CommodtyBean
     * equality; a bean is added only when absent, so repeated taps never store a duplicate.
     */
    private final List<CommodtyBean> chooseList;
    private BaseUi baseUi;

    public void setEditOrNot(boolean editOrNot) {
        this.editOrNot = editOrNot;
    }

    private boolean editOrNot;
    private ShopBean shopBean;
    private QuickCommoditiesFragment quickFragment;

    /**
     * This constructor leaves shopBean and quickFragment null.
     */
    public QuickSearchCommAdapter(BaseUi baseUi, List<CommodtyBean> commlist, List<CommodtyBean> chooseList) {
        this.baseUi = baseUi;
        this.commlist = commlist;
        this.chooseList = chooseList;
    }

    public QuickSearchCommAdapter(BaseUi baseUi, List<CommodtyBean> commlist, List<CommodtyBean> chooseList, ShopBean shopBean, QuickCommoditiesFragment quickFragment) {
        this.baseUi = baseUi;
        this.commlist = commlist;
        this.chooseList = chooseList;
        this.shopBean = shopBean;
        this.quickFragment = quickFragment;
    }

    @Override
    public int getCount() {
        return commlist.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the bean, so callers must index commlist themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        final CommItem commItem;
        // Child views are looked up once per inflated row and cached in the tag; recycled rows
        // read them back instead of calling findViewById again.
        if (v == null) {
            v = LayoutInflater.from(baseUi).inflate(R.layout.quick_search_commo, null);
            commItem = new CommItem();
            commItem.picImageView = ((ImageView) v.findViewById(R.id.comm_pic_iv));
            commItem.checkImageView = ((ImageView) v.findViewById(R.id.check_yes_or_no));
            commItem.huohao_tv = ((TextView) v.findViewById(R.id.huohao_tv));
            commItem.oldPriceTv = ((TextView) v.findViewById(R.id.yuanjia_tv));
            commItem.commNameTv = ((TextView) v.findViewById(R.id.comm_name_tv));
            commItem.whole_layout = ((LinearLayout) v.findViewById(R.id.whole_layout));
            v.setTag(commItem);

        } else {
            commItem = (CommItem) v.getTag();
        }
        commItem.picImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Set again on every bind so the captured position matches the row a recycled view now
        // shows.
        commItem.whole_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chooseList.contains(commlist.get(position))) {
                    chooseList.remove(commlist.get(position));
                    commItem.checkImageView.setImageResource(R.drawable.choose_gray);
                } else {
                    chooseList.add(commlist.get(position));
                    commItem.checkImageView.setImageResource(R.drawable.choose_blue);
                }
            }
        });
        // Must run on every bind, because a recycled view may still show the previous row's check
        // icon.
        if (chooseList.contains(commlist.get(position))) {
            commItem.checkImageView.setImageResource(R.drawable.choose_blue);
        } else {
            commItem.checkImageView.setImageResource(R.drawable.choose_gray);
        }

        // Prices are stored in fen, and dividing by 100.0 gives yuan. For example, 2500 fen
        // shows as "¥25.0".
        String newprice = "现价: ¥" +
                String.valueOf(commlist.get(position).getRetail_price_fen() / 100.0);
        // The two prices share one line, labelled first: 3000 and 2500 fen give "原价: ¥30.0   现价:
        // ¥25.0", and 1999 fen would show as ¥19.99.
        String oldprice = "原价: ¥" +
                String.valueOf(commlist.get(position).getLabeled_price_fen() / 100.0);
        commItem.oldPriceTv.setText(oldprice + "   " + newprice);
        commItem.commNameTv.setText(commlist.get(position).getName());
        commItem.huohao_tv.setText("货号: " + commlist.get(position).getVendor_id());
        // Loads only the first picture with a 200x200 size query and the face drawable as
        // placeholder; the pictures list needs at least one entry, or get(0) throws
        // IndexOutOfBoundsException.
        new AppImageLoad().showImageAsyn10(commItem.picImageView, commlist.get(position).getPictures().get(0) + "?size=200x200", R.drawable.face, baseUi);
        return v;
    }

    /**
     * View holder for one row, stored as the row view's tag.
     */
    public final class CommItem {
        TextView oldPriceTv;
        TextView huohao_tv;
        ImageView picImageView;
        TextView commNameTv;
        ImageView checkImageView;
        public LinearLayout whole_layout;
    }


}
