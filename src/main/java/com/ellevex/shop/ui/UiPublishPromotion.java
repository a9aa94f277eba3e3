/*
 * Lets a store compose and publish a promotion. A list header holds a description field, start and
 * end date fields and a horizontal strip of chosen commodities, and the list rows below show the
 * same commodities. Commodity choosers opened from the header post back an id-less Promotion over
 * EventBus. onEventMainThread then refills commodtyBeanList and commIdList in place, and both
 * adapters read those two lists. Save checks the fields, builds a Promotion, posts it as JSON, and
 * on a parseable reply broadcasts a refresh event and finishes. onCreate must call initHead before
 * initSearchView and both before initmOnClickListener, since each reads views the earlier one
 * found.
 */
package com.ellevex.shop.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.demos.base.BaseUi;
import com.app.demos.base.CommonBaseAdapter;
import com.app.demos.base.ViewHolder;
import com.app.demos.receive.FastClickUtils;
import com.app.demos.single.ShopBeanSingle;
import com.app.demos.single.UserSingle;
import com.app.demos.util.AppUtil;
import com.app.demos.util.JsonUtil;
import com.app.demos.util.ShareUtil;
import com.bigkoo.pickerview.TimePickerView;
import com.ellevex.R;
import com.ellevex.shop.list.AddPromoionCommoAdapter;
import com.ellevex.shop.model.CommodtyBean;
import com.ellevex.shop.model.Duration;
import com.ellevex.shop.model.Promotion;
import com.ellevex.shop.web.NotNullUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 发布活动
 */
public class UiPublishPromotion extends BaseUi implements View.OnClickListener {
    /**
     * One picker serves both date fields; startend tells the shared select callback which field to
     * fill.
     */
    private TimePickerView pvTime;
    private ListView xlistview;
    /**
     * Holds "start" or "end". It is set in onClick just before pvTime.show(), and the picker is
     * only shown from those two clicks.
     */
    private String startend;

    private TextView startTimeTV;
    private TextView endTimeTV;
    private TextView addPicTV2;
    private TextView confirmCreateTv;
    private EditText promoDescriptionET;
    private View headView;
    /**
     * Shared by the header views and by the per-row views bound in convert. It dispatches on view
     * id, and row views carry their list position as a tag.
     */
    private View.OnClickListener mOnClickListener;
    private CommonBaseAdapter<CommodtyBean> adapter;
    private ImageView left_back;
    /**
     * These list instances are handed to both adapters, so they are only changed in place
     * (clear/addAll), never reassigned. commIdList holds the ids in the same order, and its size
     * is what checkEditText validates.
     */
    private List<CommodtyBean> commodtyBeanList;
    private List<String> commIdList;


    private Button search_go_btn;
    private View rl_textview, search_bar_rl, searchbar;
    private EditText search_et;

    /**
     * Reads from headView, so it must run after initHead. The search views sit inside the list
     * header, not the activity layout.
     */
    private void initSearchView() {
        rl_textview = headView.findViewById(R.id.rl_textview);
        search_bar_rl = headView.findViewById(R.id.search_bar_rl);
        searchbar = headView.findViewById(R.id.searchbar);
        search_et = (EditText) searchbar.findViewById(R.id.search_et);
        search_go_btn = (Button) searchbar.findViewById(R.id.search_go_btn);
    }

    private void initHead() {
        commodtyBeanList = new ArrayList<>();
        commIdList = new ArrayList<>();

        xlistview = (ListView) findViewById(R.id.modify_promo_list);
        confirmCreateTv = (TextView) findViewById(R.id.save_promo_share_tv);

        // The header is inflated without a parent and added to the list, so it scrolls with the
        // commodity rows.
        headView = LayoutInflater.from(getContext()).inflate(R.layout.publish_promotion_header, null);
        addPicTV2 = (TextView) headView.findViewById(R.id.add_commo_tv2);
        startTimeTV = (TextView) headView.findViewById(R.id.start_promo_time_et);
        endTimeTV = (TextView) headView.findViewById(R.id.end_promo_time_et);
        promoDescriptionET = (EditText) headView.findViewById(R.id.promo_introduce_et);
        commRecyclerView = (RecyclerView) headView.findViewById(R.id.comm_pic_recyclerView);

        // The header is added before setAdapter, which older ListView versions require.
        xlistview.addHeaderView(headView);
        adapter = new CommonBaseAdapter<CommodtyBean>(this, commodtyBeanList, R.layout.item_pro_commo) {
            @Override
            public void convert(ViewHolder holder, int position) {
                // Fen are integer-divided to whole yuan, so 19999 fen shows as 199.
                int oldp = commodtyBeanList.get(position).getLabeled_price_fen().intValue() / 100;
                int newp = commodtyBeanList.get(position).getRetail_price_fen().intValue() / 100;
                // The new price is expressed as tenths of the old, rounded to one decimal. For
                // example, old 200 and new 150 give 0.75*100=75, which rounds to 75 and becomes
                // 7.5, shown as "7.5折".
                float discount = Math.round((float) newp / oldp * 10 * 10) / 10f;
                // A ratio of 8 or more, e.g. 170/200 giving 8.5, shows the "特价" label instead of a
                // figure.
                String s = discount >= 8 ? "特价" : (String.valueOf(discount) + "折");
                holder.setText(R.id.commo_name_tv, commodtyBeanList.get(position).getName());
                holder.setText(R.id.huohao_tv, "货号: " + commodtyBeanList.get(position).getVendor_id());
                holder.setText(R.id.xianjia_tv, "￥" + String.valueOf(newp));
                holder.setText(R.id.yuanjia_tv, "￥" + String.valueOf(oldp));
                holder.setText(R.id.zhekou_tv, s);
                TextView textView = (TextView) holder.getViewById(R.id.yuanjia_tv);
                // Strikes through the original price on every bind.
                textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                // Expects each commodity to have at least one picture and loads the first one at
                // 200x200, with R.drawable.face as the fallback.
                holder.setImageResource8(commodtyBeanList.get(position).getPictures().get(0) + "?size=200x200", R.id.comm_pic_iv, R.drawable.face);
                // The tags hold the row position so the shared listener can index
                // commodtyBeanList.
                holder.setOnclickListener(R.id.fenxiang_l, mOnClickListener).setTag(R.id.fenxiang_l, position)
                        .setOnclickListener(R.id.whole_layout, mOnClickListener).setTag(R.id.whole_layout, position);
            }
        };
        xlistview.setAdapter(adapter);

        // Runs after commRecyclerView has been found in the header above.
        initRecyclerViewData();

    }

    private AddPromoionCommoAdapter     addPromoionCommoAdapter;
    private LinearLayoutManager         mLinearLayoutManager;
    private RecyclerView commRecyclerView;
    /**
     * The horizontal strip shares commodtyBeanList and commIdList with the list adapter, and
     * onEventMainThread refreshes both together.
     */
    private void initRecyclerViewData() {
        addPromoionCommoAdapter=   new AddPromoionCommoAdapter(UiPublishPromotion.this, commodtyBeanList, commIdList,  ShopBeanSingle.getShopBean());
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        commRecyclerView.setLayoutManager(mLinearLayoutManager);
        commRecyclerView.setItemAnimator(new DefaultItemAnimator());
        commRecyclerView.setAdapter(addPromoionCommoAdapter);

    }

    private void initmOnClickListener() {
        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh bundle is made on each click and used only by the branches that open
                // another screen.
                Bundle bundle = new Bundle();
                switch (v.getId()) {
                    case R.id.save_promo_share_tv:
                        checkEditText();
                        break;
                    case R.id.start_promo_time_et:
                        startend = "start";
                        pvTime.show();
                        break;
                    case R.id.end_promo_time_et:
                        startend = "end";
                        pvTime.show();
                        break;
                    case R.id.whole_layout:
                        // The position comes from convert, so it indexes commodtyBeanList
                        // directly, without an offset for the header.
                        int pos = (int) v.getTag();
                        bundle.putSerializable("comm", commodtyBeanList.get(pos));
                        overlay(UiAddCommidity.class, bundle);
                        break;
                    case R.id.rl_textview:
                        overlay(UiAddCommidity.class);
                        break;
                    case R.id.fenxiang_l:
                        int po = (int) v.getTag();
                        CommodtyBean commodtyBean = commodtyBeanList.get(po);
                        // Builds the commodity page address, then swaps the stores_id placeholder
                        // for the current store's id.
                        String link = "https://m.findshop.example/stores/stores_id/commodities/" + commodtyBean.get_id();
                        link = link.replace("stores_id", ShopBeanSingle.getShopBean().get_id());
                        // Without a share link, share the commodity page of this store
                        if (commodtyBean.getShare_link() == null || commodtyBean.getShare_link().length() < 1) {
                            // The fallback is stored on the bean itself, so later shares of this
                            // row reuse it.
                            commodtyBean.setShare_link(link);
                        }
                        // Shares a 300x300 copy of the first picture and uses the name as both
                        // title and text.
                        ShareUtil.doShare(UiPublishPromotion.this, commodtyBean.getShare_link(), commodtyBean.getPictures().get(0) + "?size=300x300", commodtyBean.getName(), commodtyBean.getName());
                        break;
                    // Opens the quick-edit chooser with an empty commodity list. Its selection
                    // returns through onEventMainThread.
                    case R.id.search_bar_rl:
                        Promotion promotion = new Promotion();
                        promotion.setCommodities(new ArrayList<CommodtyBean>());
                        bundle.putSerializable("promotion", promotion);
                        overlay(UiQuickEditCommidiy.class, bundle);
                        break;
                }
            }
        };
        confirmCreateTv.setOnClickListener(mOnClickListener);
        startTimeTV.setOnClickListener(mOnClickListener);
        endTimeTV.setOnClickListener(mOnClickListener);
        search_bar_rl.setOnClickListener(mOnClickListener);
        rl_textview.setOnClickListener(mOnClickListener);
        // The add-commodity prompt goes to the activity's own onClick, which has a fast-click
        // guard.
        addPicTV2.setOnClickListener(this);
    }

    private void initTimePick() {
        // Day-precision picker that starts at today and does not wrap around at the ends of its
        // range.
        pvTime = new TimePickerView(getContext(), TimePickerView.Type.YEAR_MONTH_DAY);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                if (startend.equals("start")) {
                    // setUI2Model later reads this formatted text back and appends a midnight UTC
                    // time to it.
                    startTimeTV.setText(NotNullUtil.getyyyyMMddTime(date));
                } else {
                    endTimeTV.setText(NotNullUtil.getyyyyMMddTime(date));
                }
            }
        });
    }

    private void initTitleBar() {
        ((TextView) findViewById(R.id.title_text)).setText("发布活动");
        left_back = (ImageView) findViewById(R.id.left_back);
        left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events are received only while the
        // screen exists.
        EventBus.getDefault().register(this);
        // Marks a promotion screen, so the commodity choosers hand their choice back as a Promotion.
        ShopBeanSingle.getShopBean().modpro = "1";
        setContentView(R.layout.activity_modify_promo);
        initHead();
        initSearchView();
        initTitleBar();
        initTimePick();
        initmOnClickListener();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // This clears modpro on the shared shop bean. Without it, ProCommoditiesFragment would keep
        // posting a Promotion instead of a bare list.
        ShopBeanSingle.getShopBean().modpro = null;
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(Promotion promotion) {
        if (promotion.get_id() == null) {
            commIdList.clear();
            commodtyBeanList.clear();
            commodtyBeanList.addAll(promotion.getCommodities());
            for (CommodtyBean co : commodtyBeanList) {
                commIdList.add(co.get_id());
            }
            // Hides the add prompt once something is chosen. Nothing here makes it visible again.
            if (commIdList.size() > 0) addPicTV2.setVisibility(View.GONE);
            addPromoionCommoAdapter.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Checks run in order and the first failure shows a toast and stops. For example, with one
     * commodity chosen, the toast reports 1 and no request is sent.
     */
    private void checkEditText() {
        if (promoDescriptionET.getEditableText().toString().length() < 1)
            AppUtil.toast("请输入活动内容", getContext());
        else if (startTimeTV.getText().length() < 1)
            AppUtil.toast("请输入开始时间", getContext());
        else if (endTimeTV.getText().toString().length() < 1) {
            AppUtil.toast("请输入结束时间", getContext());
        } else if (commIdList.size() < 2) {
            AppUtil.toast("发布活动最少选择2个商品,您已经选择" + commIdList.size() + "个商品", getContext());
        } else {
            CreatePromoRequest();
        }
    }

    private Promotion setUI2Model() {
        Promotion promotionTemp = new Promotion();
        promotionTemp.setText(promoDescriptionET.getText().toString());
        // Each date is sent as the picked day with "T00:00:00Z" appended.
        Duration duration = new Duration(startTimeTV.getText().toString() + "T00:00:00Z", endTimeTV.getText().toString() + "T00:00:00Z");
        promotionTemp.setDuration(duration);
        // Puts the commodity ids in the commoditiestr field, which CreatePromoRequest renames in
        // the JSON.
        promotionTemp.setCommoditiestr(commIdList);
        promotionTemp.setStore_id(ShopBeanSingle.getShopBean().get_id());
        return promotionTemp;
    }

    private void CreatePromoRequest() {
        // Disabled to block repeat submits while the request runs. Both callbacks enable it again.
        confirmCreateTv.setEnabled(false);
        // The commodities field of Promotion holds beans, so the ids travel under commoditiestr
        // and the key is renamed to commodities in the JSON text.
        String json = JsonUtil.toJson(setUI2Model()).replace("commoditiestr", "commodities");
        OkHttpUtils
                .postString()
                .url("https://standby.findshop.example/api/v1/promotions")
                .addHeader("Authorization", "Bearer " + UserSingle.getTokenNoUi(this))
                .addHeader("Content-type", "application/json")
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(json)
                .buildRequest()
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        confirmCreateTv.setEnabled(true);
                        AppUtil.toast("网络请求失败,快到有网的地方试试吧", getContext());
                    }

                    @Override
                    public void onResponse(String response) {
                        confirmCreateTv.setEnabled(true);
                        AppUtil.toast("发布店铺活动成功", getContext());
                        // The success toast is shown before parsing. Only a response that parses
                        // into a Promotion triggers the refresh event and finish.
                        Promotion pro = JsonUtil.fromJson(response, Promotion.class);
                        if (pro != null) {
                            // The page it came from reloads its promotions.
                            HashMap<String, String> event = new HashMap<>();
                            event.put("refreshMe", "refreshPromotion");
                            EventBus.getDefault().post(event);
                            doFinish();
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press, with a repeat count of 0, calls doFinish. The key event is still
        // passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            doFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Ignores a click that comes too soon after the last one on the same view.
        if (FastClickUtils.isFastClick(v)) {
            return;
        }
        // add_commo_tv2: choose more commodities, starting from those already chosen
        Promotion promotion = new Promotion();
        // Hands over the live selection so the chooser starts from what is already chosen.
        promotion.setCommodities(commodtyBeanList);
        Bundle bundle = new Bundle();
        bundle.putSerializable("promotion", promotion);
        overlay(UiAddMoreCommidiy.class, bundle);
    }
}
