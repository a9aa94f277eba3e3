/*
 * Displays a fixed grid of category titles from Contents.mTitle, with a cell checked when catelist
 * contains its title. The number of cells comes from the title array, while catelist only holds
 * the selected titles. Each MTextView is given the catelist reference once, when it is inflated.
 * setCatelist should therefore be called before the grid first binds, since cells already created
 * keep the list they were given.
 */
package com.ellevex.shop.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.demos.base.BaseList;
import com.app.demos.base.BaseUi;
import com.ellevex.R;
import com.ellevex.shop.customview.MTextView;
import com.ellevex.shop.fragment.Contents;

import java.util.ArrayList;
import java.util.List;

public class ShopCateAdapter extends BaseList {

    private BaseUi baseUi;
    /**
     * Starts empty, so every cell shows unchecked until a list is set.
     */
    private List<String> catelist = new ArrayList<>();

    public ShopCateAdapter(BaseUi baseUi) {
        this.baseUi = baseUi;
    }

    public List<String> getCatelist() {
        return catelist;
    }

    public void setCatelist(List<String> catelist) {
        this.catelist = catelist;
    }

    @Override
    public int getCount() {
        return Contents.mTitle.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CateItem cateItem;
        if (convertView == null) {
            convertView = LayoutInflater.from(baseUi).inflate(R.layout.shop_cate_item, null);
            cateItem = new CateItem();
            cateItem.catebtn = ((MTextView) convertView.findViewById(R.id.shop_cate_itemcell));
            // Each cell gets the same list reference, not a copy.
            cateItem.catebtn.setCatelist(catelist);
            cateItem.position = position;
            convertView.setTag(cateItem);
        } else {
            cateItem = (CateItem) convertView.getTag();
        }
        cateItem.catebtn.setText(Contents.mTitle[position]);
        // Checked state and color are set on every bind because a recycled cell may hold another
        // title's state; setColorNet runs after setChecked in both branches.
        if (catelist.contains(Contents.mTitle[position])) {
            cateItem.catebtn.setChecked(true);
            cateItem.catebtn.setColorNet();
        } else {
            cateItem.catebtn.setChecked(false);
            cateItem.catebtn.setColorNet();
        }
        return convertView;
    }

    /**
     * View holder for one category cell, kept in the cell's tag.
     */
    public final class CateItem {
        int position;
        public MTextView catebtn;
    }
}
