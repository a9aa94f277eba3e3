/*
 * Lets the user search a store's commodities, pick some in a grid and then edit the picks in a
 * list on the same screen. The grid adapter and the edit-list adapter are both built on
 * chooseCommList, so the list the host passes in holds the selection for both views. Search mode
 * shows the grid and the confirm button. goToHideSearch swaps to the edit list, and a new search
 * swaps back. onRefreshMe loads page 1 and replaces commList, while onLoadMoreMe appends page
 * currentpages; both filter by the store id in shopBean and the search text.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.demos.base.BaseFragment;
import com.app.demos.base.BaseUi;
import com.app.demos.receive.FastClickUtils;
import com.app.demos.single.ShopBeanSingle;
import com.app.demos.util.AppUtil;
import com.app.demos.util.JsonUtil;
import com.ellevex.R;
import com.ellevex.shop.list.QuickEditListAdapter;
import com.ellevex.shop.list.QuickSearchCommAdapter;
import com.ellevex.shop.model.CommodtyBean;
import com.ellevex.shop.model.ImageResp;
import com.ellevex.shop.model.ShopBean;
import com.ellevex.shop.pulltorefresh.PullToRefreshLayout;
import com.ellevex.shop.ui.UiAddCommidity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class QuickCommoditiesFragment extends BaseFragment{
	private QuickSearchCommAdapter 	gridAdapter;
	private QuickEditListAdapter    quickEditListAdapter;
	private BaseUi 					baseUi;
	private View 					wholeView;
	/**
	 * Next page to load. Refresh sets it to 2 once page 1 arrives, and load-more raises it for
	 * each page that brings items. For example, page 1 with 21 items sets 2, and appending page 2
	 * sets 3.
	 */
	private int 					currentpages = 2;
	private String 					mTitle;
	/**
	 * Created together with the field, so the grid adapter always receives a list; later loads
	 * change it in place.
	 */
	private List<CommodtyBean> 		commList = new ArrayList<CommodtyBean>();
	private GridView	 				shopCommGrid;
	private ListView				quick_edit_listview;
	private View      				searchbar;
    private EditText  				search_et;
    private Button    				search_go_btn;
    private RelativeLayout          confirm_choose_commo;
    /**
     * The caller's list, passed to both adapters. initCommsGridAdapter clears it and refills it
     * from lchooseCommList.
     */
    private List<CommodtyBean> 		chooseCommList;
    private List<CommodtyBean>      lchooseCommList;
	/**
	 * Set by createInstance but overwritten in onCreateView from ShopBeanSingle, so the
	 * singleton's store is the one queried and handed to the adapters.
	 */
	private ShopBean                shopBean;
	
	public static QuickCommoditiesFragment createInstance(String title, BaseUi baseUi, ShopBean shopBean,List<CommodtyBean> lchooseCommList,
			List<CommodtyBean> chooseCommList) {
		QuickCommoditiesFragment sf = new QuickCommoditiesFragment();
		sf.mTitle = title;
		sf.baseUi = baseUi;
		sf.shopBean = shopBean;
		sf.lchooseCommList = lchooseCommList;
		sf.chooseCommList = chooseCommList;
		return sf;
	}
	
    /**
     * Unlike the promotion picker, this screen leaves the search bar visible.
     */
    private void initSearchView() {
    	searchbar = wholeView.findViewById(R.id.searchbar);
        search_et = (EditText) searchbar.findViewById(R.id.search_et);
        search_go_btn = (Button) searchbar.findViewById(R.id.search_go_btn);
        
        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            @Override  
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Searching from the keyboard reloads page 1 and returns to search mode, hiding
                // the edit list. Returning false leaves the action unconsumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {  
                	onRefreshMe(null);
                	shopCommGrid.setVisibility(View.VISIBLE);
                	confirm_choose_commo.setVisibility(View.VISIBLE);
                    quick_edit_listview.setVisibility(View.GONE);
                } 
                return false;
            }
        });  
    }  
	
    // 点击选择之后才会可见
    private void initQuickListview() {
    	// Receives the same chooseCommList object as the grid adapter. It is built before
    	// initCommsGridAdapter refills that list, and goToHideSearch notifies it before it is
    	// shown.
    	quickEditListAdapter 	= new QuickEditListAdapter(baseUi, chooseCommList, shopBean);
    	quick_edit_listview.setAdapter(quickEditListAdapter);
    }
	// 初始化头部
	private void initHead() {
		shopCommGrid = (GridView) wholeView.findViewById(R.id.comm_gridview);
		quick_edit_listview = (ListView) wholeView.findViewById(R.id.quick_edit_listview);
		// The edit list starts hidden; only goToHideSearch shows it.
		quick_edit_listview.setVisibility(View.GONE);
		// The confirm button is the view with id save_promo_share_tv, so its clicks report that id
		// in the switch below.
		confirm_choose_commo = (RelativeLayout) wholeView.findViewById(R.id.save_promo_share_tv);
		PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) wholeView.findViewById(R.id.refresh_view);
		
		// Pull-down and pull-up reach onRefreshMe and onLoadMoreMe through ProCommoListener, which
		// passes the layout so the matching spinner can be ended.
		pullToRefreshLayout.setOnRefreshListener(new ProCommoListener());
	}
	
	private void initData()
	{
		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FastClickUtils.isFastClick(v);
				switch (v.getId()) {
				case R.id.search_go_btn:
					 onRefreshMe(null);
					 shopCommGrid.setVisibility(View.VISIBLE);
					 confirm_choose_commo.setVisibility(View.VISIBLE);
					 quick_edit_listview.setVisibility(View.GONE);
					 break;
				// 确认选择
				case R.id.save_promo_share_tv:
					 // Editing needs at least one pick. With an empty selection the screen stays
					 // in search mode and a toast asks the user to select first.
					 if (chooseCommList.size() > 0) {
						 goToHideSearch();
					 }else{
						 AppUtil.toast("请先选中要编辑的商品", getContext());
					 } 
					 break;
				case R.id.confirm_choose_commo:
					 if (chooseCommList.size() > 0) {
						 goToHideSearch();
					 }else{
						 AppUtil.toast("请先选中要编辑的商品", getContext());
					 } 
					 break;
				}
			}

		};
		// Only the confirm button and the go button get this listener.
		confirm_choose_commo.setOnClickListener(mOnClickListener);
		search_go_btn.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * Switches to edit mode. notifyDataSetChanged makes the edit list redraw from the current
	 * contents of chooseCommList.
	 */
	public void goToHideSearch(){
		shopCommGrid.setVisibility(View.GONE);
		confirm_choose_commo.setVisibility(View.GONE);
		quick_edit_listview.setVisibility(View.VISIBLE);
		quickEditListAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		// Nothing is reloaded on resume; the first load happens in onCreateView, so returning from
		// the add screen keeps the current grid.
		super.onResume();
	}

	// 初始化数据
	private void initCommsGridAdapter() {
		// Clearing first keeps a recreated view from adding the starting picks twice.
		chooseCommList.clear();
		chooseCommList.addAll(lchooseCommList);
		// Besides the lists and shopBean, the adapter receives this fragment itself.
		gridAdapter = new QuickSearchCommAdapter(baseUi, commList, chooseCommList, shopBean, QuickCommoditiesFragment.this);
		shopCommGrid.setAdapter(gridAdapter);
		gridAdapter.setEditOrNot(true);
	    shopCommGrid.setSelector(new ColorDrawable(Color.WHITE));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		wholeView = inflater.inflate(R.layout.quick_edit_commo_frag, null);
		// Read before the init steps, because both adapters receive shopBean and both request
		// methods read its id.
		shopBean = ShopBeanSingle.getShopBean();
		initSearchView();
		initHead();
		initData();
		initQuickListview();
		initCommsGridAdapter();
		// Loads page 1 as soon as the view exists. The steps above ensure that search_et, the grid
		// adapter and commList are ready when the response arrives.
		onRefreshMe(null);
		return wholeView;
	}
	
	private void onLoadMoreMe(final PullToRefreshLayout pullToRefreshLayout) {
		 String url = "https://api.shopfinder.example/api/v1/commodities_v2";
		 String where = "";
		 String wherePrefix = "{\"store_id\" : \"" + shopBean.get_id();
		 // Any text, even only spaces, counts as a search. With text x the filter becomes
		 // {"store_id" : "<id>","$or":[...]} and matches .*x.* case-insensitively on name or
		 // vendor_id; with an empty box it is just {"store_id" : "s1"} for store s1.
		 if (search_et.getEditableText().toString().length() >= 1) {
				where = wherePrefix + "\",\"$or\":[ {\"name\":{\"$regex\":\".*人.*\",\"$options\":\"i\"}},{\"vendor_id\":{\"$regex\":\".*人.*\",\"$options\":\"i\"}} ]}";
				// escape the keyword so it matches literally and stays inside the JSON string values
				String keyword = search_et.getText().toString().replaceAll("[\\\\^$.|?*+()\\[\\]{}]", "\\\\$0").replace("\\", "\\\\").replace("\"", "\\\"");
	            where = where.replace("人", keyword);
	    	} else {
	    	    where = wherePrefix + "\"}";
		 }
			 
	      // Load-more turns caching off. Both requests ask for 21 items, so page numbers stay
	      // aligned with refresh.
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
                  	   // The layout is null for loads that did not start from a pull. The error
                  	   // path passes 1 and the success path passes 0.
                  	   if (pullToRefreshLayout != null)
                            pullToRefreshLayout.loadmoreFinish(1);
                          AppUtil.toast("网络请求失败,快到有网的地方试试吧", baseUi.getContext());
                    }
                    @Override
                    public void onResponse(String response) {
                  	  if (pullToRefreshLayout != null)
                            pullToRefreshLayout.loadmoreFinish(0);
                        // A null parse or a missing _items list does nothing beyond ending the
                        // spinner.
                        ImageResp imageResp = JsonUtil.fromJson(response, ImageResp.class);
                        if (imageResp != null && imageResp.get_items()!=null) {
                        	 if (imageResp.get_items().size() == 0) {
                        		// No items means no more pages. currentpages stays the same, so
                        		// the next pull asks for the same page again.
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
	 
	 private void onRefreshMe(final PullToRefreshLayout pullToRefreshLayout) {
		 String url = "https://api.shopfinder.example/api/v1/commodities_v2";
		 String where = "";
		 // Escaping example: typing a*b gives a\*b after the regex step and a\\*b after the
		 // backslashes are doubled. JSON reads that back as the regex a\*b, which matches a
		 // literal star.
		 String wherePrefix = "{\"store_id\" : \"" + shopBean.get_id();
		       
							if (search_et.getEditableText().toString().length() >= 1) {
								where = wherePrefix + "\",\"$or\":[ {\"name\":{\"$regex\":\".*人.*\",\"$options\":\"i\"}},{\"vendor_id\":{\"$regex\":\".*人.*\",\"$options\":\"i\"}} ]}";
								// escape the keyword so it matches literally and stays inside the JSON string values
								String keyword = search_et.getText().toString().replaceAll("[\\\\^$.|?*+()\\[\\]{}]", "\\\\$0").replace("\\", "\\\\").replace("\"", "\\\"");
					            where = where.replace("人", keyword);
					} else {
						      where = wherePrefix + "\"}";
					 }
		       
              // Refresh sets the cache options shown instead of turning caching off as load-more
              // does.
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
                            	  // An empty page 1 shows a toast and opens the add-commodity
                            	  // screen, then still clears the grid below. Because onCreateView
                            	  // calls this with an empty box, a store with no commodities
                            	  // opens that screen right away.
                            	  if (imageResp.get_items().size() == 0) {
                            		  AppUtil.toast("没有搜索到您要找的商品", getContext());
                            		  overlay(UiAddCommidity.class);
                            	  }
                            	  commList.clear();   
                            	  // The counter and list are reset only on a parsed response, so a
                            	  // failed refresh keeps the old items.
                            	  currentpages = 2; 
                              	  commList.addAll(imageResp.get_items());
                              	  gridAdapter.notifyDataSetChanged();
							  }
                          }
                      });
      }

	/**
	 * An inner, non-static class, so its callbacks can reach the fragment's private request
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
