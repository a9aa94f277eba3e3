/*
 * List adapter that shows each staff member's alias name and mobile number in a row, reusing row
 * views through a holder kept in the view's tag.
 */
package com.ellevex.shop.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.demos.base.BaseList;
import com.app.demos.base.BaseUi;
import com.ellevex.R;
import com.ellevex.shop.model.StaffOne;

import java.util.List;

public class StaffsMAdapter extends BaseList {

    private BaseUi baseUi;
    private List<StaffOne> staffOneList;

    /**
     * Returns the adapter's own list, so changes made through it appear after the adapter is
     * notified.
     */
    public List<StaffOne> getStaffOneList() {
        return staffOneList;
    }

    public StaffsMAdapter(BaseUi baseUi, List<StaffOne> staffOneList) {
        this.baseUi = baseUi;
        this.staffOneList = staffOneList;
    }

    @Override
    public int getCount() {
        return staffOneList.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        PromoItem promoItem;
        if (convertView == null) {
            convertView = LayoutInflater.from(baseUi).inflate(R.layout.ming_pian_item, null);
            promoItem = new PromoItem();
            promoItem.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
            promoItem.phoneTv = (TextView) convertView.findViewById(R.id.tv_phone_number);
            convertView.setTag(promoItem);
        } else {
            promoItem = (PromoItem) convertView.getTag();
        }

        // Both texts come from the StaffOne at this position; nothing else in the row is bound, so
        // a recycled row shows only the new entry's values.
        promoItem.nameTv.setText(staffOneList.get(position).getAlias_name());
        promoItem.phoneTv.setText(staffOneList.get(position).getMobile());

        return convertView;
    }

    private final class PromoItem {
        TextView nameTv;
        TextView phoneTv;
    }

}
