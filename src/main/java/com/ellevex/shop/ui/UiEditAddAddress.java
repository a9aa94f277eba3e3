/*
 * Adds a shipping address or edits one, depending on whether the intent carries an
 * AddressBean.AddressOne under "addressOne". The region line is put together from the province,
 * city and district values in SharedPreferences. The map row copies that region and the stored
 * "address" value into the form. Save sends a POST for a new address or a conditional PATCH for an
 * existing one. The body holds recipient, telephone and detail address, and the region text is not
 * sent.
 */
package com.ellevex.shop.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.demos.base.BaseUi;
import com.app.demos.single.UserSingle;
import com.app.demos.util.AppUtil;
import com.app.demos.util.JsonUtil;
import com.app.demos.util.SPUtils;
import com.ellevex.R;
import com.ellevex.shop.model.AddressBean;
import com.ellevex.shop.model.ImageResp;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class UiEditAddAddress extends BaseUi implements View.OnClickListener {
    private TextView doneSaveTv;
    private AddressBean.AddressOne addressOne;
    private ImageView leftBackImg;
    private EditText shouhuorenNameEt, mobileEt, addressEt, detailAddressEt;
    private LinearLayout openMap;
    /**
     * Province, city and district joined with no separator: for example "A", "B", "C" give "ABC".
     * Each missing key adds "".
     */
    private String procity;

    /**
     * Reads addressOne, so it runs after onCreate loads the extra. It also binds leftBackImg,
     * which initView needs, so it must come first.
     */
    private void initTitleBar() {
        View titletop = findViewById(R.id.id_title_bar);
        TextView titletext = (TextView) titletop.findViewById(R.id.title_text);
        leftBackImg = (ImageView) titletop.findViewById(R.id.left_back);
        if (addressOne == null) {
            titletext.setText("新增收货地址");
        } else {
            titletext.setText("编辑收货地址");
        }
    }

    private void initView() {
        doneSaveTv = (TextView) findViewById(R.id.save_done_tv);
        shouhuorenNameEt = (EditText) findViewById(R.id.shouhuoren_name_et);
        mobileEt = (EditText) findViewById(R.id.mobile_et);
        addressEt = (EditText) findViewById(R.id.local_address_et);
        detailAddressEt = (EditText) findViewById(R.id.detail_address_et);
        openMap = (LinearLayout) findViewById(R.id.open_location_map);
        // The activity itself handles all three clicks in onClick.
        leftBackImg.setOnClickListener(this);
        doneSaveTv.setOnClickListener(this);
        openMap.setOnClickListener(this);
    }

    private void initData() {
        procity = (String) SPUtils.get(getContext(), "province", "")+(String) SPUtils.get(getContext(), "city", "")+(String)SPUtils.get(getContext(),"district","");
        if (addressOne != null) {
            shouhuorenNameEt.setText(addressOne.getRecipient());
            mobileEt.setText(addressOne.getTelephone());
            detailAddressEt.setText(addressOne.getAddress());
            // At startup the region is shown only in edit mode. In add mode it appears only after
            // the map row is tapped.
            addressEt.setText(procity);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_location_map:
                // Overwrites whatever the user typed in both fields with the saved values.
                addressEt.setText(procity);
                detailAddressEt.setText((String) SPUtils.get(getContext(), "address", ""));
                break;
            case R.id.left_back:
                finish();
                break;
            case R.id.save_done_tv:
                if (addressOne != null) {
                    netRequestEditAddress();

                } else {
                    netRequestAddAddress();
                }
                break;
        }
    }

    /**
     * Builds a new object on each call with only three fields and no id or etag; the edit request
     * carries those in its URL and header instead.
     */
    private AddressBean.AddressOne setAddress2Model() {
        AddressBean.AddressOne addressOne = new AddressBean.AddressOne();
        addressOne.setRecipient(shouhuorenNameEt.getEditableText().toString());
        addressOne.setTelephone(mobileEt.getEditableText().toString());
        addressOne.setAddress(detailAddressEt.getEditableText().toString());
        return addressOne;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_edit_address);
        addressOne = (AddressBean.AddressOne) getIntent().getSerializableExtra("addressOne");
        initTitleBar();
        initView();
        initData();
    }


    private void netRequestAddAddress() {
        String token = UserSingle.getToken(this);
        String content = JsonUtil.toJson(setAddress2Model());
        // The button is not disabled here, so each tap on save sends another POST.
        OkHttpUtils.postString().url("https://api.shop.example/api/v1/addresses")
                .addHeader("Authorization", "Bearer " + token)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(content).buildRequest().build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                AppUtil.toast("编辑收货地址失败,再试一次吧", getContext());
            }

            @Override
            public void onResponse(String response) {
                AppUtil.toast("编辑收货地址成功", getContext());
                finish();
            }
        });
    }


    private void netRequestEditAddress() {
        String token = UserSingle.getToken(this);
        String id = addressOne.get_id();
        String content = JsonUtil.toJson(setAddress2Model());
        // The PATCH targets the address id and is conditional on the etag received with the
        // record.
        OkHttpUtils.patch().url("https://api.shop.example/api/v1/addresses/" + id)
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .addHeader("If-Match", addressOne.get_etag())
                .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content))
                .buildRequest().build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                AppUtil.toast("编辑收货地址失败,再试一次吧", getContext());
            }

            @Override
            public void onResponse(String response) {

                AppUtil.toast("编辑收货地址成功", getContext());

                // The reply is parsed as ImageResp only to read its new _etag into addressOne. If
                // parsing yields null, the success toast still shows but the screen stays open.
                ImageResp imageResp = JsonUtil.fromJson(response, ImageResp.class);
                if (imageResp != null) {

                    addressOne.set_etag(imageResp.get_etag());
                    finish();
                }
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // On the first back press doFinish runs, and the key still goes on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            doFinish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
