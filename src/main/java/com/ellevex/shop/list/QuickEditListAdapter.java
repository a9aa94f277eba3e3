/*
 * Shows commodities as rows in which the current price, the colours and the sizes can be edited in
 * place, each change being sent as its own PATCH. A row's remove and confirm buttons carry the
 * row's holder as their tag. One shared listener reads the position from it, ignores fast repeated
 * clicks and builds the body from a fresh CommodtyBean with only the changed field filled in. Each
 * row holds two QuickTextGridAdapter instances for sizes and colours, which getView points at the
 * bound commodity's lists. When a reply parses, the commodity's ETag is updated and a refresh
 * event is posted on EventBus.
 */
package com.ellevex.shop.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.demos.base.BaseList;
import com.app.demos.base.BaseUi;
import com.app.demos.receive.FastClickUtils;
import com.app.demos.single.UserSingle;
import com.app.demos.ui.AppImageLoad;
import com.app.demos.util.AppUtil;
import com.app.demos.util.JsonUtil;
import com.app.demos.util.NullUtil;
import com.ellevex.R;
import com.ellevex.shop.model.CommodtyBean;
import com.ellevex.shop.model.ShopBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * 快速编辑商品列表adapter
 */
public class QuickEditListAdapter extends BaseList {
    private BaseUi baseUi;
    private List<CommodtyBean> commodtyBeanList;
    /**
     * One loader is shared by all rows.
     */
    private AppImageLoad appImageLoad = new AppImageLoad();
    private ShopBean shopBean;

    /**
     * The list is kept by reference, so removing a row here also removes it from the caller's
     * list.
     */
    public QuickEditListAdapter(BaseUi baseUi, List<CommodtyBean> commodtyBeanList, final ShopBean shopBean) {
        this.baseUi = baseUi;
        this.commodtyBeanList = commodtyBeanList;

        this.shopBean = shopBean;
    }

    /**
     * 编辑现价,颜色,尺码
     */
    private void patch(String commid, String etag, String content, final int pos) {
        final String token = UserSingle.getTokenNoUi(baseUi);
        // The row's commodity is kept, as rows may be removed before the reply arrives.
        final CommodtyBean edited = commodtyBeanList.get(pos);
        OkHttpUtils.patch().url("https://api.shopserver.example/api/v1/commodities_v2/" + commid)
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("If-Match", etag)// ETag
                .addHeader("Content-type", "application/json")
                .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content))
                .buildRequest().build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A failure shows only this toast. A colour or size that was already added to the
                // local list stays there.
                AppUtil.toast("编辑商品失败，稍后再试一次吧", baseUi);
            }

            @Override
            public void onResponse(String response) {
                // The success toast appears before the body is parsed, so it shows even when
                // parsing gives null and no ETag is stored.
                AppUtil.toast("编辑商品成功", baseUi);
                final CommodtyBean commodtyBean = JsonUtil.fromJson(response, CommodtyBean.class);
                if (commodtyBean != null) {
                    // Keeping the new ETag lets the next edit of the same commodity pass its
                    // If-Match check.
                    edited.set_etag(commodtyBean.get_etag());

                    HashMap<String, String> event = new HashMap<>();
                    event.put("refreshMe", "refreshCommodity");
                    // Posts the "refreshMe" key so that a subscriber elsewhere reloads the
                    // commodities.
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click that FastClickUtils reports as too quick is dropped before any request is
            // built.
            if (FastClickUtils.isFastClick(v)) {
                return;
            }
            QuickItem quickItem = (QuickItem) v.getTag();
            int po = quickItem.position;

            // A fresh bean, in which each branch fills only the field it edits.
            CommodtyBean commodtyBean = new CommodtyBean();
            String content;
            switch (v.getId()) {
                case R.id.del_pic_iv:// 从列表中移除
                    // Removal is local only, and no request is sent. Later rows shift down by one,
                    // and the redraw gives their holders the new positions.
                    commodtyBeanList.remove(po);
                    notifyDataSetChanged();
                    break;
                case R.id.color_confirm:
                    // The typed colour is added to the commodity's own list before the request,
                    // and that whole list is sent. The colour grid shares the list, so its notify
                    // shows the new entry at once.
                    commodtyBeanList.get(po).getColors().add(quickItem.commo_color_et.getText().toString());
                    commodtyBean.setColors(commodtyBeanList.get(po).getColors());
                    content = JsonUtil.toJson(commodtyBean);
                    patch(commodtyBeanList.get(po).get_id(), commodtyBeanList.get(po).get_etag(), content, po);
                    quickItem.colorGridAdapter.notifyDataSetChanged();
                    break;
                case R.id.size_confirm:
                    // Works like the colour branch, adding to and sending the commodity's size
                    // list and refreshing the size grid.
                    commodtyBeanList.get(po).getSizes().add(quickItem.commo_size_et.getText().toString());
                    commodtyBean.setSizes(commodtyBeanList.get(po).getSizes());
                    content = JsonUtil.toJson(commodtyBean);
                    patch(commodtyBeanList.get(po).get_id(), commodtyBeanList.get(po).get_etag(), content, po);
                    quickItem.sizeGridAdapter.notifyDataSetChanged();
                    break;
                case R.id.xianjia_confirm:
                    // Input is in yuan and is sent in fen, rounded: "12.5" becomes 1250. An
                    // empty field sends nothing.
                    String pr = quickItem.xianjia_et.getText().toString();
                    if (pr.length() < 1) {
                        AppUtil.toast("请输入折后价格", baseUi);
                        break;
                    }
                    // Math.round of a float gives an int, which is the fen amount that is sent.
                    commodtyBean.setRetail_price_fen(Math.round(Float.parseFloat(pr) * 100));
                    // 编辑现价
                    content = JsonUtil.toJson(commodtyBean);
                    patch(commodtyBeanList.get(po).get_id(), commodtyBeanList.get(po).get_etag(), content, po);
                    break;
            }
        }
    };

    @Override
    public int getCount() {
        return commodtyBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the CommodtyBean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        QuickItem quickItem;
        // Holder and grid adapters are built only when a row is inflated, first with the commodity
        // at that position. The reassignments further down keep them current after recycling.
        if (v == null) {
            v = LayoutInflater.from(baseUi).inflate(R.layout.quick_edit_commo, null);
            quickItem = new QuickItem();
            quickItem.picImageView = (ImageView) v.findViewById(R.id.comm_pic_iv);
            quickItem.delImageView = (ImageView) v.findViewById(R.id.del_pic_iv);
            quickItem.commo_name_tv = (TextView) v.findViewById(R.id.commo_name_tv);
            quickItem.yuanjia = (TextView) v.findViewById(R.id.yuanjia);
            quickItem.huohao_tv = (TextView) v.findViewById(R.id.huohao_tv);
            quickItem.xianjia_confirm = (TextView) v.findViewById(R.id.xianjia_confirm);
            quickItem.color_confirm = (TextView) v.findViewById(R.id.color_confirm);
            quickItem.size_confirm = (TextView) v.findViewById(R.id.size_confirm);
            quickItem.xianjia_et = (EditText) v.findViewById(R.id.xianjia_et);
            quickItem.commo_size_et = (EditText) v.findViewById(R.id.commo_size_et);
            quickItem.commo_color_et = (EditText) v.findViewById(R.id.commo_color_et);
            quickItem.commo_grid_size = (GridView) v.findViewById(R.id.commo_grid_size);
            quickItem.commo_grid_color = (GridView) v.findViewById(R.id.commo_grid_color);

            quickItem.sizeGridAdapter = new QuickTextGridAdapter(baseUi, commodtyBeanList.get(position).getSizes(), commodtyBeanList.get(position));
            quickItem.colorGridAdapter = new QuickTextGridAdapter(baseUi, commodtyBeanList.get(position).getColors(), commodtyBeanList.get(position));
            // Only the colour adapter gets the "color" flag. The size adapter keeps whatever value
            // QuickTextGridAdapter gives the field.
            quickItem.colorGridAdapter.color_size = "color";
            quickItem.commo_grid_size.setAdapter(quickItem.sizeGridAdapter);
            quickItem.commo_grid_color.setAdapter(quickItem.colorGridAdapter);

            v.setTag(quickItem);
        } else {
            quickItem = (QuickItem) v.getTag();
        }

        // Prices are stored in fen and shown in yuan, so 1250 fen shows as "12.5".
        String newprice = "现价: ¥" + String.valueOf(commodtyBeanList.get(position).getRetail_price_fen() / 100.0);
        // Uses the same fen-to-yuan division for the labelled price.
        String oldprice = "原价: ¥" + String.valueOf(commodtyBeanList.get(position).getLabeled_price_fen() / 100.0);

        // The click listener reads this field, so it has to be rewritten on every bind.
        quickItem.position = position;
        quickItem.commo_name_tv.setText(commodtyBeanList.get(position).getName());
        quickItem.yuanjia.setText(oldprice);
        quickItem.huohao_tv.setText("货号:" + commodtyBeanList.get(position).getVendor_id());
        // The current price appears only as a hint, so the field starts empty and the price
        // confirm asks for typed input.
        quickItem.xianjia_et.setHint(newprice);
        
        // A recycled row's grids still point at the previous commodity and its lists until they
        // are reassigned here.
        quickItem.sizeGridAdapter.stringList = commodtyBeanList.get(position).getSizes();
        quickItem.colorGridAdapter.stringList = commodtyBeanList.get(position).getColors();
        quickItem.sizeGridAdapter.commodtyBean = commodtyBeanList.get(position);
        quickItem.colorGridAdapter.commodtyBean = commodtyBeanList.get(position);
        quickItem.sizeGridAdapter.notifyDataSetChanged();
        quickItem.colorGridAdapter.notifyDataSetChanged();

        // The holder rather than a plain index is the tag, so the listener can reach this row's
        // EditTexts and grid adapters as well as its position.
        quickItem.delImageView.setTag(quickItem);
        quickItem.color_confirm.setTag(quickItem);
        quickItem.size_confirm.setTag(quickItem);
        quickItem.xianjia_confirm.setTag(quickItem);

        quickItem.delImageView.setOnClickListener(mOnClickListener);
        quickItem.color_confirm.setOnClickListener(mOnClickListener);
        quickItem.size_confirm.setOnClickListener(mOnClickListener);
        quickItem.xianjia_confirm.setOnClickListener(mOnClickListener);

        // A picture is loaded only when the commodity has pictures. It uses the first one at
        // 200x200, with R.drawable.face as the placeholder.
        if (NullUtil.isHaveChild(commodtyBeanList.get(position).getPictures())) {
            appImageLoad.showImageAsyn10(quickItem.picImageView, commodtyBeanList.get(position).getPictures().get(0) + "?size=200x200", R.drawable.face, baseUi);
        }
        return v;
    }

    /**
     * Row views and the two grid adapters, which are reused when the row is recycled. The position
     * field is rewritten on each bind.
     */
    private final class QuickItem {
        ImageView picImageView;
        ImageView delImageView;//删除
        EditText xianjia_et;
        TextView huohao_tv;
        TextView commo_name_tv;
        TextView yuanjia;
        public EditText commo_size_et;
        public EditText commo_color_et;
        public GridView commo_grid_size;
        public GridView commo_grid_color;
        public QuickTextGridAdapter sizeGridAdapter;
        public QuickTextGridAdapter colorGridAdapter;
        public TextView xianjia_confirm;
        public TextView color_confirm;
        public TextView size_confirm;
        int position;
    }
}
