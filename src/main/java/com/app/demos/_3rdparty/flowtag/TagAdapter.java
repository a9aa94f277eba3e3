/*
 * Adapter that turns each list item into a rounded TextView showing String.valueOf of the item.
 * Its look depends only on the view's selected state, which FlowTagLayout sets. Appending through
 * onlyAddAll notifies observers, and that makes a FlowTagLayout using this adapter rebuild its
 * tags.
 */
package com.app.demos._3rdparty.flowtag;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Tags for a FlowTagLayout: each item is shown as a rounded TextView of its text; a selected tag
 * is filled red with white text, an unselected one white with a grey border.
 */
public class TagAdapter<T> extends BaseAdapter {

    private static final int SELECTED_COLOR = Color.rgb(0xF2, 0x4E, 0x4E);

    private final Context mContext;
    private final List<T> mDataList;

    public TagAdapter(Context context, List<T> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
    }

    /** Appends the items and shows them. */
    public void onlyAddAll(List<T> datas) {
        // The list given to the constructor is changed in place, so it must accept addAll. The
        // notification is what makes an observing FlowTagLayout rebuild.
        mDataList.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public T getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A TextView passed back is reused and only its text is replaced; FlowTagLayout always
        // passes null, so there each call builds a new view.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : makeTagView();
        textView.setText(String.valueOf(getItem(position)));
        return textView;
    }

    private TextView makeTagView() {
        float density = mContext.getResources().getDisplayMetrics().density;
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(13);
        textView.setPadding((int) (12 * density), (int) (5 * density), (int) (12 * density), (int) (5 * density));
        StateListDrawable bg = new StateListDrawable();
        // The selected state comes first because a StateListDrawable uses the first state set that
        // matches, and the empty set matches every view. The text colours follow the same order.
        bg.addState(new int[]{android.R.attr.state_selected}, shape(SELECTED_COLOR, SELECTED_COLOR, density));
        bg.addState(new int[]{}, shape(Color.WHITE, Color.rgb(0xCC, 0xCC, 0xCC), density));
        textView.setBackground(bg);
        textView.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Color.WHITE, Color.rgb(0x66, 0x66, 0x66)}));
        return textView;
    }

    private static GradientDrawable shape(int fill, int stroke, float density) {
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(14 * density);
        d.setColor(fill);
        // Cast to int first, then clamped to at least 1, so at density 0.75 the border is still
        // one pixel wide.
        d.setStroke(Math.max(1, (int) density), stroke);
        return d;
    }
}
