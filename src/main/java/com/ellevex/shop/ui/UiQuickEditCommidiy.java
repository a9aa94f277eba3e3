/*
 * Screen for picking commodities inside a pager with one fragment. onCreate takes the Promotion
 * passed under "promotion" and gives its commodities, together with the empty chooseCommList, to a
 * QuickCommoditiesFragment. chooseCommList is shared with that fragment by reference. Done
 * (wancheng) posts it wrapped in a new id-less Promotion and closes. The segment tabs and the
 * pager keep each other's position in sync.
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
import com.ellevex.shop.fragment.Contents;
import com.ellevex.shop.fragment.QuickCommoditiesFragment;
import com.ellevex.shop.model.CommodtyBean;
import com.ellevex.shop.model.Promotion;
import com.ellevex.shop.model.ShopBean;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UiQuickEditCommidiy extends BaseUi {
    /**
     * Holds one fragment, so the pager shows a single page.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ImageView leftBack;
    private TextView wancheng;
    private View mDecorView;
    private SegmentTabLayout mTabLayout;
    private ShopBean shopBean;
    private Promotion promotion;
    /**
     * The same list object is passed to the fragment and read back when Done is pressed.
     */
    private List<CommodtyBean> chooseCommList=new ArrayList<CommodtyBean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_quick_edit_comm);
        shopBean = ShopBeanSingle.getShopBean();
        // The caller must put a Promotion under "promotion", or getCommodities below fails. Both
        // launches in UiPublishPromotion do this.
        promotion = (Promotion) getIntent().getSerializableExtra("promotion");
        mFragments.add(QuickCommoditiesFragment.createInstance(Contents.quickEdit[0], this, shopBean
                , promotion.getCommodities(), chooseCommList));

        mDecorView = getWindow().getDecorView();
        leftBack = (ImageView) findViewById(R.id.back);
        wancheng = (TextView) findViewById(R.id.wancheng);
        wancheng.setVisibility(View.VISIBLE);
        // Found through the window's decor view rather than the content layout.
        mTabLayout = ViewFindUtils.find(mDecorView, R.id.tl_quick);
        initTabLayout();
        setBackListener();

    }

    private void initTabLayout() {
        final ViewPager viewPager = ViewFindUtils.find(mDecorView, R.id.vp_quick);
        viewPager.setAdapter(new EditShopPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setTabData(Contents.quickEdit);
        // Tab selection moves the pager, and onPageSelected below moves the tab, so swipes and
        // taps stay in step.
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }
            @Override
            public void onTabReselect(int position) {
            }
        });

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

    private void setBackListener() {
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.back:
                        finish();
                        break;
                    case R.id.wancheng:
                        // The selection is wrapped in a Promotion without an id, the event the
                        // promotion screens and ShopPromotionFragment's form accept.
                        Promotion promotion = new Promotion();
                        // Posts chooseCommList itself rather than a copy. UiPublishPromotion
                        // copies it with addAll.
                        promotion.setCommodities(chooseCommList);
                        // Under EventBus's default posting mode the subscribers run inside post,
                        // so the receiving screen is already updated before finish runs.
                        EventBus.getDefault().post(promotion);
                        finish();
                        break;
                }

            }
        };
        leftBack.setOnClickListener(mOnClickListener);
        wancheng.setOnClickListener(mOnClickListener);


    }


    /**
     * Serves the fragments built in onCreate, and its page count follows mFragments.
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
            // Titles come from Contents.quickEdit by position, the same array used for the tab
            // data.
            return Contents.quickEdit[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

    }
}
