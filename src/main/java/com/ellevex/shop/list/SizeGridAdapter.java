/*
 * Grid adapter for size names with a checkable mark. In multi mode, the default, a tap toggles the
 * size's name in checkList, posts a SizeList holding that list to EventBus and redraws the grid.
 * When isMulti is false, marks stay hidden and taps change nothing.
 */
package com.ellevex.shop.list;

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

public class SizeGridAdapter extends BaseList {
    private BaseUi ui;
    public List<String> stringList;
    public boolean isMulti = true;
    /**
     * Checked state is kept by name, not by position, so sizes with equal text share one state and
     * the state survives view recycling.
     */
    private List<String> checkList = new ArrayList<>();

    public SizeGridAdapter(BaseUi ui, List<String> stringList) {
        this.ui = ui;
        this.stringList = stringList;
    }

    @Override
    public int getCount() {
        return stringList.size();
    }

    @Override
    public Object getItem(int p) {
        return p;
    }

    @Override
    public long getItemId(int p) {
        return p;
    }

    @Override
    public View getView(final int p, View convertView, ViewGroup parent) {
        ShopListItem shopItem;
        if (convertView == null) {
            convertView = LayoutInflater.from(ui).inflate(R.layout.chima_item, parent, false);
            shopItem = new ShopListItem();
            shopItem.tv_name = (TextView) convertView.findViewById(R.id.size_text);
            shopItem.iv_check = (ImageView) convertView.findViewById(R.id.checked_top);
            shopItem.position = p;
            convertView.setTag(shopItem);
        } else {
            shopItem = (ShopListItem) convertView.getTag();
        }
        shopItem.tv_name.setText(stringList.get(p));
        // A reused view shows another size: its flag is taken from the names checked so far.
        shopItem.checked = checkList.contains(stringList.get(p));
        // INVISIBLE rather than GONE keeps the mark's space, so the cell layout does not shift
        // when a size is checked.
        if (isMulti) {
            if (shopItem.checked) {
                shopItem.iv_check.setVisibility(View.VISIBLE);
            } else {
                shopItem.iv_check.setVisibility(View.INVISIBLE);
            }

        } else {
            shopItem.iv_check.setVisibility(View.INVISIBLE);
        }
        // A new listener is set on each bind. It reads the holder from the tag, so it acts on
        // whatever name the view shows at click time.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShopListItem shopItem = (ShopListItem) v.getTag();
                if (isMulti) {
                    shopItem.checked = !shopItem.checked;
                    if (shopItem.checked) {
                        checkList.add(shopItem.tv_name.getText().toString());
                    } else {
                        // remove(Object) drops only the first equal name. Tapping "M" once turns
                        // checkList from [] into ["M"], and tapping it again turns it back into
                        // [].
                        checkList.remove(shopItem.tv_name.getText().toString());
                    }
                    SizeList sizeList = new SizeList();
                    // The event carries checkList itself, not a copy, so later toggles change the
                    // list a subscriber has already received.
                    sizeList.checkList = checkList;
                    EventBus.getDefault().post(sizeList);
                    SizeGridAdapter.this.notifyDataSetChanged();
                }

            }
        });
        return convertView;
    }

    public final class ShopListItem {
        public ImageView iv_check;
        public TextView tv_name;
        int position;
        public boolean checked;
    }


    public class SizeList {
        public List<String> checkList;
    }

}
