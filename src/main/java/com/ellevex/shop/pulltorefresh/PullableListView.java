/*
 * Reports the list's scroll edges to PullToRefreshLayout. Both answers come from
 * canScrollVertically, with -1 for up and 1 for down, so they follow the current scroll position.
 * A list too short to scroll allows both pulls.
 */
package com.ellevex.shop.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView for a PullToRefreshLayout: it can be pulled down when scrolled to its top (or empty)
 * and up when scrolled to its end (or empty).
 */
public class PullableListView extends ListView implements Pullable {

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyle) {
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
