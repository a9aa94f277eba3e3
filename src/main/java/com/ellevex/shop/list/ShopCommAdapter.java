/*
 * Grid adapter for a shop's commodities. Each cell shows a picture, the labeled and retail prices,
 * the vendor id and the name, with actions to edit, delete and share, plus a selection mark in
 * edit mode. Every clickable view in a cell carries its CommItem holder as tag and shares
 * mOnClickListener, which uses the holder's current position to find the commodity in commlist. A
 * new retail price goes out as a PATCH and a delete as a DELETE, both guarded by the commodity's
 * etag, and a success posts a map keyed "refreshMe" to EventBus. Taps on the mark toggle
 * membership in delList, matched by _id through indexIn.
 */
package com.ellevex.shop.list;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.demos.base.BaseList;
import com.app.demos.base.BaseUi;
import com.app.demos.receive.FastClickUtils;
import com.app.demos.single.ShopBeanSingle;
import com.app.demos.single.UserSingle;
import com.app.demos.ui.AppImageLoad;
import com.app.demos.util.AppUtil;
import com.app.demos.util.JsonUtil;
import com.app.demos.util.ShareUtil;
import com.ellevex.R;
import com.ellevex.shop.model.CommodtyBean;
import com.ellevex.shop.model.ShopBean;
import com.ellevex.shop.ui.UiAddCommidity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class ShopCommAdapter extends BaseList {

    private BaseUi baseUi;
    /**
     * commlist and delList are the caller's own list objects, not copies, so selections made here
     * are added to or removed from the caller's delList directly.
     */
    private final List<CommodtyBean> commlist;
    private final List<CommodtyBean> delList;
    private final ShopBean shopBean;
    /**
     * Only controls whether the selection mark is shown; getView reads it when a row is bound, so
     * rows already on screen change only after the adapter is notified.
     */
    private boolean editOrNot;

    public boolean isEditOrNot() {
        return editOrNot;
    }

    public void setEditOrNot(boolean editOrNot) {
        this.editOrNot = editOrNot;
    }

    public ShopCommAdapter(BaseUi baseUi, List<CommodtyBean> commlist, List<CommodtyBean> deletelist, ShopBean shopBean) {
        this.baseUi = baseUi;
        this.commlist = commlist;
        this.delList = deletelist;
        this.shopBean = shopBean;
    }

    @Override
    public int getCount() {
        return commlist.size();
    }

    /**
     * Returns the position itself rather than the CommodtyBean.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is kept in the view's tag, so child views are looked up only when a cell is
        // first inflated.
        CommItem commItem;
        if (convertView == null) {
            convertView = LayoutInflater.from(baseUi).inflate(R.layout.comm_gridview_item2, null);
            commItem = new CommItem();
            commItem.picImageView = (ImageView) convertView
                    .findViewById(R.id.comm_pic_gditem_iv);
            commItem.checkImageView = (ImageView) convertView.findViewById(R.id.check_yes_or_no);
            commItem.oldPriceTv = (TextView) convertView.findViewById(R.id.comm_price_old_tv);
            commItem.huohao_tv = (TextView) convertView.findViewById(R.id.huohao_tv);
            commItem.newPriceTv = (EditText) convertView.findViewById(R.id.comm_price_new_tv);
            commItem.xianjia_confirm = (Button) convertView.findViewById(R.id.xianjia_confirm);
            commItem.commNameTv = (TextView) convertView.findViewById(R.id.comm_name_tv);
            commItem.whole_layout = (LinearLayout) convertView.findViewById(R.id.whole_layout);
            commItem.shanchu_comm = (LinearLayout) convertView.findViewById(R.id.shanchu_comm);
            commItem.link_fenxiang = (LinearLayout) convertView.findViewById(R.id.link_fenxiang);
            commItem.tuwen_fenxaing = (LinearLayout) convertView.findViewById(R.id.tuwen_fenxiang);
            convertView.setTag(commItem);
        } else {
            commItem = (CommItem) convertView.getTag();
        }

        // Rebinding the position on every call lets the shared click listener find the right
        // commodity after a recycled cell moves to another row.
        commItem.position = position;
        // Prices are stored in fen, and dividing by 100.0 gives yuan: 1999 fen becomes "¥19.99".
        // The retail price is set as the edit field's hint, so the field itself stays empty until
        // the user types into it.
        String newprice = "¥" + String.valueOf((commlist.get(position).getRetail_price_fen() / 100.0));
        String oldprice = "¥" + String.valueOf(commlist.get(position).getLabeled_price_fen() / 100.0);
        commItem.newPriceTv.setHint(newprice);
        commItem.oldPriceTv.setText(oldprice);
        commItem.huohao_tv.setText(commlist.get(position).getVendor_id());
        commItem.commNameTv.setText(commlist.get(position).getName());
        // Each clickable view gets the holder as its tag so the single listener can recover the
        // position and the price field.
        commItem.xianjia_confirm.setTag(commItem);
        commItem.shanchu_comm.setTag(commItem);
        commItem.tuwen_fenxaing.setTag(commItem);
        commItem.link_fenxiang.setTag(commItem);
        commItem.whole_layout.setTag(commItem);
        commItem.xianjia_confirm.setOnClickListener(mOnClickListener);
        commItem.shanchu_comm.setOnClickListener(mOnClickListener);
        commItem.tuwen_fenxaing.setOnClickListener(mOnClickListener);
        commItem.link_fenxiang.setOnClickListener(mOnClickListener);
        commItem.whole_layout.setOnClickListener(mOnClickListener);
        // In edit mode the mark shows whether the commodity is in the list given as deletelist.
        commItem.checkImageView.setVisibility(editOrNot ? View.VISIBLE : View.GONE);
        // indexIn compares by _id, so a different bean object with the same _id still shows as
        // chosen.
        commItem.checkImageView.setImageResource(indexIn(delList, commlist.get(position)) >= 0 ? R.drawable.choose_blue : R.drawable.choose_gray);
        commItem.checkImageView.setTag(commItem);
        commItem.checkImageView.setOnClickListener(mOnClickListener);
        // Loads the first picture URL with a size query appended; getPictures() must hold at least
        // one entry or get(0) throws IndexOutOfBoundsException.
        new AppImageLoad().showImageAsyn10(commItem.picImageView
                , commlist.get(position).getPictures().get(0) + "?size=200x200"
                , R.drawable.face, baseUi);

        return convertView;
    }

    /**
     * View holder for one cell; position is rewritten on every bind.
     */
    public final class CommItem {
        ImageView picImageView;
        ImageView checkImageView;
        TextView oldPriceTv;
        EditText newPriceTv;
        TextView commNameTv;
        public Button xianjia_confirm;
        public LinearLayout whole_layout;//进入商品添加界面
        public TextView huohao_tv;//显示货号的控件
        public LinearLayout shanchu_comm;//删除商品
        public LinearLayout link_fenxiang;//生成链接
        public LinearLayout tuwen_fenxaing;//图文介绍
        public int position;
    }

    /**
     * Shared by all cells. It dispatches on the clicked view's id, and every case reads commlist
     * at the holder's position at click time. commodtyBean starts empty and only the new price is
     * set on it, so it serves as the body for the price change.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FastClickUtils.isFastClick(v);
            CommItem commItem = (CommItem) v.getTag();
            int po = commItem.position;
            CommodtyBean commodtyBean = new CommodtyBean();
            Bundle bundle = new Bundle();

            switch (v.getId()) {
                case R.id.check_yes_or_no: // a tap on the mark adds or removes the commodity
                    // With delList [A], tapping A's mark removes index 0; tapping B's mark then
                    // appends it, giving [B]. Notifying redraws every mark from the updated list.
                    int at = indexIn(delList, commlist.get(po));
                    if (at >= 0) {
                        delList.remove(at);
                    } else {
                        delList.add(commlist.get(po));
                    }
                    notifyDataSetChanged();
                    break;
                case R.id.xianjia_confirm:
                    // price is entered in yuan, stored in fen
                    String pr = commItem.newPriceTv.getText().toString();
                    // Empty input stops here with a toast, and no request is sent.
                    if (pr.length() < 1) {
                        AppUtil.toast("请输入折后价格", baseUi);
                        break;
                    }
                    // "12.5" times 100 gives 1250. Math.round keeps a float product such as
                    // 1998.9999 from ending up as 1998.
                    commodtyBean.setRetail_price_fen(Math.round(Float.parseFloat(pr) * 100));
                    String content = JsonUtil.toJson(commodtyBean);
                    // The stored etag goes along as If-Match, and po lets the response update that
                    // same entry.
                    patch(commlist.get(po).get_id(), commlist.get(po).get_etag(),
                            content, po);
                    break;
                case R.id.shanchu_comm:
                    // Deletion runs only from the dialog's confirm button, and the commodity is
                    // read from commlist when that button is pressed.
                    AppUtil.AlertDialog(null, baseUi, "确认删除", "您真的要删除吗？", "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            delete_commo(commlist.get(po));
                        }
                    });
                    break;
                case R.id.tuwen_fenxiang: //图文介绍点击进入商品编辑界面
                    // The edit screen reads the bean under the key "comm".
                    bundle.putSerializable("comm", commlist.get(po));
                    baseUi.overlay(UiAddCommidity.class, bundle);
                    break;
                case R.id.whole_layout: //同上
                case R.id.comm_pic_gditem_iv: //图片点击进入商品编辑界面
                    bundle.putSerializable("comm", commlist.get(po));
                    baseUi.overlay(UiAddCommidity.class, bundle);
                    break;
                case R.id.link_fenxiang: //链接点击进行分享
                    // The placeholder segment of the path is replaced with the _id of the shop
                    // held by ShopBeanSingle.
                    String link = ("https://m.shopapp.example/stores/stores_id/commodities/" + commlist.get(po).get_id()).replace("stores_id", ShopBeanSingle.getShopBean().get_id());
                    // A share link already on the bean wins. The built one is stored only when the
                    // existing link is null or empty, and it stays on the bean for later taps.
                    if (commlist.get(po).getShare_link() == null || commlist.get(po).getShare_link().length() < 1) {
                        commlist.get(po).setShare_link(link);
                    }
                    // Shares the link together with the first picture at a 300x300 size, passing
                    // the name twice.
                    ShareUtil.doShare(baseUi, commlist.get(po).getShare_link(), commlist.get(po).getPictures().get(0) + "?size=300x300", commlist.get(po).getName(), commlist.get(po).getName());
                    break;
            }
        }
    };

    /** Where a commodity with the bean's _id is in the list, or -1. */
    private static int indexIn(List<CommodtyBean> list, CommodtyBean bean) {
        // Linear scan by _id string equality; with duplicate _ids the earliest index is returned.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get_id().equals(bean.get_id())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sends content as a PATCH for this commodity id, authorised by the user's bearer token and
     * guarded by If-Match with the stored etag. Under standard HTTP rules a stale etag can make
     * the server refuse the change.
     */
    private void patch(final String commo_id, final String etag, final String content, final int pos) {
        String token = UserSingle.getTokenNoUi(baseUi);
        OkHttpUtils.patch().url("https://standby.shopapp.example/api/v1/commodities_v2/" + commo_id)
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
                        // On success the returned commodity's etag replaces the stored one, so the
                        // next edit or delete of this entry sends the current version. If fromJson
                        // returns null, neither the etag update nor the refresh event happens.
                        CommodtyBean updated = JsonUtil.fromJson(response, CommodtyBean.class);
                        if (updated != null) {
                            commlist.get(pos).set_etag(updated.get_etag());
                            HashMap<String, String> event = new HashMap<>();
                            event.put("refreshMe", "refreshCommodity");
                            EventBus.getDefault().post(event);
                        }
                    }
                });
    }

    /**
     * Deletes on the server with the same bearer token and If-Match guard. On success commlist is
     * left unchanged here, and the refresh map is posted to EventBus before the toast.
     */
    private void delete_commo(final CommodtyBean commodtyBean) {
        OkHttpUtils.delete().url("https://standby.shopapp.example/api/v1/commodities_v2/" + commodtyBean.get_id())
                .addHeader("Authorization", "Bearer " + UserSingle.getTokenNoUi(baseUi))
                .addHeader("If-Match", commodtyBean.get_etag())
                .addHeader("Content-type", "application/json")
                .buildRequest()
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        AppUtil.toast("网络请求失败,快到有网的地方试试吧", baseUi);
                    }

                    @Override
                    public void onResponse(String response) {
                        HashMap<String, String> event = new HashMap<>();
                        event.put("refreshMe", "refreshCommodity");
                        EventBus.getDefault().post(event);
                        AppUtil.toast("删除商品成功", baseUi);
                    }
                });
    }
}
