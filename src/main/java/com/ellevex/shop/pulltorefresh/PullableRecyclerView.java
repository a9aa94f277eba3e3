package com.ellevex.shop.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView for a PullToRefreshLayout: it can be pulled down when scrolled to its top (or empty)
 * and up when scrolled to its end (or empty).
 */
public class PullableRecyclerView extends RecyclerView implements Pullable {

    public PullableRecyclerView(Context context) {
        super(context);
    }

    public PullableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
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
