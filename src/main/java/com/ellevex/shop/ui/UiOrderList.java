/*
 * Shows the shop's orders as tabbed pages. onCreate sets up the title bar, then builds an
 * OrderPagerAdapter filled from the shop in ShopBeanSingle and links it to a sliding tab strip
 * through a ViewPager.
 */
package com.ellevex.shop.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.demos.base.BaseUi;
import com.app.demos.single.ShopBeanSingle;
import com.app.demos.util.ViewFindUtils;
import com.ellevex.R;
import com.ellevex.shop.fragment.OrderPagerAdapter;
import com.ellevex.shop.model.ShopBean;
import com.flyco.tablayout.SlidingTabLayout;

public class UiOrderList extends BaseUi implements View.OnClickListener{
    private TextView titletext;
    private ImageView left_back;
    private TextView add_member;
    private ShopBean shopBean;

    SlidingTabLayout tabLayout;
    private OrderPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private View decorView;


    private void initTitleBar() {
        titletext = (TextView) findViewById(R.id.title_text);
        titletext.setText("我的订单");
        left_back = (ImageView) findViewById(R.id.left_back);
        add_member = (TextView) findViewById(R.id.add_member);
        // The right-hand title button is hidden and the back arrow closes the screen.
        add_member.setVisibility(View.GONE);
        left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initSlidingTab() {
        // Views are looked up from the window's decor view; the adapter gets the tab layout and
        // its fragments before it is attached to the pager, and the tab strip is bound last so it
        // sees the filled pager.
        decorView = getWindow().getDecorView();
        tabLayout = ViewFindUtils.find(decorView, R.id.tl_3);
        mViewPager = ViewFindUtils.find(decorView, R.id.yuliu_viewpager);
        mAdapter = new OrderPagerAdapter(getSupportFragmentManager(),this,tabLayout);
        mAdapter.initFragments(shopBean);
        mViewPager.setAdapter(mAdapter);
        tabLayout.setViewPager(mViewPager);
    }

    private void initView() {

    }

    private void initData() {
        initSlidingTab();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_order_list);
        // The shop is read before initData, since initSlidingTab passes it to the adapter's
        // fragments.
        shopBean = ShopBeanSingle.getShopBean();
        initTitleBar();
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the first back press, not a repeat, doFinish runs, and the event still reaches the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            doFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {

    }
}
