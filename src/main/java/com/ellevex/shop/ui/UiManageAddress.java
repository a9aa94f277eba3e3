/*
 * Lists the signed-in user's delivery addresses from the backend and lets the user go add one. The
 * list is fetched in onResume rather than onCreate, so it reloads each time the screen comes back
 * into view, including after the add-address screen closes. The request filters by the user's id
 * and sends the user's token as a bearer header. On success, a new AddressListAdapter replaces
 * whatever the ListView showed, and an empty result also shows a hint toast. onCreate must run
 * initTitleBar before initView, because initView attaches the click listener to the back arrow
 * found there.
 */
package com.ellevex.shop.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.demos.base.BaseUi;
import com.app.demos.single.UserSingle;
import com.app.demos.util.AppUtil;
import com.app.demos.util.JsonUtil;
import com.ellevex.R;
import com.ellevex.shop.list.AddressListAdapter;
import com.ellevex.shop.model.AddressBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 管理收货地址
 */

public class UiManageAddress extends BaseUi implements View.OnClickListener {

    private ImageView leftBackImg;

    private ListView addressListView;

    private TextView AddAddressTv;

    private AddressListAdapter listAdapter;

    /**
     * Set from the "lastUi" Intent extra in onCreate and never null after that, since a missing
     * extra becomes an empty string.
     */
    public String lastUi;

    private void initTitleBar() {
        View titletop = findViewById(R.id.id_title_bar);
        TextView titletext = (TextView) titletop.findViewById(R.id.title_text);
        leftBackImg = (ImageView) titletop.findViewById(R.id.left_back);
        titletext.setText("管理收货地址");
    }

    private void initView() {
        addressListView = (ListView) findViewById(R.id.listview_address);
        AddAddressTv = (TextView) findViewById(R.id.add_addresss_tv);

        AddAddressTv.setOnClickListener(this);
        leftBackImg.setOnClickListener(this);
    }

    /**
     * Both the back arrow and the add-address text route here, and each case ends in break so a
     * click runs only its own action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back: {
                finish();
            }
            break;

            case R.id.add_addresss_tv: {
                doAddAddress();
            }

            break;
        }
    }

    private void doAddAddress() {

        overlay(UiEditAddAddress.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_govern_address);
        lastUi = getIntent().getStringExtra("lastUi");
        if (lastUi == null) {
            lastUi = "";
        }
        initTitleBar();
        initView();
    }

    /**
     * 请求收货地址列表
     *
     */
    private void netRequestAddressList() {
        String token = UserSingle.getTokenNoUi(UiManageAddress.this);
        String id = UserSingle.getUserNoUi(UiManageAddress.this)
                .get_id();

        String url = "https://shop-backend.example/api/v1/addresses";
        // The where filter is a JSON object built by concatenation, so an id of u1 yields
        // {"user_id":"u1"}; at most 50 addresses are requested.
        String where = "{\"user_id\":" + "\"" + id+ "\"" + "}";

        OkHttpUtils
                .get()
                .url(url)
                .addParams("where", where)
                .addHeader("Content-Type", "application/json")
                .addHeader("Authorization", "Bearer " + token)
                .addParams("max_results", "50")
                .buildRequest().saveCache(true).cacheMode(3)
                .cacheKeyAsUrl().expire(20000).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(final Call call, final Exception e) {
                        AppUtil.toast("网络请求失败,快到有网的地方试试吧",
                                getContext());

                    }

                    @Override
                    public void onResponse(final String response) {

                        AddressBean addressBean = JsonUtil.fromJson(response,
                                AddressBean.class);


                        // A null result from JsonUtil leaves the previous adapter in place;
                        // otherwise the adapter is rebuilt from the new items on every response.
                        if (addressBean != null) {

                        listAdapter = new AddressListAdapter(UiManageAddress.this,addressBean.get_items());
                        addressListView.setAdapter(listAdapter);
                            if (addressBean.get_items().size() < 1){
                                AppUtil.toast("您还没有收货地址,快点击右上角添加地址吧", getContext());
                            }
                        }
                    }
                });

    }

    @Override
    protected void onResume() {
        super.onResume();
        netRequestAddressList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event, with repeat count 0, calls doFinish; the event still goes
        // on to the superclass in either case.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            doFinish();

        }
        return super.onKeyDown(keyCode, event);
    }
}
