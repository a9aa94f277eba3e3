/*
 * Shows one tab of orders for the current store, filtered by an order status worked out from the
 * tab title, in a pull-to-refresh ExpandableListView. The title is matched against Contents.mOrder
 * to get index, and setStatusFromIndex turns that into status before each request. Requests carry
 * the user's bearer token and a JSON where filter holding status and store id. Refresh fetches
 * page 1 and replaces the list, load-more appends later pages, and every group is kept expanded.
 * The fragment is registered on EventBus from onCreate to onDestroy, and a patchorder event
 * switches the shared tab layout and reloads.
 */
package com.ellevex.shop.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.app.demos.base.BaseFragment;
import com.app.demos.base.BaseUi;
import com.app.demos.single.ShopBeanSingle;
import com.app.demos.single.UserSingle;
import com.app.demos.util.AppUtil;
import com.app.demos.util.JsonUtil;
import com.app.demos.util.NullUtil;
import com.ellevex.R;
import com.ellevex.shop.model.OrderBean;
import com.ellevex.shop.model.OrderItem;
import com.ellevex.shop.model.ShopBean;
import com.ellevex.shop.pulltorefresh.PullToRefreshLayout;
import com.flyco.tablayout.SlidingTabLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderFragment extends BaseFragment {
    /**
     * Next page for load-more; reset to 2 after each successful refresh.
     */
    private int currentpages;
    private BaseUi ui;
    /**
     * key is the tab title, compared with Contents.mOrder entries to find index.
     */
    private String key = null, status;
    private OrderListAdapter orderListAdapter;
    private ExpandableListView expandableListView;
    private List<OrderItem> orderlist;
    /**
     * Set only after a refresh succeeds; once true, a recreated view shows the kept orderlist
     * without loading again.
     */
    private boolean refreshed ;
    /**
     * -1 when the title matches no Contents.mOrder entry.
     */
    private int index;
    private SlidingTabLayout tabLayout;

    public static OrderFragment newInstance(String title, BaseUi ui, ShopBean shopBean, SlidingTabLayout tabLayout) {
        OrderFragment myFragment = new OrderFragment();
        myFragment.ui = ui;
        myFragment.key = title;
        myFragment.tabLayout = tabLayout;
        // The list lives on the fragment rather than the view, so it outlasts view recreation;
        // each onCreateView wraps it in a new adapter.
        myFragment.orderlist = new ArrayList<>();
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        index = -1;
        currentpages = 2;
        // No break, so with duplicate titles the last match wins; with no match index stays -1.
        for (int i = 0; i < Contents.mOrder.length; i++) {
            if (Contents.mOrder[i].equals(key)) {
                index = i;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The request starts here, while its response handler uses orderListAdapter and
        // expandableListView, which are assigned further down in this method.
        if (!refreshed) {
            onRefreshMe(null);
        }
        View view = inflater.inflate(R.layout.order_list,  container, false);
        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new MyListener());
        expandableListView = (ExpandableListView) view.findViewById(R.id.expendlist);
        // Clearing the indicator hides the default expand and collapse arrow.
        expandableListView.setGroupIndicator(null);
        orderListAdapter = new OrderListAdapter(ui, orderlist);
        expandableListView.setAdapter(orderListAdapter);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Reads the tapped order's address from the adapter's own item list; the dialog's
                // button listener is empty.
                AppUtil.AlertDialog(null, ui, "查看详细地址", orderListAdapter.itemList.get(groupPosition).getAddress().getAddress(), "完成", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                // Returning true consumes the click, so the group does not collapse and stays
                // expanded.
                return true;
            }
        });
        return view;
    }

    /**
     * The order 0 to 4 must match the tab order in onEventMainThread. Any other index leaves status
     * unchanged, which is null until it is first set.
     */
    private void setStatusFromIndex(){
        switch (index) {
            case 0:
                status = "created";
                break;
            case 1:
                status = "confirmed";
                break;

            case 2:
                status = "delivered";
                break;

            case 3:
                status = "completed";
                break;
            case 4:
                status = "rejected";
                break;
        }
    }

    /**
     * Appends page currentpages under the same status and store filter used by refresh.
     */
    private void onLoadMoreMe(final PullToRefreshLayout pullToRefreshLayout) {
        // Without a token no request is made.
        String token = UserSingle.getTokenNoUi(ui);
        if (token != null) {
            // Status is recomputed on each call from index.
            setStatusFromIndex();
            final OrderItem filter = new OrderItem();
            filter.setStatus(status);
            // The store id comes from ShopBeanSingle at request time, not from a field of this
            // fragment.
            filter.setStore_id(ShopBeanSingle.getShopBean().get_id());
            OkHttpUtils
                    .get()
                    .url("https://standby.shopbackend.example/api/v1/orders")
                    .addHeader("Authorization", "Bearer " + token)
                    .addHeader("Content-type", "application/json")
                    .addParams("page", String.valueOf(currentpages))
                    .addParams("where", JsonUtil.toJson(filter))
                    .addParams("sort", "-last_updated")
                    .buildRequest()
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            if (pullToRefreshLayout != null) {
                                pullToRefreshLayout.loadmoreFinish(1);
                            }
                            AppUtil.toast("网络请求失败,快到有网的地方试试吧", getContext());

                        }

                        @Override
                        public void onResponse(String response) {
                            if (pullToRefreshLayout != null) {
                                pullToRefreshLayout.loadmoreFinish(0);
                            }
                            OrderBean orderBean = JsonUtil.fromJson(response, OrderBean.class);
                            // A body that fails to parse, or that has no item list, changes
                            // nothing on screen.
                            if (orderBean != null && orderBean.get_items() != null) {
                                orderListAdapter.itemList.addAll(orderBean.get_items());
                                // Expanding before notifying keeps the newly added groups open
                                // along with the older ones.
                                expandAllGroup();
                                orderListAdapter.notifyDataSetChanged();
                                // A non-empty page moves the counter on by one; an empty one shows
                                // a toast and leaves it unchanged, so the next pull asks for the
                                // same page again.
                                if(orderBean.get_items().size()>0)
                                    currentpages = currentpages + 1;
                                else
                                    AppUtil.toast("亲,没有更多了", getContext());
                            }
                        }
                    });
        }
    }

    /**
     * Always asks for page 1 and, on success, replaces every shown order.
     */
    private void onRefreshMe(final PullToRefreshLayout pullToRefreshLayout) {
        String token = UserSingle.getTokenNoUi(ui);
        if (token != null) {
            setStatusFromIndex();
            final OrderItem filter = new OrderItem();
            filter.setStatus(status);
            filter.setStore_id(ShopBeanSingle.getShopBean().get_id());
            OkHttpUtils
                    .get()
                    .url("https://standby.shopbackend.example/api/v1/orders")
                    .addHeader("Authorization", "Bearer " + token)
                    .addHeader("Content-type", "application/json")
                    .addParams("page", String.valueOf(1))
                    .addParams("where", JsonUtil.toJson(filter))
                    .addParams("sort", "-last_updated")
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
                            OrderBean orderBean = JsonUtil.fromJson(response, OrderBean.class);
                            if (orderBean != null && orderBean.get_items() != null) {
                                if (NullUtil.isHaveChild(orderBean.get_items())){}
                                orderListAdapter.itemList.clear();
                                orderListAdapter.itemList.addAll(orderBean.get_items());
                                expandAllGroup();
                                orderListAdapter.notifyDataSetChanged();
                                // The next load-more then asks for page 2.
                                currentpages = 2;
                                refreshed = true;
                            }
                        }
                    });
        }
    }

    //=========列表展开
    private void expandAllGroup() {
        // Uses the size of the adapter's item list, which is the list the groups are drawn from.
        int groupCount = orderListAdapter.itemList.size();
        for (int i = 0; i < groupCount; i++) {
            expandableListView.expandGroup(i);
        }

    }


    /**
     * Sends a pull-down to onRefreshMe and a pull-up to onLoadMoreMe, passing the layout so the
     * gesture can be finished.
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            onRefreshMe(pullToRefreshLayout);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            onLoadMoreMe(pullToRefreshLayout);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Every OrderFragment registered at the time receives this event, and each one refreshes its
     * own list. The status-to-tab mapping follows the same order as setStatusFromIndex.
     */
    @Subscribe
    public void onEventMainThread(HashMap<String, String> params) {
        // The map must hold the key patchorder with the same string as its value; any other map is
        // ignored.
        String tag = params.get("patchorder");
        String newStatus = params.get("status");
        if ("patchorder".equals(tag)) {
            if ("created".equals(newStatus)) {
                tabLayout.setCurrentTab(0);
            } else if ("confirmed".equals(newStatus)) {
                tabLayout.setCurrentTab(1);
            } else if ("delivered".equals(newStatus)) {
                tabLayout.setCurrentTab(2);
            } else if ("completed".equals(newStatus)) {
                tabLayout.setCurrentTab(3);
            } else if ("rejected".equals(newStatus)) {
                tabLayout.setCurrentTab(4);
            }
            // Reloads even when the status matches none of the five values above, in which case
            // the tab is not changed.
            onRefreshMe(null);
        }
    }


}
