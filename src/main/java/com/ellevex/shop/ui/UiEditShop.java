/*
 * Hosts three shop-editing tabs (promotion, commodities, modify) in a ViewPager kept in step with
 * a SegmentTabLayout. The shop being edited lives in ShopBeanSingle and is passed to each fragment
 * when they are created in onCreate. onSaveInstanceState writes the shop into the bundle, and both
 * onCreate and onRestoreInstanceState put it back after recreation. The launching intent's
 * "button" extra chooses the first tab shown. Activity results are forwarded to UMShareAPI so
 * share and login callbacks complete.
 */
package com.ellevex.shop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.demos.base.BaseUi;
import com.app.demos.single.ShopBeanSingle;
import com.app.demos.util.ViewFindUtils;
import com.ellevex.R;
import com.ellevex.shop.fragment.CommoditiesFragment;
import com.ellevex.shop.fragment.Contents;
import com.ellevex.shop.fragment.ShopModifyFragment;
import com.ellevex.shop.fragment.ShopPromotionFragment;
import com.ellevex.shop.model.ShopBean;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Map;

/**
 * 店铺编辑界面
 */
public class UiEditShop extends BaseUi {

    private TextView titletext;
    private ImageView left_back;
    private View mDecorView;
    private SegmentTabLayout mTabLayout;
    /**
     * Filled in onCreate in the same order as Contents.editShopTitles, so a list index, a page
     * index and a tab index all name the same fragment.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ViewPager viewPager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shop is restored before the fragments are built, because each createInstance call
        // reads ShopBeanSingle.getShopBean().
        if (savedInstanceState != null){
            ShopBean shopBean = (ShopBean) savedInstanceState.getSerializable("shopSingle");
            Log.e("uionCreate",shopBean.toString());
            ShopBeanSingle.setShopBean(shopBean);
        }
        setContentView(R.layout.ui_edit_shop);
        // Indexes 0, 1 and 2 must match the title array and the tab numbers that initTabLayout
        // selects from the "button" extra.
        mFragments.add(ShopPromotionFragment.createInstance(Contents.editShopTitles[0],this,
                ShopBeanSingle.getShopBean()));
        mFragments.add(CommoditiesFragment.createInstance(Contents.editShopTitles[1],this,
                ShopBeanSingle.getShopBean()));
        mFragments.add(ShopModifyFragment.createInstance(Contents.editShopTitles[2],this,
                ShopBeanSingle.getShopBean()));
        // The decor view is cached for the ViewFindUtils lookups, so it must be set before
        // initTabLayout runs.
        mDecorView = getWindow().getDecorView();
        initTitleBar();
        initTabLayout();
    }

    private void initTitleBar() {
        titletext = (TextView) findViewById(R.id.title_text);
        // The title is the shop name, which needs a non-null shop in ShopBeanSingle at this point.
        titletext.setText(ShopBeanSingle.getShopBean().getName());

        left_back = (ImageView) findViewById(R.id.left_back);
        left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    private void initTabLayout() {
        // Keeps the tabs and pages in step both ways: selecting a tab moves the pager, and swiping
        // a page (listener below) moves the tab.
        mTabLayout = ViewFindUtils.find(mDecorView, R.id.tl_edit_shop);
        View tab_rl = ViewFindUtils.find(mDecorView, R.id.tab_rl);
        viewPager = ViewFindUtils.find(mDecorView, R.id.vp_edit_shop);
        viewPager.setAdapter(new EditShopPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setTabData(Contents.editShopTitles);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        // "hot_style" opens the commodities page and hides the tab_rl view, "publish_activity"
        // opens page 0 and "goto_edit_shop" opens page 2. A missing or other value leaves the
        // pager on its first page.
        String button = getIntent().getStringExtra("button");
        if ("hot_style".equals(button)) {
            viewPager.setCurrentItem(1);
            mTabLayout.setCurrentTab(1);
            tab_rl.setVisibility(View.GONE);
        } else if ("publish_activity".equals(button)) {
            viewPager.setCurrentItem(0);
            mTabLayout.setCurrentTab(0);
        } else if ("goto_edit_shop".equals(button)) {
            viewPager.setCurrentItem(2);
            mTabLayout.setCurrentTab(2);
        }
        // Added after the initial selection, so the calls above do not go through it; that is why
        // the tab is also set by hand in each branch.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ errors are handed to UMShareAPI with a listener that ignores every outcome. The
        // result itself is then forwarded on the next line.
        UMShareAPI.get(this).HandleQQError(this, requestCode, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        });
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The shop is put into the bundle before super saves the rest of the state.
        savedInstanceState.putSerializable("shopSingle",ShopBeanSingle.getShopBean());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so it writes the same shop into ShopBeanSingle a second time.
        ShopBeanSingle.setShopBean((ShopBean)savedInstanceState.getSerializable("shopSingle"));
    }

    /**
     * Serves fragments straight from mFragments. The page count comes from the list (3), while
     * page titles index Contents.editShopTitles, so the two must be the same length.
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
            return Contents.editShopTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            doFinish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
