/*
 * Turns a list of promotions into rows that show the first commodity picture, the text, the time
 * range and the time left, with buttons to edit, share, delete and extend each promotion. Each
 * button carries its row position as a tag. One shared listener uses the view id to open the edit
 * screen, share, confirm and send a DELETE, or send a PATCH that pushes the end 10 days later.
 * Both requests send the stored token and the promotion's ETag in If-Match. setGuoqi switches the
 * list the rows read from, and edit mode shows check marks that add promotions to, or remove them
 * from, a caller's delete list.
 */
package com.ellevex.shop.list;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.demos.base.BaseList;
import com.app.demos.base.BaseUi;
import com.app.demos.single.ShopBeanSingle;
import com.app.demos.ui.AppImageLoad;
import com.app.demos.util.AppUtil;
import com.app.demos.util.JsonUtil;
import com.app.demos.util.NullUtil;
import com.app.demos.util.SPUtils;
import com.app.demos.util.ShareUtil;
import com.app.demos.util.TimeUtil;
import com.ellevex.R;
import com.ellevex.shop.fragment.ShopPromotionFragment;
import com.ellevex.shop.model.Duration;
import com.ellevex.shop.model.ImageResp;
import com.ellevex.shop.model.Promotion;
import com.ellevex.shop.model.ShopBean;
import com.ellevex.shop.ui.UiModifyPromo;
import com.ellevex.shop.web.NotNullUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

// 活动列表adapter
public class PromoListAdapter extends BaseList {
    /**
     * Used as the Context for toasts, requests and inflation, and as the screen that overlay opens
     * the editor on top of.
     */
    private BaseUi baseUi;
    /**
     * getCount, getView and every click handler read this reference, so after setGuoqi reassigns
     * it the positions refer to the other list.
     */
    private List<Promotion> promotionslist;//当前显示的活动，数据参考此list
    private List<Promotion> allpromotionslist;//所有活动，数据参考此list
    private List<Promotion> guoqipromotionslist;//过期活动，数据参考此list
    public boolean editOrNot = false; // 管理控制
    /**
     * Owned by the caller and changed in place by the check-mark listener, so the caller sees the
     * selection without a callback.
     */
    private List<Promotion> delList; // 批量删除
    private ShopBean shopBean;
    private boolean guoqi;

    public PromoListAdapter(final BaseUi baseUi, List<Promotion> promotionslist, List<Promotion> delList, final ShopBean shopBean, List<Promotion> allpromotionslist) {
        this.baseUi = baseUi;
        this.delList = delList;
        this.promotionslist = promotionslist;
        this.allpromotionslist = allpromotionslist;
        // The expired-list field starts as the same list object that was passed as the current
        // list, so setGuoqi(true) shows that list.
        this.guoqipromotionslist = promotionslist;
        this.shopBean = shopBean;
    }

    /**
     * 活动延长10天
     *
     * @param po 列表位置
     */
    private void refreshPromo(final int po) {
        // A running promotion keeps its start and ends 10 days after its old end; an expired one
        // runs from now to now + 10 days.
        final Promotion promob = promotionslist.get(po);
        // A fresh Promotion holding only the new duration becomes the PATCH body, so no other
        // field of the promotion is written.
        final Promotion promotion = new Promotion();

        // 10 * 24 * 60 * 60 * 1000 = 864,000,000 ms. The trailing l keeps the product in long
        // arithmetic before it is added to the later of the old end and now. Both ends are
        // formatted as UTC with a literal Z.
        long now = System.currentTimeMillis();
        // The stored end is converted with UTC2Local and parsed back to epoch milliseconds, so it
        // can be compared with now.
        long oldEnd = NotNullUtil.Date2LongTime(TimeUtil.UTC2Local(promob.getDuration().getTo(), "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'"), "yyyy-MM-dd'T'HH:mm:ss'Z'");
        String end = TimeUtil.Long2UTCDate("yyyy-MM-dd'T'HH:mm:ss'Z'", Math.max(oldEnd, now) + 10 * 24 * 60 * 60 * 1000l);
        // An old end exactly equal to now counts as expired, so the start resets to now. If the
        // old end was three days ago, the new range runs from now to now + 864,000,000 ms.
        String start = oldEnd > now ? promob.getDuration().getFrom() : TimeUtil.Long2UTCDate("yyyy-MM-dd'T'HH:mm:ss'Z'", now);

        final Duration duration = new Duration(start, end);

        promotion.setDuration(duration);

        String content = JsonUtil.toJson(promotion);
        // If-Match makes the update conditional on the server copy still having this ETag. The
        // token is read from shared preferences under "token", and an empty string is sent when it
        // is absent.
        OkHttpUtils.patch().url("https://api.shopserver.example/api/v1/promotions/" + promob.get_id())
                .addHeader("Authorization", "Bearer " + SPUtils.get(baseUi.getContext(), "token", ""))
                .addHeader("If-Match", promob.get_etag())// ETag
                .addHeader("Content-type", "application/json")
                .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content))
                .buildRequest().build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // On a network failure only the toast is shown, and the row keeps its old dates
                // and ETag.
                AppUtil.toast("网络请求失败,快到有网的地方试试吧", baseUi.getContext());
            }

            @Override
            public void onResponse(String response) {
                // The reply is parsed only to read the new _etag. When parsing gives null, nothing
                // changes and no toast appears.
                final ImageResp imageResp = JsonUtil.fromJson(response, ImageResp.class);
                if (imageResp != null) {
                    // The returned ETag is stored so the next PATCH or DELETE on this promotion
                    // matches the server copy. promob is kept, as the tab may have changed the
                    // list since.
                    promob.set_etag(imageResp.get_etag());
                    // The same Duration that was sent is stored locally, so the row shows the new
                    // dates without a reload.
                    promob.setDuration(duration);
                    notifyDataSetChanged();

                    AppUtil.toast("延时活动成功", baseUi.getContext());
                }
            }
        });
    }

    /**
     * 活动删除
     *
     * @param po 列表位置
     */
    private void delePromo(final int po) {
        // The promotion is taken at click time. The list is not changed here, and the row
        // disappears only when a subscriber reloads after the event.
        final Promotion promob = promotionslist.get(po);
        OkHttpUtils.delete().url("https://api.shopserver.example/api/v1/promotions/" + promob.get_id())
                .addHeader("Authorization", "Bearer " + SPUtils.get(baseUi.getContext(), "token", ""))
                .addHeader("If-Match", promob.get_etag())// ETag
                .addHeader("Content-type", "application/json")
                .buildRequest().build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                AppUtil.toast("网络请求失败,快到有网的地方试试吧", baseUi.getContext());
            }

            @Override
            public void onResponse(String response) {
                // Any reply that reaches onResponse counts as a success, whatever its body.
                AppUtil.toast("删除活动成功", baseUi.getContext());

                HashMap<String, String> event = new HashMap<>();
                // The map with the "refreshMe" key is posted so that a subscriber elsewhere
                // reloads the promotions. This adapter does not remove the item itself.
                event.put("refreshMe", "refreshPromotion");
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * The position comes from the Integer tag that getView sets on each button, that is, the index
     * in the current list when the row was last bound.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int po = (int) v.getTag();
            switch (v.getId()) {
                case R.id.tuwen_fenxiang:// 编辑
                    // The chosen promotion is handed over through ShopBeanSingle before the
                    // overlay opens, because UiModifyPromo receives no arguments from here.
                    ShopBeanSingle.setPromotion(promotionslist.get(po));
                    baseUi.overlay(UiModifyPromo.class);
                    break;
                case R.id.fenxiang_tv:// 分享
                    // Sharing needs at least one commodity with at least one picture, because it
                    // uses the first picture of the first commodity. The promotion text fills two
                    // arguments. The link is built as ShopPromotionFragment builds a new one's.
                    ShareUtil.doShare(baseUi, ShopPromotionFragment.shareLink(shopBean.get_id(), promotionslist.get(po).get_id()), promotionslist.get(po).getCommodities().get(0).getPictures().get(0), promotionslist.get(po).getText(), promotionslist.get(po).getText());
                    break;
                case R.id.goto_del:// 删除
                    // The DELETE is sent only from the confirm button of the dialog, and po is
                    // captured for it.
                    AppUtil.AlertDialog(null, baseUi, "确认删除", "您真的要删除吗？", "确定", "取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            delePromo(po);
                        }
                    });
                    break;
                case R.id.refresh_tv:// 延长
                    refreshPromo(po);
                    break;
            }
        }
    };

    /**
     * Both branches call notifyDataSetChanged so that the count and rows follow the newly chosen
     * list. delList is not cleared when the list switches.
     */
    public void setGuoqi(boolean guoqi) {
        this.guoqi = guoqi;
        if (guoqi) {
            promotionslist = guoqipromotionslist;
        } else {
            promotionslist = allpromotionslist;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list that is currently shown, not a copy.
     */
    public List<Promotion> getPromotionslist() {
        return promotionslist;
    }

    public boolean isEditOrNot() {
        return editOrNot;
    }

    /**
     * Does not redraw the rows. The caller must call notifyDataSetChanged for the check marks to
     * appear or hide, because getView reads the flag only while binding.
     */
    public void setEditOrNot(boolean editOrNot) {
        this.editOrNot = editOrNot;
    }

    @Override
    public int getCount() {
        return promotionslist.size();
    }

    /**
     * Returns the position itself, not the Promotion. Callers should use getPromotionslist for the
     * data.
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
    public View getView(final int position, View v, ViewGroup parent) {
        final PromoItem promoItem;
        // A row is inflated and its views are looked up only once. Recycled rows reuse the
        // PromoItem stored in the view's tag.
        if (v == null) {
            v = LayoutInflater.from(baseUi).inflate(R.layout.item_promo, null);
            promoItem = new PromoItem();
            promoItem.picImageView = (ImageView) v.findViewById(R.id.promo_pic_iv);
            promoItem.checkImageView = (ImageView) v.findViewById(R.id.check_yes_or_no);
            promoItem.promoDescriptionTv = (TextView) v.findViewById(R.id.tv_huodong_desc);
            promoItem.promoTimeTv = (TextView) v.findViewById(R.id.tv_huodong_time);

            promoItem.residueTimeTv = (TextView) v.findViewById(R.id.residue_time_tv);
            promoItem.refreshTv = (TextView) v.findViewById(R.id.refresh_tv);
            promoItem.shareTv = (TextView) v.findViewById(R.id.fenxiang_tv);
            promoItem.tuwen_fenxiang = (TextView) v.findViewById(R.id.tuwen_fenxiang);
            promoItem.goto_del = (TextView) v.findViewById(R.id.goto_del);
            v.setTag(promoItem);
        } else {
            promoItem = (PromoItem) v.getTag();
        }
        // Updated on every bind so that the whole-row click opens the promotion this row shows
        // now, not the one it was inflated for.
        promoItem.position = position;

        // Tapping anywhere on the row does the same as the edit button.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromoItem clickedItem = (PromoItem) v.getTag();
                ShopBeanSingle.setPromotion(promotionslist.get(clickedItem.position));
                baseUi.overlay(UiModifyPromo.class);
            }
        });

        // A new listener is set on each bind, so the captured position always matches the row's
        // current promotion. Membership in delList is tested with contains and changed with remove
        // and add on the promotion object.
        promoItem.checkImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delList.contains(promotionslist.get(position))) {
                    delList.remove(promotionslist.get(position));
                    promoItem.checkImageView.setImageResource(R.drawable.choose_gray);
                } else {
                    delList.add(promotionslist.get(position));
                    promoItem.checkImageView.setImageResource(R.drawable.choose_blue);
                }
            }
        });

        // Recycled rows keep their last icon, so the check mark is set from delList on every bind.
        if (delList.contains(promotionslist.get(position))) {
            promoItem.checkImageView.setImageResource(R.drawable.choose_blue);
        } else {
            promoItem.checkImageView.setImageResource(R.drawable.choose_gray);
        }
        if (editOrNot) {
            promoItem.checkImageView.setVisibility(View.VISIBLE);
        } else {
            promoItem.checkImageView.setVisibility(View.GONE);
        }


        String duration = NotNullUtil.Promotion2Duration(promotionslist.get(position));
        // The text left until the end is computed from the stored "to" value.
        String expired = NotNullUtil.Expired2TimeCount(promotionslist.get(position).getDuration().getTo());

        String residue = "还有" + expired + "过期";
        // Any minus sign in the built text is taken to mean the end has passed, and the prompt to
        // extend replaces it.
        if (residue.contains("-")) {
            residue = "活动已经过期,快延长时间吧!";
        }

        // A picture is loaded only when the promotion has commodities. It uses the first picture
        // of the first commodity, asks for a 200x200 size and falls back to R.drawable.face.
        if (NullUtil.isHaveChild(getPromotionslist().get(position).getCommodities())) {
            new AppImageLoad().showImageAsyn10(promoItem.picImageView, getPromotionslist().get(position).getCommodities().get(0).getPictures().get(0) + "?size=200x200", R.drawable.face, baseUi);
        }
        promoItem.promoDescriptionTv.setText(promotionslist.get(position).getText());
        promoItem.promoTimeTv.setText(duration);
        promoItem.residueTimeTv.setText(residue);

        // All four buttons share one listener, which tells them apart by view id. Their position
        // tags are set below during the same bind, before any click can arrive.
        promoItem.goto_del.setOnClickListener(mOnClickListener);
        promoItem.refreshTv.setOnClickListener(mOnClickListener);
        promoItem.tuwen_fenxiang.setOnClickListener(mOnClickListener);
        promoItem.shareTv.setOnClickListener(mOnClickListener);

        promoItem.refreshTv.setTag(position);// 延长
        promoItem.shareTv.setTag(position);// 分享
        promoItem.tuwen_fenxiang.setTag(position);// 编辑
        promoItem.goto_del.setTag(position);// 删除
        return v;
    }

    /**
     * Holds a row's views so a recycled row skips findViewById. The position field is rewritten on
     * each bind.
     */
    private final class PromoItem {
        ImageView picImageView;
        ImageView checkImageView;
        TextView promoDescriptionTv;
        TextView promoTimeTv;

        TextView residueTimeTv;
        TextView refreshTv;//延长
        TextView shareTv;//分享
        public TextView tuwen_fenxiang;//编辑
        public TextView goto_del;//删除
        int position;
    }
}
