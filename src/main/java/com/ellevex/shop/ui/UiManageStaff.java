/*
 * Shows the current store's staff in a pull-to-refresh, paged XListView and lets the user open a
 * member for editing, add one, or delete one through a row's slide-out menu. RefreshMe loads page
 * 1 and replaces staffList, while LoadMore appends the page held in currentpages and advances it.
 * Both fill the same list that the CommonBaseAdapter draws from. A refresh also runs when an
 * EventBus map event carries "refreshStaff" under the key "refreshMe", and the subscription lasts
 * from onCreate to onDestroy. Row clicks reach onClick through the position stored in each view's
 * tag, and onStateChangeListener tracks which row's menu is open.
 */
package com.ellevex.shop.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.demos.base.BaseUi;
import com.app.demos.base.CommonBaseAdapter;
import com.app.demos.base.ViewHolder;
import com.app.demos.single.ShopBeanSingle;
import com.app.demos.single.UserSingle;
import com.app.demos.util.AppUtil;
import com.app.demos.util.JsonUtil;
import com.app.demos.util.NullUtil;
import com.ellevex.R;
import com.ellevex.shop.customview.XListView;
import com.ellevex.shop.model.StaffOne;
import com.ellevex.shop.model.StaffsBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UiManageStaff extends BaseUi implements View.OnClickListener {
    private ImageView left_back;
    private TextView add_member;
    private XListView xlistview;
    private ImageView iv_top;
    private CommonBaseAdapter<StaffOne> adapter;
    /**
     * Backing list shared by the adapter and both loaders; it is assigned only in initListAdapter
     * and afterwards changed in place, each time followed by notifyDataSetChanged.
     */
    private List<StaffOne> staffList;
    // next page to request when loading more
    private int currentpages = 2;
    private void initTitleBar() {
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("团队管理");
        left_back = (ImageView) findViewById(R.id.left_back);
        add_member = (TextView) findViewById(R.id.add_member);
        add_member.setVisibility(View.VISIBLE);
    }

    private void initHead() {

        xlistview = (XListView) findViewById(R.id.staff_manager_list);
        iv_top = (ImageView) findViewById(R.id.iv_top);
        // Enables the pull-up load gesture; pulling down calls RefreshMe and pulling up calls
        // LoadMore through the listener below.
        xlistview.setPullLoadEnable(true);
        xlistview.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                RefreshMe();

            }

            @Override
            public void onLoadMore() {
                LoadMore();
            }


        });

    }

    private void LoadMore() {
        String url = "https://shop-backend.example/api/v1/staffs";
        // Pages are filtered to the current store with a where JSON such as {"store_id":"s1"};
        // each page holds up to 12 staff and is not cached.
        String wherestr = "{\"store_id\":" + "\"" + ShopBeanSingle.getShopBean().get_id() + "\"" + "}";
        OkHttpUtils
                .get()
                .url(url)
                .addParams("page", String.valueOf(currentpages))
                .addParams("max_results", "12")
                .addParams("where", wherestr)
                .buildRequest()
                .saveCache(false).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        xlistview.stopLoadMore();
                        xlistview.stopRefresh();
                        AppUtil.toast("网络请求失败,快到有网的地方试试吧",
                                getContext());
                    }

                    @Override
                    public void onResponse(String response) {
                        xlistview.stopLoadMore();
                        StaffsBean staffsBean = JsonUtil.fromJson(response, StaffsBean.class);
                        if (staffsBean != null) {
                            // An empty page leaves currentpages unchanged, so the next pull asks
                            // for the same page again; a page with items advances it, so loading
                            // page 2 means page 3 comes next.
                            if (staffsBean.get_items().size() == 0) {
                                AppUtil.toast("没有更多店员了", getContext());
                            } else {
                                currentpages = currentpages + 1;
                                staffList.addAll(staffsBean.get_items());
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });

    }

    private void RefreshMe() {

        String url = "https://shop-backend.example/api/v1/staffs";
        String wherestr = "{\"store_id\":" + "\"" + ShopBeanSingle.getShopBean().get_id() + "\"" + "}";
        OkHttpUtils
                .get()
                .url(url)
                .addParams("page","1")
                .addParams("max_results", "12")
                .addParams("where", wherestr)
                .buildRequest()
                .saveCache(true)
                .cacheMode(3)
                .cacheKeyAsUrl().expire(20000)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        xlistview.stopLoadMore();
                        xlistview.stopRefresh();
                        AppUtil.toast("网络请求失败,快到有网的地方试试吧",
                                getContext());
                    }

                    @Override
                    public void onResponse(String response) {
                        // A successful refresh puts paging back at page 2, since page 1 is what
                        // the list now holds; an error leaves both currentpages and the list as
                        // they were.
                        currentpages = 2;
                        xlistview.stopRefresh();
                        StaffsBean staffsBean = JsonUtil.fromJson(response,StaffsBean.class);
                        if (staffsBean != null) {
                            // The hint shows for an empty result, but the list is still cleared
                            // and refilled, so rows from before disappear.
                            if (!NullUtil.isHaveChild(staffsBean.get_items())){
                                AppUtil.toast("您还没有店员,点击右上角添加店员吧",getContext());
                            }
                            staffList.clear();
                            staffList.addAll(staffsBean.get_items());
                            adapter.notifyDataSetChanged();
                        }
                   }
                });
    }

    private void initData() {
        // One listener serves the scroll-to-top image, the back arrow and the add-member text,
        // choosing by view id; add_member opens UiAddStaff with an empty bundle, while a row tap
        // in onClick passes a staffOne.
        View.OnClickListener mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_top:
                        xlistview.setSelection(0);
                        break;
                    case R.id.left_back:
                        finish();
                        break;
                    case R.id.add_member:
                        Bundle bundle = new Bundle();
                        overlay(UiAddStaff.class,bundle);
                        break;
                }

            }


        };
        add_member.setOnClickListener(mOnClickListener);
        left_back.setOnClickListener(mOnClickListener);
        iv_top.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup order matters: initTitleBar and initHead find the views that initData and
        // initListAdapter use, and initListAdapter creates staffList before RefreshMe, whose
        // callback fills it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_staff_manager);
        initTitleBar();
        initHead();
        initData();
        initListAdapter();
        RefreshMe();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initListAdapter() {
        staffList = new ArrayList<StaffOne>();
        adapter = new CommonBaseAdapter<StaffOne>(getContext(),staffList,R.layout.item_staff) {
            @Override
            public void convert(ViewHolder holder, int position) {
                holder.setText(R.id.tv_name, staffList.get(position).getAlias_name());
                holder.setText(R.id.tv_phone_number, staffList.get(position).getMobile());
                holder.setText(R.id.fenxiang_counts, String.valueOf(staffList.get(position).getSharing_count()));
                holder.setText(R.id.jinri_fenxiang, String.valueOf(staffList.get(position).getSharing_count_today()));
                holder.setImageResource(staffList.get(position).getAvatar_uri() + "?size=200x200" ,R.id.staff_head, R.drawable.face, 70);
                // The row's delete button and content area each get the activity as click listener
                // and the row's position as tag, which onClick reads back to find the StaffOne.
                holder.setOnclickListener(R.id.tv_item_menu_del, UiManageStaff.this).setTag(R.id.tv_item_menu_del, position)
                .setOnclickListener(R.id.ll_item_content, UiManageStaff.this).setTag(R.id.ll_item_content, position);
                // The row's root view is cast to SlideLayout, so item_staff must have one at its
                // root; the shared listener is attached on every bind because rows are recycled.
                SlideLayout slideLayout = (SlideLayout) holder.getConvertView();
                slideLayout.setOnStateChangeListener(onStateChangeListener);
            }
        };
        xlistview.setAdapter(adapter);
        xlistview.setOnScrollListener(new MyScrollListener());

    }

    @Subscribe
    public void onEventMainThread(HashMap<String, String> event) {
            // Comparing from the constant side gives false, rather than failing, when the map has
            // no "refreshMe" entry; currentpages is reset here before the request as well as on
            // its success.
            if ("refreshStaff".equals(event.get("refreshMe"))){
                currentpages = 2;
                RefreshMe();
            }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event calls doFinish, and the event still reaches the superclass
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            doFinish();
        }
        return super.onKeyDown(keyCode, event);
    }
    // keeps at most one item's slide menu open at a time
    private SlideLayout.OnStateChangeListener onStateChangeListener = new SlideLayout.OnStateChangeListener() {
        @Override
        public void onOpen(SlideLayout layout) {
            openedLayout = layout;

        }
        @Override
        public void onClose(SlideLayout layout) {
            // The record is cleared only if the closing row is the one stored, so a close from
            // another row does not lose track of the open one.
            if (layout == openedLayout) {
                openedLayout = null;
            }
        }
        @Override
        public void onDown(SlideLayout layout) {
            // When a touch starts on a different row while a menu is recorded as open, that menu
            // is closed; a touch on the open row itself leaves it alone.
            if (openedLayout != null && layout != openedLayout) {
                openedLayout.closeMenu();
            }
        }

    };
    private SlideLayout openedLayout;

    class MyScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // The scroll-to-top image shows once first plus visible count passes 7: first 3 with 5
            // visible gives 8 and shows it, while first 0 with 7 visible gives 7 and hides it.
            if (firstVisibleItem + visibleItemCount > 7) {
                iv_top.setVisibility(View.VISIBLE);
            } else {
                iv_top.setVisibility(View.GONE);
            }

        }

    }
    @Override
    public void onClick(View v) {
        // Every view using this listener must carry an Integer position tag, which convert sets on
        // both registered views; the StaffOne is looked up before the switch so both branches use
        // it.
        int position = (Integer) v.getTag();
        Bundle bundle = new Bundle();
        StaffOne staffOne = staffList.get(position);
        bundle.putSerializable("staffOne",staffOne);
        switch (v.getId()) {
            case R.id.ll_item_content:
                overlay(UiAddStaff.class,bundle);
                break;

            case R.id.tv_item_menu_del:
                // The delete button's parent is cast to SlideLayout, so the button must sit
                // directly inside it; the menu is closed before the request goes out.
                SlideLayout slideLayout = (SlideLayout) v.getParent();
                slideLayout.closeMenu();
                // The row is removed only once the backend has deleted it, so a refused delete
                // (the creator) keeps it.
                deleteStaffRequest(staffOne);
                break;
        }
    }

    private void deleteStaffRequest(StaffOne staffOne) {
        String token = UserSingle.getTokenNoUi(UiManageStaff.this);
        // A member with no user_id skips the creator check, and one whose user_id equals the
        // shop's creator is refused locally without sending any request.
        if (staffOne.getUser_id() != null){
            if (staffOne.getUser_id().equals(ShopBeanSingle.getShopBean().getCreator())) {
                AppUtil.toast("店铺的创建者不能删除哦!", getContext());
                return;
            }
        }

            final String url = "https://shop-backend.example/api/v1/staffs/"
                    + staffOne.get_id();
            OkHttpUtils.delete().url(url)
                    .addHeader("Authorization", "Bearer " + token)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("If-Match", staffOne.get_etag()).buildRequest()
                    .build().execute(new StringCallback() {

                @Override
                public void onError(Call call, Exception e) {
                    AppUtil.toast("删除成员失败，再试一次吧！", getContext());
                }

                @Override
                public void onResponse(String response) {
                    AppUtil.toast("删除成员成功", getContext());
                    // The row is removed by object through List.remove, and the adapter is then
                    // told to redraw.
                    staffList.remove(staffOne);
                    adapter.notifyDataSetChanged();

                }
            });

    }




}
