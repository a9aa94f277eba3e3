/*
 * List adapter for text entries with two modes. With isMulti false, the default, a tap posts a map
 * holding the tapped text under "cate" to EventBus and finishes the hosting screen. With isMulti
 * true, a tap toggles the text in checkList, posts that list to EventBus and redraws the marks.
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
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TextListAdapter extends BaseList {
    private List<String> stringList;
    public boolean isMulti = false;
    private BaseUi ui;
    private LayoutInflater inflater;
    /**
     * Checked texts are kept by value, so equal texts share one state, and that state survives row
     * recycling.
     */
    private List<String> checkList = new ArrayList<>();

    public TextListAdapter(BaseUi ui, List<String> stringList) {
        this.ui = ui;
        inflater = LayoutInflater.from(this.ui);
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
            convertView = LayoutInflater.from(ui).inflate(R.layout.cate_text_item, parent, false);
            shopItem = new ShopListItem();
            shopItem.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            shopItem.iv_check = (ImageView) convertView.findViewById(R.id.check_or_not);
            shopItem.position = p;
            convertView.setTag(shopItem);
        } else {
            shopItem = (ShopListItem) convertView.getTag();
        }
        shopItem.tv_name.setText(stringList.get(p));
        // A reused row shows another text: its flag is taken from the texts checked so far.
        shopItem.checked = checkList.contains(stringList.get(p));
        if (isMulti) {
            if (shopItem.checked) {
                shopItem.iv_check.setVisibility(View.VISIBLE);
            } else {
                shopItem.iv_check.setVisibility(View.INVISIBLE);
            }

        } else {
            // Single mode never shows the mark.
            shopItem.iv_check.setVisibility(View.INVISIBLE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShopListItem shopItem = (ShopListItem) v.getTag();
                // Single mode leaves checkList untouched and ends the screen after one choice.
                if (!isMulti) {
                    HashMap<String, String> cid_name = new HashMap<>();
                    cid_name.put("cate", shopItem.tv_name.getText().toString());
                    EventBus.getDefault().post(cid_name);
                    ui.finish();
                } else {
                    shopItem.checked = !shopItem.checked;
                    if (shopItem.checked) {
                        checkList.add(shopItem.tv_name.getText().toString());
                    } else {
                        // remove(Object) drops only the first equal text, so tapping "A" twice
                        // returns checkList to its earlier contents.
                        checkList.remove(shopItem.tv_name.getText().toString());
                    }
                    // The posted event is checkList itself, an ArrayList, so subscribers see later
                    // toggles through the same object.
                    EventBus.getDefault().post(checkList);
                    TextListAdapter.this.notifyDataSetChanged();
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

}
