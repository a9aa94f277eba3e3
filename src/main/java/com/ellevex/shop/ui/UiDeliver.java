/*
 * Shows two delivery pages in a ViewPager under a SegmentTabLayout, with labels taken from
 * Contents.mDeliver. The fragments are built once in onCreate and served by the inner adapter.
 * Listeners in initTabLayout keep tab and page selection in step in both directions. Both the back
 * and wancheng controls close the screen.
 */
package com.ellevex.shop.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.demos.base.BaseUi;
import com.app.demos.single.ShopBeanSingle;
import com.app.demos.util.ViewFindUtils;
import com.ellevex.R;
import com.ellevex.shop.fragment.ChooseDeliverFragment;
import com.ellevex.shop.fragment.Contents;
import com.ellevex.shop.fragment.DelivedListFragment;
import com.ellevex.shop.model.CommodtyBean;
import com.ellevex.shop.model.Promotion;
import com.ellevex.shop.model.ShopBean;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

public class UiDeliver extends BaseUi {
    /**
     * Filled once in onCreate. Index 0 is the choose page and index 1 the delivered list, matching
     * Contents.mDeliver[0] and [1].
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private SegmentTabLayout mTabLayout;//互斥切换
    private View mDecorView;
    private ShopBean shopBean;
    private ImageView leftBack;
    private TextView wancheng;
    private Promotion promotion;
    private List<CommodtyBean> chooseCommList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_deliver);
        shopBean = ShopBeanSingle.getShopBean();
        // Null when the intent has no "promotion" extra.
        promotion = (Promotion) getIntent().getSerializableExtra("promotion");


        // Each fragment gets its title and this activity; the remaining three arguments are null.
        mFragments.add(ChooseDeliverFragment.createInstance(Contents.mDeliver[0], this, null, null, null));
        mFragments.add(DelivedListFragment.createInstance(Contents.mDeliver[1], this, null, null, null));

        mDecorView = getWindow().getDecorView();
        leftBack = (ImageView) findViewById(R.id.back);
        wancheng = (TextView) findViewById(R.id.wancheng);
        mTabLayout = (SegmentTabLayout) ViewFindUtils.find(mDecorView, R.id.tl_deliver);

        // Must follow the mFragments.add calls, because the adapter's getCount reads mFragments.
        initTabLayout();
        setBackListener();
    }


    private void initTabLayout() {
        // Tab selection moves the pager and page selection moves the tab, so a swipe or a tap
        // leaves both showing the same index. Reselecting a tab does nothing.
        final ViewPager viewPager = (ViewPager) ViewFindUtils.find(mDecorView, R.id.vp_deliver);
        viewPager.setAdapter(new EditShopPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setTabData(Contents.mDeliver);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        // Starts on the choose page, index 0.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Both the back and wancheng buttons close the screen.
     */
    private void setBackListener() {
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.back:
                        finish();
                        break;
                    case R.id.wancheng:
                        finish();
                        break;
                }

            }
        };
        leftBack.setOnClickListener(mOnClickListener);
        wancheng.setOnClickListener(mOnClickListener);
    }


    /**
     * getCount follows mFragments.size(), so Contents.mDeliver needs at least as many entries for
     * getPageTitle and the tab labels to line up.
     */
    private class EditShopPagerAdapter extends FragmentPagerAdapter {


        public EditShopPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page titles and the tab labels both come from Contents.mDeliver.
            return Contents.mDeliver[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the pre-built instance. FragmentPagerAdapter calls this only when no
            // fragment exists yet for that position.
            return mFragments.get(position);
        }
    }
}
