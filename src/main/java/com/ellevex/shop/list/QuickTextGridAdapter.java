/*
 * Shows a commodity's color or size values as removable cells and saves each removal to the
 * server. Tapping a cell's delete icon removes that value from stringList. It then builds a fresh
 * CommodtyBean holding only the remaining list, under colors or sizes depending on color_size, and
 * sends it as JSON in a PATCH that carries the bean's etag. On success the etag from the response
 * replaces the stored one, so the next removal sends the server's current version.
 */
package com.ellevex.shop.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.demos.base.BaseList;
import com.app.demos.base.BaseUi;
import com.app.demos.single.UserSingle;
import com.app.demos.util.AppUtil;
import com.app.demos.util.JsonUtil;
import com.ellevex.R;
import com.ellevex.shop.model.CommodtyBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class QuickTextGridAdapter extends BaseList {
    private BaseUi baseUi;
    /**
     * Only the exact string "color" edits colors; any other value, including null, makes deletions
     * edit sizes.
     */
    public String color_size;
    /**
     * The caller's list, changed in place by each deletion before the request is sent.
     */
    public List<String> stringList;
    public CommodtyBean commodtyBean;

    public QuickTextGridAdapter(BaseUi ui, List<String> list, CommodtyBean commodtyBean) {
        this.baseUi = ui;
        this.stringList = list;
        this.commodtyBean = commodtyBean;
    }

    @Override
    public int getCount() {
        return stringList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        final ShopListItem shopItem;
        if (v == null) {
            v = LayoutInflater.from(baseUi).inflate(R.layout.quick_text_item, parent, false);
            shopItem = new ShopListItem();
            shopItem.tv_name = (TextView) v.findViewById(R.id.size_text);
            shopItem.check_del = (ImageView) v.findViewById(R.id.checked_top);
            // The delete icon is made visible once at inflate time and never hidden again.
            shopItem.check_del.setVisibility(View.VISIBLE);
            shopItem.position = position;
            v.setTag(shopItem);
        } else {
            shopItem = (ShopListItem) v.getTag();
        }
        shopItem.tv_name.setText(stringList.get(position));
        // The icon's tag is reset on every bind, so the click handler reads the position of the
        // row currently shown rather than one captured when the view was first inflated.
        shopItem.check_del.setTag(position);
        shopItem.check_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with [S, M, L] and a tap on M's icon (tag 1), stringList becomes
                // [S, L] and that list is sent.
                int index = (int) v.getTag();
                stringList.remove(index);
                // The new bean gets no other fields set; only the edited list is filled in.
                CommodtyBean newCommodty = new CommodtyBean();
                if ("color".equals(color_size)) {
                    newCommodty.setColors(stringList);
                } else {
                    newCommodty.setSizes(stringList);
                }
                String content = JsonUtil.toJson(newCommodty);
                // The local list has already shrunk before the request, and the failure callback
                // only shows a toast, so the list is not put back.
                patch(commodtyBean.get_id(), commodtyBean.get_etag(), content);
                notifyDataSetChanged();
            }
        });

        return v;
    }

    /**
     * Sends a PATCH for the given commodity id with the user's bearer token, the etag in If-Match
     * and the JSON content as the body.
     */
    private void patch(String commid, String etag, String content) {
        final String token = UserSingle.getTokenNoUi(baseUi);
        OkHttpUtils.patch().
                url("https://standby.api.example/api/v1/commodities_v2/" + commid)
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("If-Match", etag)
                .addHeader("Content-type", "application/json")
                .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content))
                .buildRequest()
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        AppUtil.toast("编辑商品失败，稍后再试一次吧", baseUi);
                    }

                    @Override
                    public void onResponse(String response) {
                        AppUtil.toast("编辑商品成功", baseUi);
                        // If the response does not parse to a bean, the stored etag stays
                        // unchanged.
                        CommodtyBean updated = JsonUtil.fromJson(response, CommodtyBean.class);
                        if (updated != null) {
                            commodtyBean.set_etag(updated.get_etag());
                        }

                    }
                });
    }

    public final class ShopListItem {
        public TextView tv_name;
        public ImageView check_del;
        public boolean checked;
        int position;
    }
}
