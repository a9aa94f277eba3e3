/*
 * Lists a user's saved addresses and lets each row be edited, deleted or made the default. Delete
 * and set-default send authenticated requests keyed by the address id and guarded by its etag in
 * an If-Match header. They change the in-memory list only once the server answers, after which the
 * whole list is redrawn. Handlers take the address they act on either from the view tag or from
 * the bound position, and a plain row tap either opens the editor or closes the screen, depending
 * on which screen opened the list.
 */
package com.ellevex.shop.list;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.demos.base.BaseList;
import com.app.demos.base.BaseUi;
import com.app.demos.receive.FastClickUtils;
import com.app.demos.single.UserSingle;
import com.app.demos.util.AppUtil;
import com.app.demos.util.JsonUtil;
import com.ellevex.R;
import com.ellevex.shop.model.AddressBean.AddressOne;
import com.ellevex.shop.ui.UiEditAddAddress;
import com.ellevex.shop.ui.UiManageAddress;
import com.zhy.autolayout.utils.AutoUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AddressListAdapter extends BaseList {
    private BaseUi ui;
    private LayoutInflater inflater;
    private LinearLayoutManager mLinearLayoutManager;
    public final class ShopListItem {
        public TextView tv_name;
        public TextView tv_address;
        public TextView tv_phone_number;
        public TextView tv_edit;
        public TextView tv_delete;
        public TextView set_default_address;
        public ImageView default_address_img;
        public RelativeLayout set_default_address_rl;
    }

    private List<AddressOne> addressList;

    public AddressListAdapter(BaseUi ui, List<AddressOne> addressList) {
        this.ui = ui;
        inflater = LayoutInflater.from(ui);
        this.addressList = addressList;
    }

    @Override
    public int getCount() {
        return addressList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the address; this adapter reads addresses straight from
        // addressList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ShopListItem shopItem = null;
        // New rows are inflated, auto-sized and have their views cached in the tag once; recycled
        // rows reuse the cached views, so everything below must reset every field for the current
        // address.
        if (convertView == null) {
            convertView = LayoutInflater.from(ui).inflate(R.layout.govern_address_item, parent, false);
            shopItem = new ShopListItem();
            shopItem.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            shopItem.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            shopItem.tv_phone_number = (TextView) convertView.findViewById(R.id.tv_phone_number);
            shopItem.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
            shopItem.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            shopItem.set_default_address = (TextView) convertView.findViewById(R.id.set_default_address);
            shopItem.set_default_address_rl = (RelativeLayout) convertView.findViewById(R.id
                    .set_default_address_rl);
            shopItem.default_address_img = (ImageView) convertView.findViewById(R.id.check_or_no);
            convertView.setTag(shopItem);
            AutoUtils.autoSize(convertView);
        } else {
            shopItem = (ShopListItem) convertView.getTag();
        }
        // The primary flag picks the blue check and the default label, otherwise the grey check
        // and the set-as-default label.
        if (addressList.get(position).getPrimary()) {
            shopItem.default_address_img.setImageResource(R.drawable.choose_blue);
            shopItem.set_default_address.setText("默认地址");
        } else {
            shopItem.default_address_img.setImageResource(R.drawable.choose_gray);
            shopItem.set_default_address.setText("设为默认");
        }
        shopItem.tv_name.setText(addressList.get(position).getRecipient());
        shopItem.tv_phone_number.setText(addressList.get(position).getTelephone());
        shopItem.tv_address.setText(addressList.get(position).getAddress());
        // The address itself is stored on these two views so their click handlers act on the
        // address bound last, not on a position captured earlier.
        shopItem.tv_delete.setTag(addressList.get(position));
        shopItem.set_default_address_rl.setTag(addressList.get(position));

        shopItem.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are dropped so one tap sends one delete request.
                if (FastClickUtils.isFastClick(v)) {
                    return;
                }
                netRequestDeleteAddress(v);
            }
        });

        shopItem.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("addressOne", addressList.get(position));
                ui.overlay(UiEditAddAddress.class,bundle);
            }
        });

        shopItem.set_default_address_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressOne addressOne = (AddressOne) v.getTag();
                setDefaultAddress(addressOne);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires the hosting screen to be a UiManageAddress; only when it was opened
                // from UiEditPerson does a row tap open the editor, any other origin just closes
                // the address screen.
                if (((UiManageAddress)ui).lastUi.equals("UiEditPerson")){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("addressOne",addressList.get(position));
                    ui.overlay(UiEditAddAddress.class,bundle);
                }else
                ui.finish();
            }
        });
        return convertView;
    }

    /**
     * 设置默认地址
     * 地址中默认地址只有一个
     * */

    private void setDefaultAddress(final AddressOne addressOne ) {
        // The body is built from a fresh address on which only the primary flag is set, rather
        // than from the stored address.
        AddressOne  defaultAddress = new AddressOne();
        defaultAddress.setPrimary(true);
        // This JSON goes out with the bearer token and the address's current etag in If-Match,
        // which under HTTP conditional-request rules lets the server refuse the change when that
        // etag is stale.
        String params = JsonUtil.toJson(defaultAddress);
        //网络请求
        OkHttpUtils.patch().url("https://standby.shop-api.example/api/v1/addresses/"+addressOne.get_id())
                .addHeader("Authorization","Bearer "+ UserSingle.getTokenNoUi(ui))
                .addHeader("Content-Type","application/json")
                .addHeader("If-Match",addressOne.get_etag())
                .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),params))
                .buildRequest().build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // On failure nothing local changes, so the list still shows the old
                        // default.
                        AppUtil.toast("设置默认地址失败,再试一次吧",ui.getContext());
                    }

                    @Override
                    public void onResponse(String response) {
                        AppUtil.toast("设置默认地址成功",ui.getContext());
                        // the PATCH gave the address a new _etag: the next change needs it
                        addressOne.set_etag(JsonUtil.fromJson(response, AddressOne.class).get_etag());
                        // Clearing every flag and then setting this one keeps exactly one primary
                        // address in the list; if A was default and B is chosen, A ends false and
                        // B ends true.
                        for (AddressOne one : addressList){
                            one.setPrimary(false);
                        }
                        addressOne.setPrimary(true);
                        notifyDataSetChanged();
                    }
                });
    }

    //网络请求删除地址
    private void netRequestDeleteAddress(View v) {
        // The token is read here, and the address comes from the tag of the tapped delete button,
        // which getView set to the row's address.
        String token = UserSingle.getToken(ui);
        final AddressOne addressOne = (AddressOne) v.getTag();
        OkHttpUtils.delete().url("https://standby.shop-api.example/api/v1/addresses/"+addressOne.get_id())
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("If-Match", addressOne.get_etag())
                .buildRequest().build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        AppUtil.toast("网络请求失败,快到有网的地方试试吧", ui.getContext());
                    }

                    @Override
                    public void onResponse(String response) {
                        AppUtil.toast("删除地址成功", ui.getContext());
                        // Removes by object, not by index, so the right entry goes even if the
                        // list shifted while the request was in flight.
                        addressList.remove(addressOne);
                        notifyDataSetChanged();
                    }
                });
    }

}
