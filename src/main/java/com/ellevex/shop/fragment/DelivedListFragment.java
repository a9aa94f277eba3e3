/*
 * Shows delivered records fetched over HTTP in a pull-to-refresh ListView. onCreateView inflates
 * the layout, builds the shared row click listener in initData and then wires the adapter and
 * pull-to-refresh in initListView. initListView also starts the first load. Refresh replaces the
 * whole list and resets the page counter, while load-more appends the next page. Both write into
 * delOneItemList, the same list the adapter was given, and then call notifyDataSetChanged.
 */
package com.ellevex.shop.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.app.demos.base.BaseFragment;
import com.app.demos.base.BaseUi;
import com.app.demos.base.CommonBaseAdapter;
import com.app.demos.base.ViewHolder;
import com.app.demos.receive.FastClickUtils;
import com.app.demos.single.ShopBeanSingle;
import com.app.demos.util.AppUtil;
import com.app.demos.util.JsonUtil;
import com.ellevex.R;
import com.ellevex.shop.model.ChooseDelBean;
import com.ellevex.shop.model.CommodtyBean;
import com.ellevex.shop.model.ShopBean;
import com.ellevex.shop.pulltorefresh.PullToRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class DelivedListFragment extends BaseFragment {
    /**
     * Set by the row click handler to the tapped position; each tap then rebinds all rows.
     */
    private int choosed_po;//选中条目
    private String mTitle;
    private BaseUi baseUi;
    private ShopBean shopBean;
    /**
     * Next page for load-more to request. Refresh sends no page parameter and resets this to 2, so
     * the first load-more asks for page 2, and each non-empty page moves it on, e.g. 2 to 3.
     */
    private int currentpages = 2;
    private View wholeView;
    private ListView delived_listview;
    /**
     * Changed only in place with clear and addAll, so the adapter, which was handed this same list
     * reference, sees every change.
     */
    private List<ChooseDelBean.DelOneItem> delOneItemList;
    private CommonBaseAdapter<ChooseDelBean.DelOneItem> deliveredListAdapter;
    /**
     * Assigns title, host UI and shop straight onto the new instance; baseUi later serves as the
     * adapter context and as the context for the load-more failure toast.
     */
    public static DelivedListFragment createInstance(String title, BaseUi baseUi, ShopBean shopBean, List<CommodtyBean> lchooseCommList, List<CommodtyBean> chooseCommList) {
        DelivedListFragment sf = new DelivedListFragment();
        sf.mTitle = title;
        sf.baseUi = baseUi;
        sf.shopBean = shopBean;
        return sf;
    }

    /**
     * Needs wholeView already inflated and mOnClickListener already built, because rows attach
     * that listener when they bind.
     */
    private void initListView() {
        delOneItemList = new ArrayList<>();
        delived_listview = (ListView) wholeView.findViewById(R.id.quick_edit_listview);
        delived_listview.setVisibility(View.VISIBLE);
        //适配器====================
        deliveredListAdapter = new CommonBaseAdapter<ChooseDelBean.DelOneItem>(baseUi, delOneItemList, R.layout.item_delivered) {

            @Override
            public void convert(ViewHolder holder, int position) {
                // Joining with "" turns each value into text; a null value would show as the word
                // null.
                holder.setText(R.id.tv_shop_name, delOneItemList.get(position).getStore_name()  + "");
                holder.setText(R.id.tv_delivery_count, delOneItemList.get(position).getDelivery_count() +"");
                holder.setText(R.id.tv_delivery_fee, delOneItemList.get(position).getDelivery_fee() + "");
                holder.setText(R.id.delivery_time, delOneItemList.get(position).getDelivery_time() + "");
                holder.setText(R.id.tv_vender_id, delOneItemList.get(position).getVender_id() + "");
                holder.setText(R.id.tv_commo_name, delOneItemList.get(position).getCommo_name() + "");
                holder.setText(R.id.tv_color_name, delOneItemList.get(position).getColor_name() + "");
                holder.setText(R.id.tv_shouhuoren, delOneItemList.get(position).getReceiver_name() + "");
                holder.setText(R.id.tv_phone, delOneItemList.get(position).getReceiver_phone() + "");
                // Adds a ?size=200x200 suffix to the picture URL and passes R.drawable.face along
                // as the second image resource.
                holder.setImageResource8(delOneItemList.get(position).getDelivery_pic() + "?size=200x200", R.id.delivered_pic_iv, R.drawable.face);
                // The position is stored as the tag so the single shared listener can tell which
                // row was tapped.
                holder.setOnclickListener(R.id.deliver_l, mOnClickListener).setTag(R.id.deliver_l, position);
            }
        };
        delived_listview.setAdapter(deliveredListAdapter);
        //推拉刷新容器监听======================
        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) wholeView.findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new ProCommoListener());
        // Passing null makes both callbacks skip the refreshFinish call, since no pull gesture
        // started this load.
        onRefreshMe(null);
    }

    private void initData() {
        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FastClickUtils.isFastClick(view);
                switch (view.getId()) {
                    case R.id.deliver_l:
                        // This cast relies on the Integer position set as the tag in convert.
                        // Records the tapped position and rebinds every row.
                        choosed_po = (int) view.getTag();
                        deliveredListAdapter.notifyDataSetChanged();

                        break;
                }
            }
        };
    }

    private View.OnClickListener mOnClickListener;


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the root's layout params come from whatever container later
        // holds it.
        wholeView = inflater.inflate(R.layout.deliverlist_frag, null);
        // Replaces the shop handed to createInstance with the one held by ShopBeanSingle.
        shopBean = ShopBeanSingle.getShopBean();
        // Must run before initListView so mOnClickListener exists when rows bind.
        initData();
        initListView();
        return wholeView;
    }

    /**
     * Requests page currentpages and appends the results; the layout argument may be null.
     */
    private void onLoadMoreMe(final PullToRefreshLayout pullToRefreshLayout) {
        OkHttpUtils.get()
                .url("http://192.168.31.203:5000/my_deliveried")
                .addParams("page", String.valueOf(currentpages))
                .buildRequest()
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (pullToRefreshLayout != null) {
                            // Ends the load-more gesture with 1 on failure, where onResponse
                            // passes 0.
                            pullToRefreshLayout.loadmoreFinish(1);
                        }
                        AppUtil.toast("网络请求失败,快到有网的地方试试吧", baseUi.getContext());
                    }
                    @Override
                    public void onResponse(String response) {
                        if (pullToRefreshLayout != null) {
                            pullToRefreshLayout.loadmoreFinish(0);
                        }

                        // Parsed items are appended after the ones already shown.
                        ChooseDelBean chooseDelBean = JsonUtil.fromJson(response, ChooseDelBean.class);
                        delOneItemList.addAll(chooseDelBean.get_items());
                        deliveredListAdapter.notifyDataSetChanged();
                        // On an empty page the counter stays put, so the next load-more asks for
                        // the same page again.
                        if (!chooseDelBean.get_items().isEmpty()) currentpages++;
                    }
                });
    }

    /**
     * Fetches with no page parameter and replaces the whole list with the result.
     */
    private void onRefreshMe(final PullToRefreshLayout pullToRefreshLayout) {
        OkHttpUtils.get()
                .url("http://192.168.31.203:5000/my_deliveried")
                .buildRequest()
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (pullToRefreshLayout != null) {
                            pullToRefreshLayout.refreshFinish(1);
                        }
                        AppUtil.toast("网络请求失败,快到有网的地方试试吧", getContext());
                    }

                    @Override
                    public void onResponse(String response) {
                        if (pullToRefreshLayout != null) {
                            pullToRefreshLayout.refreshFinish(0);
                        }

                        ChooseDelBean chooseDelBean = JsonUtil.fromJson(response, ChooseDelBean.class);
                        delOneItemList.clear();
                        delOneItemList.addAll(chooseDelBean.get_items());
                        deliveredListAdapter.notifyDataSetChanged();
                        // Puts the counter back so the next load-more follows the fresh first
                        // page.
                        currentpages = 2;
                    }
                });
    }
    /**
     * Sends a pull-down to onRefreshMe and a pull-up to onLoadMoreMe, passing the layout so each
     * callback can end its gesture.
     */
    public class ProCommoListener implements PullToRefreshLayout.OnRefreshListener {



        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            onRefreshMe(pullToRefreshLayout);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            onLoadMoreMe(pullToRefreshLayout);
        }
    }
}
