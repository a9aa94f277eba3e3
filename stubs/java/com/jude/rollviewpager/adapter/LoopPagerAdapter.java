// Stand-in for the RollViewPager banner library (com.jude.rollviewpager): the pager adapter a
// RollPagerView shows; a subclass gives the page count and makes each page's view. Pages are
// made anew after notifyDataSetChanged.
package com.jude.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;

public abstract class LoopPagerAdapter extends PagerAdapter {

    /** The pager shows this adapter once RollPagerView.setAdapter is called with it. */
    public LoopPagerAdapter(RollPagerView viewPager) {
    }

    public abstract View getView(ViewGroup container, int position);

    protected abstract int getRealCount();

    @Override
    public int getCount() {
        return getRealCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
