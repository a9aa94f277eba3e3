/*
 * Shows the commodities of one promotion by placing a ProCommoditiesFragment over the activity's
 * content. The fragment receives the shop from ShopBeanSingle and the promotion's commodity list.
 */
package com.ellevex.shop.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.demos.base.BaseUi;
import com.app.demos.single.ShopBeanSingle;
import com.ellevex.shop.fragment.ProCommoditiesFragment;
import com.ellevex.shop.model.Promotion;
import com.ellevex.shop.model.ShopBean;

import java.util.ArrayList;

public class UiAddMoreCommidiy extends BaseUi {

    private ImageView left_back;
    private TextView add_commo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShopBean shopBean = ShopBeanSingle.getShopBean();
        // The promotion extra has to be present, because getCommodities is called on it without a
        // null check.
        Promotion promotion = (Promotion) getIntent().getSerializableExtra("promotion");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        getWindowManager().getDefaultDisplay();
        ProCommoditiesFragment fragment = ProCommoditiesFragment.createInstance(
                "", this, shopBean, promotion.getCommodities(), new ArrayList<>());
        // Replacing android.R.id.content puts the fragment in the activity's root content view, so
        // no setContentView call is needed.
        transaction.replace(android.R.id.content, fragment);
        transaction.commit();
    }
}
