/*
 * Shows one shop's commodities in a grid, with keyword search, pull-to-refresh paging, a selection
 * mode for deleting items, and buttons that open the add screen. A refresh fetches page 1 and
 * replaces the list. It can come from pulling down, the search button, keyboard Done, view
 * creation, a posted event or the end of a delete batch. Load more, started by pulling up or by
 * scrolling near the end, appends the next page. Both requests build the same JSON where filter
 * from the shop id and the search text. The network callbacks, the adapter and the delete flow all
 * work on the two lists and the page counter.
 */
package com.ellevex.shop.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.app.demos.base.BaseFragment;
import com.app.demos.base.BaseUi;
import com.app.demos.receive.FastClickUtils;
import com.app.demos.single.ShopBeanSingle;
import com.app.demos.util.AppUtil;
import com.app.demos.util.JsonUtil;
import com.app.demos.util.SPUtils;
import com.ellevex.R;
import com.ellevex.shop.list.ShopCommAdapter;
import com.ellevex.shop.model.CommodtyBean;
import com.ellevex.shop.model.ImageResp;
import com.ellevex.shop.model.ShopBean;
import com.ellevex.shop.pulltorefresh.PullToRefreshLayout;
import com.ellevex.shop.ui.UiAddCommidity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

//商品库
public class CommoditiesFragment extends BaseFragment {

    private Button addCommTV;
    private Button editCommTV;
    private GridView shopCommGrid;
    private ShopCommAdapter gridAdapter;
    private View wholeView;
    private String mTitle;
    private BaseUi baseUi;
    private ShopBean shopBean;
    private TextView commNumberTV;
    private TextView deleteChooseTV;
    private PullToRefreshLayout mmPullToRefreshLayout;
    /**
     * Items chosen for deletion, handed to the adapter; this class only reads it in the delete
     * request and clears it after a finished batch or a refresh.
     */
    private List<CommodtyBean> delCommList;
    /**
     * Items shown in the grid; refresh clears and refills it, load more appends to it.
     */
    private List<CommodtyBean> commList;
    private  View searchbar;
    private View rl_textview;
    private Button search_go_btn;
    private EditText search_et;
    /**
     * Next page number for load more; refresh sets it to 2 after fetching page 1, and each
     * non-empty load more adds 1.
     */
    private int currentpages;
    /**
     * Must run before initData, which attaches click listeners to search_go_btn and rl_textview
     * found here.
     */
    private void initSearchView() {
        rl_textview=wholeView.findViewById(R.id.rl_textview);
        searchbar=wholeView.findViewById(R.id.searchbar);
        search_et= (EditText) searchbar.findViewById(R.id.search_et);
        search_go_btn= (Button) searchbar.findViewById(R.id.search_go_btn);
        TextView.OnEditorActionListener searchActionListener = new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action starts a search; returning false lets the editor's default
                // handling of the action continue.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    onRefreshMe(null);
                }
                return false;
            }
        };
        search_et.setOnEditorActionListener(searchActionListener);
    }

    /**
     * Fields are set directly instead of through arguments, so a fragment rebuilt by the system
     * lacks them; onCreateView then recovers them from the activity and ShopBeanSingle.
     */
    public static CommoditiesFragment createInstance(String title, BaseUi baseUi) {
        CommoditiesFragment f = new CommoditiesFragment();
        f.mTitle = title;
        f.baseUi = baseUi;
        return f;
    }

    /**
     * Same as above, plus the shop whose id filters every query and which is passed to the add
     * screen.
     */
    public static CommoditiesFragment createInstance(String title, BaseUi baseUi, ShopBean shop) {
        CommoditiesFragment f = new CommoditiesFragment();
        f.mTitle = title;
        f.baseUi = baseUi;
        f.shopBean = shop;
        return f;
    }

    /**
     * The views found here are used by initData and initCommsGridAdapter, so this runs before
     * both.
     */
    private void initHead() {
        shopCommGrid = (GridView) wholeView.findViewById(R.id.shop_comm_gridview);
        editCommTV = (Button) wholeView.findViewById(R.id.edit_comm_textv);
        addCommTV = (Button) wholeView.findViewById(R.id.add_comm_textv);
        commNumberTV = (TextView) wholeView.findViewById(R.id.comm_number_textv);
        deleteChooseTV = (TextView) wholeView.findViewById(R.id.delete_choose);
        mmPullToRefreshLayout = (PullToRefreshLayout) wholeView.findViewById(R.id.refresh_view);
        mmPullToRefreshLayout.setOnRefreshListener(new CommossListener());
    }

    private void initData() {
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Its return value is ignored here; every click goes on to the switch.
                FastClickUtils.isFastClick(v);
                switch (v.getId()) {
                    case R.id.search_go_btn:
                    onRefreshMe(null);
                        break;
                    case R.id.delete_choose:
                        // Deletion runs only after the user confirms in the dialog; cancelling
                        // sends nothing.
                        AppUtil.AlertDialog(null,baseUi,"确认删除","您真的要删除吗？","确定", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteChooseRequest();
                            }
                        });
                        break;
                    case R.id.rl_textview:
                        // Opens the add screen without a bundle, unlike add_comm_textv below,
                        // which passes the shop.
                        overlay(UiAddCommidity.class);
                        break;
                    case R.id.add_comm_textv:
                        goToAddComm();
                        break;
                    case R.id.edit_comm_textv:
                        editCommodity();
                        break;
                }
            }
        };
        addCommTV.setOnClickListener(mOnClickListener);
        editCommTV.setOnClickListener(mOnClickListener);
        deleteChooseTV.setOnClickListener(mOnClickListener);
        search_go_btn.setOnClickListener(mOnClickListener);
        rl_textview.setOnClickListener(mOnClickListener);
    }


    //做出将要编辑的命令
    private void editCommodity() {

        if (!gridAdapter.isEditOrNot()) {
            gridAdapter.setEditOrNot(true);
            deleteChooseTV.setVisibility(View.VISIBLE);
        }//点击在这里 应该是控制一个显示或隐藏的状态！

        else {
            gridAdapter.setEditOrNot(false);
            deleteChooseTV.setVisibility(View.INVISIBLE);
        }//点击在这里 应该是控制一个显示或隐藏的状态！

        // Redraws the cells so they show the new edit mode.
        gridAdapter.notifyDataSetChanged();
    }


    //到添加商品的地方；
    private void goToAddComm() {
        Bundle bundle = new Bundle();
        // The add screen receives the shop under the key "shop".
        bundle.putSerializable("shop", shopBean);
        baseUi.overlay(UiAddCommidity.class, bundle);
    }

    //注销
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("onDestroyView","onDestroyView");
        // Pairs with register in onViewCreated; EventBus rejects registering an object that is
        // still registered, so a recreated view would fail without this.
        EventBus.getDefault().unregister(this);
    }
//初始化之后
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Loads page 1 before subscribing, so a refresh event posted in between is not received.
        onRefreshMe(null);
        EventBus.getDefault().register(this);
        super.onViewCreated(view, savedInstanceState);
    }


    //初始化grid
    private void initCommsGridAdapter() {
        delCommList = new ArrayList<>();
        commList = new ArrayList<>();
        // After this the fragment never replaces commList or delCommList; it only clears or adds
        // to them and then notifies the adapter.
        gridAdapter = new ShopCommAdapter(baseUi, commList, delCommList, shopBean);//商品的适配器
        shopCommGrid.setAdapter(gridAdapter);
        shopCommGrid.setOnScrollListener(new MyScrollListener());
        gridAdapter.setEditOrNot(false);
        // Pressed cells show a white selector instead of the default highlight.
        shopCommGrid.setSelector(new ColorDrawable(Color.WHITE));
    }

    //用于把被chosen的商品删除；
    private void deleteChooseRequest() {
        // One-element array so the anonymous callbacks can increment a shared count of successful
        // responses for the batch. With an empty selection no request is sent.
        final int[] count = {0};
        for (CommodtyBean commodtyBean : delCommList) {
            OkHttpUtils.delete()//
                    .url("https://api.backend.example/api/v1/commodities_v2/" + commodtyBean.get_id())//
                    .addHeader("Authorization", "Bearer " + SPUtils.get(getContext(), "token", ""))
                    .addHeader("If-Match", commodtyBean.get_etag())
                    .addHeader("Content-type", "application/json")
                    .buildRequest()
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            AppUtil.toast("网络请求失败,快到有网的地方试试吧", getContext());
                        }

                        @Override
                        public void onResponse(String response) {
                            count[0]++;
                            // Once every selected item has answered successfully, e.g. 3 of 3, the
                            // selection is cleared and the list reloaded once; a toast still shows
                            // for each success.
                            if(count[0] ==delCommList.size()){
                                delCommList.clear();
                                count[0]=0;
                                onRefreshMe(null);
                            }
                            AppUtil.toast("删除商品成功", getContext());
                        }
                    });


        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // On restore, the shop is read back from ShopBeanSingle and the host from the activity
        // instead of the fields that createInstance set.
        if(savedInstanceState != null) {
            baseUi = (BaseUi) getActivity();
            shopBean = ShopBeanSingle.getShopBean(getActivity());
            ShopBeanSingle.setShopBean(shopBean);
            Log.e("onCreateView","shopbean");
            Log.e("onCreateView", shopBean.toString());
        }
        // With no parent passed, the inflater does not apply the root view's layout_ attributes.
        wholeView = inflater.inflate(R.layout.comm_library_frag, null);
        // Order matters: the search and header views must exist before initData wires listeners
        // and initCommsGridAdapter binds the grid.
        initSearchView();
        initHead();
        initData();
        initCommsGridAdapter();
        return wholeView;
    }

    /**
     * Routes pull down to a page-1 refresh and pull up to the next page, passing the layout so the
     * callbacks can end its animation.
     */
    public class CommossListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            onRefreshMe(pullToRefreshLayout);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            onLoadMoreMe(pullToRefreshLayout);
        }
    }

    public class MyScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            int lastVisiblePosition = shopCommGrid.getLastVisiblePosition();//获取最后一个可见的item
            // The last position, so an empty grid gives -1.
            int itemCount = shopCommGrid.getCount() - 1;
            // For one to five items (positions 0 to 4) the next page loads only when the very last
            // item is visible; an empty grid never triggers loading.
            switch (itemCount) {
                case 0:
                    if (lastVisiblePosition == itemCount) {
                        mmPullToRefreshLayout.autoLoad();
                    }
                    break;
                case 1:
                    if (lastVisiblePosition == itemCount) {
                        mmPullToRefreshLayout.autoLoad();
                    }
                    break;
                case 2:
                    if (lastVisiblePosition == itemCount) {
                        mmPullToRefreshLayout.autoLoad();
                    }
                    break;
                case 3:
                    if (lastVisiblePosition == itemCount) {
                        mmPullToRefreshLayout.autoLoad();
                    }
                    break;
                case 4:
                    if (lastVisiblePosition == itemCount) {
                        mmPullToRefreshLayout.autoLoad();
                    }
                    break;
                case -1:
                    break;
                default:
                    // For larger grids, loading starts early, once the item three from the end or
                    // one after it is the last one visible. With 21 items that is position 17 on.
                    if (lastVisiblePosition >= itemCount-3) {
                        mmPullToRefreshLayout.autoLoad();
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {

        }
    }

    /**
     * Appends page currentpages of at most 21 items, bypassing the cache; the layout may be null,
     * so completion is reported only when it is given.
     */
    private void onLoadMoreMe(final PullToRefreshLayout pullToRefreshLayout) {
        // The filter opens with the store id; the branch below either closes it or adds a
        // case-insensitive regex match on name or vendor_id.
        String param = "{\"store_id\" : \""+shopBean.get_id();
        if(search_et.getEditableText().toString().length()>=1){
            // Both occurrences of the marker character 人 in this template are replaced by the
            // escaped keyword.
            param+="\",\"$or\":[ {\"name\":{\"$regex\":\".*人.*\",\"$options\":\"i\"}},{\"vendor_id\":{\"$regex\":\".*人.*\",\"$options\":\"i\"}} ]}";
            //转义输入：正则符号按字面匹配，也不破坏JSON查询
            String keyword = search_et.getText().toString().replaceAll("[\\\\^$.|?*+()\\[\\]{}]", "\\\\$0").replace("\\", "\\\\").replace("\"", "\\\"");
            // For input a.b, the regex escape gives a\.b and the JSON escape gives a\\.b, which
            // the server reads back as the regex a\.b, matching the literal text.
            param=param.replace("人",keyword);
        }else{
            param += "\"}";
        }

        OkHttpUtils.get()
                .url("https://api.backend.example/api/v1/commodities_v2")
                .addParams("page", String.valueOf(currentpages))
                .addParams("max_results", "21")
                .addParams("where", param)
                .buildRequest().saveCache(false).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (pullToRefreshLayout != null) {
                            pullToRefreshLayout.loadmoreFinish(1);//加载失败
                        }
                        AppUtil.toast("网络请求失败,快到有网的地方试试吧",getContext());
                    }

                    @Override
                    public void onResponse(String response) {
                        //如果pullToRefreshLayout不是null，则下面方法调用，否则不调用；
                        if (pullToRefreshLayout != null) {
                            pullToRefreshLayout.loadmoreFinish(0);//加载成功
                        }
                        // A null parse or a missing items list leaves the grid and the page
                        // counter unchanged.
                        ImageResp imageResp = JsonUtil.fromJson(response, ImageResp.class);
                        if (imageResp != null && imageResp.get_items() != null) {
                            // An empty page does not advance currentpages, so the next load more
                            // asks for the same page again.
                            if (imageResp.get_items().size() == 0) {
                                AppUtil.toast("没有更多商品了", getContext());
                            } else {
                                commList.addAll(imageResp.get_items());
                                currentpages++;
                                gridAdapter.notifyDataSetChanged();
                                // The number shown is the SKU value of the shop held by
                                // ShopBeanSingle, not the count of loaded items.
                                commNumberTV.setText(String.valueOf(ShopBeanSingle.getShopBean().getSku()));
                            }
                        }
                    }
                });
        }
        //下拉的时候请求；
        private void onRefreshMe(final PullToRefreshLayout pullToRefreshLayout){
            // Builds the same filter as onLoadMoreMe but always requests page 1.
            String param = "{\"store_id\" : \""+shopBean.get_id();
            if(search_et.getEditableText().toString().length()>=1){
                param+="\",\"$or\":[ {\"name\":{\"$regex\":\".*人.*\",\"$options\":\"i\"}},{\"vendor_id\":{\"$regex\":\".*人.*\",\"$options\":\"i\"}} ]}";
                //转义输入：正则符号按字面匹配，也不破坏JSON查询
                String keyword = search_et.getText().toString().replaceAll("[\\\\^$.|?*+()\\[\\]{}]", "\\\\$0").replace("\\", "\\\\").replace("\"", "\\\"");
                param=param.replace("人",keyword);
            }else{
                param += "\"}";
            }
            // Responses are cached under the URL and expire after 1000*20 ms, i.e. 20 seconds.
            OkHttpUtils.get()
                    .url("https://api.backend.example/api/v1/commodities_v2")
                    .addParams("page", "1")
                    .addParams("max_results", "21")
                    .addParams("where",param)
                    .buildRequest().saveCache(true).cacheMode(3).cacheKeyAsUrl()
                    .expire(1000*20).build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            if (pullToRefreshLayout != null) {
                                pullToRefreshLayout.refreshFinish(1);//刷新失败
                            }
                            AppUtil.toast("网络请求失败,快到有网的地方试试吧",getContext());
                        }

                        @Override
                        public void onResponse(String response) {
                            if (pullToRefreshLayout != null) {
                                pullToRefreshLayout.refreshFinish(0);//刷新成功
                            }
                            ImageResp imageResp = JsonUtil.fromJson(response, ImageResp.class);
                            if (imageResp != null && imageResp.get_items() != null) {
                                // Page 1 is now loaded, so the next load more asks for page 2.
                                currentpages=2;
                                commList.clear();
                                // Clearing the selection here means items picked before a refresh
                                // are never sent to deleteChooseRequest.
                                delCommList.clear();
                                // An empty result still replaces the list, leaving the grid empty
                                // after the toast.
                                if(imageResp.get_items().size()==0){
                                    AppUtil.toast("没有搜索到您要找的商品", getContext());
                                }
                                commList.addAll(imageResp.get_items());
                                gridAdapter.notifyDataSetChanged();
                                commNumberTV.setText(String.valueOf(ShopBeanSingle.getShopBean().getSku()));

                            }
                        }
                    });
        }
//接收刷新事件
    @Subscribe
    public void onEventMainThread(HashMap<String,String> value){
       // Any posted HashMap<String,String> arrives here; only the key refreshMe with value
       // refreshCommodity starts a reload, and a missing key gives null, which equals rejects.
       String refreshValue=value.get("refreshMe");
        if(("refreshCommodity").equals(refreshValue)){
            onRefreshMe(null);
        }
    }
}
