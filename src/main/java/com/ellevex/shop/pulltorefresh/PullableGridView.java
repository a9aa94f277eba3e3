/*
 * Reports the grid's scroll edges to PullToRefreshLayout. Both answers come from
 * canScrollVertically, with -1 for up and 1 for down, so they follow the current scroll position.
 * A grid too short to scroll allows both pulls.
 */
package com.ellevex.shop.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView for a PullToRefreshLayout: it can be pulled down when scrolled to its top (or empty)
 * and up when scrolled to its end (or empty).
 */
public class PullableGridView extends GridView implements Pullable {

    public PullableGridView(Context context) {
        super(context);
    }

    public PullableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        return !canScrollVertically(-1);
    }

    @Override
    public boolean canPullUp() {
        return !canScrollVertically(1);
    }
}
