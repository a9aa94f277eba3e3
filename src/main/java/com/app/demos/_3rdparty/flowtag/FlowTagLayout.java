/*
 * Lays out one tag view per item of a ListAdapter, placing tags left to right and starting a new
 * line when the next tag would pass the right padding. A DataSetObserver rebuilds every child
 * whenever the adapter reports a change. mChecked holds one flag per position and is kept the same
 * length as the adapter, so child index, adapter position and flag index always match. onTagClick
 * updates these flags and the views' selected state, then reports all selected positions.
 * onMeasure and onLayout apply the same wrapping rule, with mGap between tags and between lines.
 */
package com.app.demos._3rdparty.flowtag;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one tag view per adapter item, left to right, wrapping to a new line when a tag no longer
 * fits. Rebuilt whenever the adapter's data changes. With checked mode 1 (single) or 2 (multi) a
 * tap toggles the tag's selected state (View.setSelected) and the listener gets all selected
 * positions; mode 0 selects nothing.
 */
public class FlowTagLayout extends ViewGroup {

    /**
     * Values taken by setTagCheckedMode. Only 0 and 1 are tested in onTagClick, so any other
     * value, 2 included, toggles tags without clearing the others.
     */
    private static final int FLOW_TAG_CHECKED_NONE = 0;
    private static final int FLOW_TAG_CHECKED_SINGLE = 1;
    private static final int FLOW_TAG_CHECKED_MULTI = 2;

    private ListAdapter mAdapter;
    private OnTagSelectListener mOnTagSelectListener;
    private int mTagCheckMode = FLOW_TAG_CHECKED_NONE;
    /**
     * One flag per adapter position. It survives rebuilds, so a tag keeps its selection when the
     * data changes but the position stays.
     */
    private final List<Boolean> mChecked = new ArrayList<>();
    /**
     * Eight density-independent pixels turned into pixels; at density 2 this is 16 px, used both
     * between tags on a line and between lines.
     */
    private final int mGap;

    /**
     * Both callbacks rebuild the children. reloadData trims or pads mChecked to the new count.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadData();
        }

        @Override
        public void onInvalidated() {
            reloadData();
        }
    };

    public FlowTagLayout(Context context) {
        this(context, null);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGap = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public void setTagCheckedMode(int tagMode) {
        mTagCheckMode = tagMode;
    }

    public void setOnTagSelectListener(OnTagSelectListener onTagSelectListener) {
        mOnTagSelectListener = onTagSelectListener;
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first so that its later changes no longer rebuild this
        // layout.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        // Flags are cleared because they refer to positions of the old adapter; reloadData then
        // refills them with false.
        mChecked.clear();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        reloadData();
    }

    /** Builds the tag views again; selections of positions that still exist are kept. */
    private void reloadData() {
        // Every child is dropped and getView is called with a null convertView, so no view is
        // reused across rebuilds.
        removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // Selection follows position, not item: going from 5 items to 3 drops flags 3 and 4, and
        // growing appends unselected flags.
        while (mChecked.size() > count) {
            mChecked.remove(mChecked.size() - 1);
        }
        while (mChecked.size() < count) {
            mChecked.add(false);
        }
        for (int i = 0; i < count; i++) {
            // The loop index is copied into a final local so each click listener keeps its own
            // position.
            final int position = i;
            View child = mAdapter.getView(i, null, this);
            child.setSelected(mChecked.get(i));
            addView(child);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagClick(position);
                }
            });
        }
    }

    private void onTagClick(int position) {
        if (mTagCheckMode == FLOW_TAG_CHECKED_NONE) {
            return;
        }
        // The new state is read before single mode clears everything, so tapping the one selected
        // tag deselects it and leaves none selected.
        boolean select = !mChecked.get(position);
        if (mTagCheckMode == FLOW_TAG_CHECKED_SINGLE) {
            for (int i = 0; i < mChecked.size(); i++) {
                mChecked.set(i, false);
                // getChildAt(i) is the tag for position i because reloadData adds one child per
                // position, in order.
                getChildAt(i).setSelected(false);
            }
        }
        mChecked.set(position, select);
        getChildAt(position).setSelected(select);
        if (mOnTagSelectListener != null) {
            // Collected by walking the flags in order, so the listener always gets ascending
            // positions, or an empty list after a deselect.
            List<Integer> selected = new ArrayList<>();
            for (int i = 0; i < mChecked.size(); i++) {
                if (mChecked.get(i)) {
                    selected.add(i);
                }
            }
            mOnTagSelectListener.onItemSelect(this, selected);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With an UNSPECIFIED width nothing wraps; otherwise the line may use the width left after
        // horizontal padding.
        int maxLine = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0, lineHeight = 0, usedWidth = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
            // The lineWidth > 0 test keeps a tag wider than the line alone on a line of its own
            // instead of wrapping before it.
            if (lineWidth > 0 && lineWidth + mGap + cw > maxLine) {
                // Example with maxLine 300 and gap 8: tags 100 and 120 make a line of 228; a third
                // tag of 90 would reach 326, so it starts a new line below the tallest tag plus
                // the gap.
                height += lineHeight + mGap;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? mGap : 0) + cw;
            lineHeight = Math.max(lineHeight, ch);
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // The last line has no gap below it, only the bottom padding.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        usedWidth += getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(usedWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
            // Same rule as onMeasure, but written against the right edge: x already includes the
            // gap after the previous tag, so x + cw equals the padding plus the line width
            // measured there.
            if (x > getPaddingLeft() && x + cw > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mGap;
                lineHeight = 0;
            }
            child.layout(x, y, x + cw, y + ch);
            x += cw + mGap;
            lineHeight = Math.max(lineHeight, ch);
        }
    }
}
