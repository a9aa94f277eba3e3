/*
 * An adapter with no rows, so the list it is set on shows only its header and footer views. baseUi
 * serves only as the Context for the placeholder view in getView.
 */
package com.ellevex.shop.list;

import android.view.View;
import android.view.ViewGroup;

import com.app.demos.base.BaseList;
import com.app.demos.base.BaseUi;

/**
 * The adapter under the add/edit forms, which are the list's header view: it has no rows, it
 * only lets the list show its header.
 */
public class AddShopAdapter extends BaseList {

    private BaseUi baseUi;

    public AddShopAdapter(BaseUi baseUi) {
        this.baseUi = baseUi;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Falls back to an empty View, so getView never returns null.
        return convertView != null ? convertView : new View(baseUi);
    }
}
