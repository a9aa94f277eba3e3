/*
 * Backs a tabbed ViewPager with one OrderFragment for each title in Contents.mOrder, and those
 * titles also label the tabs. initFragments must run with the shop before the pager requests
 * items, because getItem reads fragmentlist, which is null until then.
 */
package com.ellevex.shop.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.app.demos.base.BaseUi;
import com.ellevex.shop.model.ShopBean;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;

/**
 * <p>描述：tablayout+viewpager的适配器</p>
 */
public class OrderPagerAdapter extends FragmentPagerAdapter {

    private BaseUi ui;
    private SlidingTabLayout slidingTabLayout;

    public OrderPagerAdapter(FragmentManager fm, BaseUi ui) {
        super(fm);
        this.ui = ui;
    }

    /**
     * Only this constructor sets slidingTabLayout, which every fragment receives; the two-argument
     * one leaves it null.
     */
    public OrderPagerAdapter(FragmentManager fm, BaseUi ui, SlidingTabLayout slidingTabLayout) {
        super(fm);
        this.ui = ui;
        this.slidingTabLayout = slidingTabLayout;
    }


    private ArrayList<OrderFragment> fragmentlist;

    /**
     * Rebuilds the whole list on each call, creating one fragment per title in the same order as
     * the titles.
     */
    public void initFragments(ShopBean shopBean) {
        fragmentlist = new ArrayList<>();
        for (int i = 0; i < Contents.mOrder.length; i++) {
            OrderFragment fragment = OrderFragment.newInstance(Contents.mOrder[i], ui, shopBean, slidingTabLayout);
            fragmentlist.add(fragment);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return Contents.mOrder[position];
    }

    @Override
    public int getCount() {
        return Contents.mOrder.length;
    }

    @Override
    public Fragment getItem(int position) {

        return fragmentlist.get(position);
    }

}
