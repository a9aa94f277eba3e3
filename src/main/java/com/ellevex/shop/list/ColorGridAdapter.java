/*
 * Shows named color swatches in a grid and, in multi mode, lets the user toggle them on and off.
 * The names and color strings are parallel lists indexed by position. The checked state lives in
 * checkList as names, so it survives view reuse. Every toggle posts a ColorList event carrying the
 * adapter's own checkList and redraws the grid.
 */
package com.ellevex.shop.list;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.demos.base.BaseList;
import com.app.demos.base.BaseUi;
import com.ellevex.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ColorGridAdapter extends BaseList {
    private BaseUi ui;
    private LayoutInflater inflater;
    private List<String> stringList;
    private List<String> colorList;
    /**
     * Holds checked names, not positions; a name is added on check and removed on uncheck, so two
     * swatches with the same name share one state.
     */
    private List<String> checkList = new ArrayList<>();
    /**
     * When false, check marks stay hidden and taps change nothing.
     */
    public boolean isMulti = true;
    public final class ShopListItem {
        public TextView tv_name;
        public ImageView color_iv;
        public ImageView iv_check;
        public boolean checked;
        int position;
    }

    public ColorGridAdapter(BaseUi ui, List<String> stringList, List<String> colorList) {
        this.ui = ui;
        inflater = LayoutInflater.from(this.ui);
        this.stringList = stringList;
        this.colorList = colorList;
    }

    @Override
    public int getCount() {
        return stringList.size();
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
        ShopListItem shopItem = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(ui).inflate(R.layout.color_item, parent, false);
            shopItem = new ShopListItem();
            shopItem.tv_name = (TextView) convertView.findViewById(R.id.color_text);
            shopItem.color_iv = (ImageView) convertView.findViewById(R.id.image_color);
            shopItem.iv_check = (ImageView) convertView.findViewById(R.id.checked_top);
            shopItem.position = position;
            convertView.setTag(shopItem);
        } else {
            shopItem = (ShopListItem) convertView.getTag();
        }
        shopItem.tv_name.setText(stringList.get(position));
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so every
        // entry of colorList must be a valid color string at the same index as its name.
        shopItem.color_iv.setBackgroundColor(Color.parseColor(colorList.get(position)));

        // A reused view shows another swatch: its flag is taken from the names checked so far.
        shopItem.checked = checkList.contains(stringList.get(position));
        if (isMulti && shopItem.checked){
            shopItem.iv_check.setVisibility(View.VISIBLE);
        }else{
            shopItem.iv_check.setVisibility(View.INVISIBLE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder comes from the tag, and its name text is whatever this view shows
                // now, so the toggle acts on the currently bound swatch.
                ShopListItem shopItem = (ShopListItem) v.getTag();
                if (isMulti) {
                    shopItem.checked = !shopItem.checked;
                    if (shopItem.checked){
                        checkList.add(shopItem.tv_name.getText().toString());
                    }else{
                        checkList.remove(shopItem.tv_name.getText().toString());
                    }
                    ColorList colorList = new ColorList();
                    // The event holds the same list object as the adapter, not a copy, so a
                    // subscriber that keeps it sees later toggles too.
                    colorList.checkList = checkList;
                    EventBus.getDefault().post(colorList);
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    public class ColorList{
        public List<String> checkList;
    }
}
