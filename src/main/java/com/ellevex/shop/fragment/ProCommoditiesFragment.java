/*
 * Shows a store's commodities in a pull-to-refresh grid so the user can pick some for a promotion
 * and send the picks back to the host screen. The host passes two lists: chooseCommList is
 * cleared, refilled from lchooseCommList and then shared with the grid adapter together with the
 * loaded items in commList. Each resume and each pull-down calls onRefreshMe for page 1 and
 * replaces commList; each pull-up calls onLoadMoreMe for page currentpages and appends to it. Both
 * requests build a JSON where filter from the store id in ShopBeanSingle and the search text. The
 * confirm button posts the chosen list on EventBus and finishes the host screen.
 */
package com.ellevex.shop.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.demos.base.BaseFragment;
import com.app.demos.base.BaseUi;
import com.app.demos.receive.FastClickUtils;
import com.app.demos.single.ShopBeanSingle;
import com.app.demos.util.AppUtil;
import com.app.demos.util.JsonUtil;
import com.ellevex.R;
import com.ellevex.shop.list.ShopCommAdapter;
import com.ellevex.shop.model.CommodtyBean;
import com.ellevex.shop.model.ImageResp;
import com.ellevex.shop.model.Promotion;
import com.ellevex.shop.model.ShopBean;
import com.ellevex.shop.pulltorefresh.PullToRefreshLayout;
import com.ellevex.shop.ui.UiAddCommidity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class ProCommoditiesFragment extends BaseFragment{
	private ShopCommAdapter 	gridAdapter;
	/**
	 * Items shown in the grid. The list is created once in initCommsGridAdapter and handed to the
	 * adapter, so later loads change it in place and then call notifyDataSetChanged instead of
	 * replacing it.
	 */
	private List<CommodtyBean> 		commList;
	/**
	 * Selection list handed in by the host and shared with the grid adapter. It is the caller's
	 * own list object, so the clear and refill here are visible to the host too, and it is the
	 * list the confirm button posts.
	 */
	private List<CommodtyBean> 		chooseCommList;
	private BaseUi 					baseUi;
	
	private View wholeView;
	/**
	 * Next page for load-more. Page 1 always comes from onRefreshMe, which sets this back to 2 on
	 * every parsed response, and onLoadMoreMe raises it only when a page brings items. For
	 * example, a refresh sets 2, appending page 2 sets 3, and an empty page 3 shows a toast and
	 * leaves it at 3.
	 */
	private int currentpages = 2;
	private TextView promo_add_choose;
	private String mTitle;
	
	private ImageView choose_add_commdity;
	private GridView	 shopCommGrid;
	
	private View      			searchbar;
    private EditText  			search_et;
    private Button    			search_go_btn;
    /**
     * Starting selection, copied into chooseCommList each time the view is created.
     */
    private List<CommodtyBean> lchooseCommList;
	
	/**
	 * Assigns the fields directly and does not use fragment arguments. Call it before the view is
	 * created, because onCreateView reads both lists.
	 */
	public static ProCommoditiesFragment createInstance(String title, BaseUi baseUi, ShopBean shopBean,List<CommodtyBean> lchooseCommList,
			List<CommodtyBean> chooseCommList) {
		ProCommoditiesFragment sf = new ProCommoditiesFragment();
		sf.mTitle = title;
		sf.baseUi = baseUi;
		sf.lchooseCommList = lchooseCommList;
		sf.chooseCommList = chooseCommList;
		return sf;
	}
	
    /**
     * Finds the search views and hides the bar, but still wires the keyboard Done action here and
     * the go button in initData. Both request methods read search_et, so it must be found before
     * any load runs.
     */
    private void initSearchView() {
    	searchbar = wholeView.findViewById(R.id.searchbar);
		searchbar.setVisibility(View.GONE);
        search_et = (EditText) searchbar.findViewById(R.id.search_et);
        search_go_btn = (Button) searchbar.findViewById(R.id.search_go_btn);
        
        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            @Override  
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {  
                	onRefreshMe(null);
                } 
                // Returning false leaves the Done action unconsumed, so the keyboard's default
                // handling still runs after the refresh has started.
                return false;
            }
        });  
    }  
	
	// 初始化标题栏
	private void initTitleBar() {
		wholeView.findViewById(R.id.id_title_bar).setVisibility(View.GONE);
	}
	
	// 初始化头部
	private void initHead() {
		// These views must exist before initData attaches click listeners to them and before
		// initCommsGridAdapter sets the grid's adapter.
		shopCommGrid = (GridView) wholeView.findViewById(R.id.comm_gridview);
		choose_add_commdity = (ImageView) wholeView.findViewById(R.id.choose_add_commdity);
		promo_add_choose = (TextView) wholeView.findViewById(R.id.promo_add_choose);
	
		PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) wholeView.findViewById(R.id.refresh_view);
		// Pull-down and pull-up on this layout reach onRefreshMe and onLoadMoreMe through
		// ProCommoListener, which passes the layout along so each request can end its own spinner.
		pullToRefreshLayout.setOnRefreshListener(new ProCommoListener());
	}
	
	private void initData()
	{
		// One listener serves all three buttons and dispatches on the id of the clicked view.
		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FastClickUtils.isFastClick(v);
				switch (v.getId()) {
				case R.id.search_go_btn:
					 onRefreshMe(null);
					break;
				case R.id.choose_add_commdity:
					goToAddComm();
					break;
					
				// 确认选择
				case R.id.promo_add_choose:
					// When the singleton shop bean's modpro is "1", the picks are wrapped in a
					// Promotion before posting; otherwise the bare list is posted. A subscriber
					// has to expect whichever type matches that flag.
					if ("1".equals(ShopBeanSingle.getShopBean().modpro)) {
						Promotion promotion = new Promotion();
						promotion.setCommodities(chooseCommList);
						EventBus.getDefault().post(promotion);
					}else{
						EventBus.getDefault().post(chooseCommList);
					}
					// The host is finished after either post, so the picks leave this screen only
					// through the event.
					baseUi.finish();
					break;
				}
			}
		};
		
		promo_add_choose.setOnClickListener(mOnClickListener);
		choose_add_commdity.setOnClickListener(mOnClickListener);
		search_go_btn.setOnClickListener(mOnClickListener);
	}
	
	// 进入添加列表
	private void goToAddComm() {
		Bundle bundle = new Bundle();
		// Opens the add-commodity screen with an empty bundle. On return, onResume loads page 1
		// again, so a newly added item can show up in the grid.
		baseUi.overlay(UiAddCommidity.class, bundle);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Loads on every resume, including the first display, because onCreateView starts no
		// request. Passing null means there is no pull spinner to finish.
		onRefreshMe(null);
	}

	// 初始化数据
	private void initCommsGridAdapter() {
		// Clearing before addAll keeps a recreated view from adding the starting selection twice
		// to the shared list.
		chooseCommList.clear();
		chooseCommList.addAll(lchooseCommList);
		commList = new ArrayList<CommodtyBean>();
		gridAdapter = new ShopCommAdapter(baseUi, commList, chooseCommList, ShopBeanSingle.getShopBean());
		shopCommGrid.setAdapter(gridAdapter);
		gridAdapter.setEditOrNot(true);
	    shopCommGrid.setSelector(new ColorDrawable(Color.WHITE));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// After a state restore, the shop singleton is reloaded from the saved "shopSingle" entry
		// before any init step or request reads its store id.
		if (savedInstanceState != null) {
			ShopBeanSingle.setShopBean((ShopBean) savedInstanceState.getSerializable("shopSingle"));
		}
		wholeView = inflater.inflate(R.layout.pro_comm_frag, null);
		// The order matters. The search and head views must exist before initData wires their
		// clicks, and the grid must exist before the adapter is set.
		initSearchView();
		initHead();
		initData();
		initTitleBar();
		initCommsGridAdapter();
		return wholeView;
	}
	
	private void onLoadMoreMe(final PullToRefreshLayout pullToRefreshLayout) {
		  String url = "https://api.shopfinder.example/api/v1/commodities_v2";
	      String where = "";
	      // The where filter is a JSON string that one of the two branches below closes. With
	      // store id s1 and an empty box it becomes {"store_id" : "s1"}. With text it continues
	      // with ","$or":[...]} so that the store match and a case-insensitive .*text.* match on
	      // name or vendor_id both apply. The 人 in the template is only a placeholder that replace
	      // swaps for the escaped keyword.
	      String wherePrefix = "{\"store_id\" : \"" + ShopBeanSingle.getShopBean().get_id();
	       
					// Any non-empty text takes the search branch, including text made only of
					// spaces. Here the keyword is matched against name and vendor_id, the same
					// filter as onRefreshMe, so appended pages follow page 1. Regex symbols are
					// escaped first, then backslashes before quotes, because escaping quotes
					// first would then double the backslashes it had just added.
					if (search_et.getEditableText().toString().length() >= 1) {
						where = wherePrefix + "\",\"$or\":[ {\"name\":{\"$regex\":\".*人.*\",\"$options\":\"i\"}},{\"vendor_id\":{\"$regex\":\".*人.*\",\"$options\":\"i\"}} ]}";
						// escape the keyword so it matches literally and stays inside the JSON string values
						String keyword = search_et.getText().toString().replaceAll("[\\\\^$.|?*+()\\[\\]{}]", "\\\\$0").replace("\\", "\\\\").replace("\"", "\\\"");
			            where = where.replace("人", keyword);
				} else {
					      where = wherePrefix + "\"}";
				      }
	      // Load-more turns response caching off. Both requests ask for 21 items per page, so page
	      // numbers here line up with what refresh showed as page 1.
	      OkHttpUtils
                  .get()
                  .url(url)
                  .addParams("page", String.valueOf(currentpages))
                  .addParams("where", where)
                  .addParams("max_results", "21")
                  .buildRequest().saveCache(false).build()
                  .execute(new StringCallback() {
                      @Override
                      public void onError(Call call, Exception e) {
                    	  // The layout is null when the load did not start from a pull gesture.
                    	  // The error path passes 1 and the success path passes 0.
                    	  if (pullToRefreshLayout != null)
                              pullToRefreshLayout.loadmoreFinish(1);
                            AppUtil.toast("网络请求失败,快到有网的地方试试吧", baseUi.getContext());
                      }
                      @Override
                      public void onResponse(String response) {
                    	  if (pullToRefreshLayout != null)
                              pullToRefreshLayout.loadmoreFinish(0);

                          // If parsing fails or _items is missing, nothing else happens: the
                          // spinner was already ended above and no toast is shown.
                          ImageResp imageResp = JsonUtil.fromJson(response, ImageResp.class);
                          if (imageResp != null && imageResp.get_items()!=null) {
                          	 if (imageResp.get_items().size() == 0) {
                          		// An empty page means there are no more items. currentpages is not
                          		// advanced, so the next pull asks for the same page again.
                          		AppUtil.toast("没有更多的商品了", baseUi.getContext());
							} else {
								 commList.addAll(imageResp.get_items());
		                         currentpages++;
		                         gridAdapter.notifyDataSetChanged();
							}
						}
                      }
                  });
	} 
	
	
	 /**
	  * Always fetches page 1 and replaces the grid contents, which is why it also resets
	  * currentpages.
	  */
	 private void onRefreshMe(final PullToRefreshLayout pullToRefreshLayout) {
		 String url = "https://api.shopfinder.example/api/v1/commodities_v2";
		 String where = "";
		 // Escaping example: typing 1.5 gives 1\.5 after the regex step and 1\\.5 after the
		 // backslashes are doubled. A JSON parser reads that back as the regex 1\.5, which matches
		 // a literal dot.
		 String wherePrefix = "{\"store_id\" : \"" + ShopBeanSingle.getShopBean().get_id();
		       
							// Refresh searches name and vendor_id, with the same filter and escaping
							// as load-more.
							if (search_et.getEditableText().toString().length() >= 1) {
								where = wherePrefix + "\",\"$or\":[ {\"name\":{\"$regex\":\".*人.*\",\"$options\":\"i\"}},{\"vendor_id\":{\"$regex\":\".*人.*\",\"$options\":\"i\"}} ]}";
								// escape the keyword so it matches literally and stays inside the JSON string values
								String keyword = search_et.getText().toString().replaceAll("[\\\\^$.|?*+()\\[\\]{}]", "\\\\$0").replace("\\", "\\\\").replace("\"", "\\\"");
					            where = where.replace("人", keyword);
					} else {
						      where = wherePrefix + "\"}";
					 }
		       
              // Unlike load-more, this request sets the cache options shown (saveCache true, mode
              // 3, URL as key, expire 20000) instead of turning caching off.
              OkHttpUtils
                      .get()
                      .url(url)
                      .addParams("page", "1")
                      .addParams("where", where)
                      .addParams("max_results", "21")
                      .buildRequest()
                      .saveCache(true)
                      .cacheMode(3)
                      .cacheKeyAsUrl()
                      .expire(20000)
                      .build()
                      .execute(new StringCallback() {
                          @Override 
                          public void onError(Call call, Exception e) {
                        	  if (pullToRefreshLayout != null)
                                  pullToRefreshLayout.refreshFinish(1);
                              AppUtil.toast("网络请求失败,快到有网的地方试试吧", getContext());
                          } 
                          @Override  
                          public void onResponse(String response) {

                        	  if (pullToRefreshLayout != null)
                                  pullToRefreshLayout.refreshFinish(0);
                        	  
                        	  ImageResp imageResp = JsonUtil.fromJson(response, ImageResp.class);
                              if (imageResp != null && imageResp.get_items()!=null) {
                            	  // The counter and list are reset only on a parsed response, so a
                            	  // failed refresh keeps the old items and page position.
                            	  currentpages = 2; 
                            	  commList.clear(); 
                              	  commList.addAll(imageResp.get_items());
                              	  gridAdapter.notifyDataSetChanged();
							  }
                          }
                      });
      }
	
	/**
	 * An inner, non-static class, so its callbacks can call the fragment's private request
	 * methods.
	 */
	public class ProCommoListener implements PullToRefreshLayout.OnRefreshListener{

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
