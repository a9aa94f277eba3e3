/*
 * Builds the store promotion screen: one list view whose header holds the banner roller, commodity
 * and banner picture strips, date fields and edit controls, and whose rows come from a promotion
 * adapter. onCreateView wires the header, tabs, adapters, click handlers and date picker in that
 * order, then NetPromoListRequest loads the store with its promotions and splits out the expired
 * ones. The tab sets or clears the adapter's expired flag, and the edit button toggles its edit
 * mode. EventBus messages, registered from onCreate to onDestroy, either reload the whole list or
 * swap in an updated promotion by id.
 */
package com.ellevex.shop.fragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.demos.base.BaseFragment;
import com.app.demos.base.BaseUi;
import com.app.demos.single.ShopBeanSingle;
import com.app.demos.util.AppUtil;
import com.app.demos.util.JsonUtil;
import com.app.demos.util.TimeUtil;
import com.app.demos.util.ViewFindUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.ellevex.R;
import com.ellevex.shop.customview.RollViewPager;
import com.ellevex.shop.list.AddPromoionCommoAdapter;
import com.ellevex.shop.list.PromoListAdapter;
import com.ellevex.shop.list.ShopBannersAdapter;
import com.ellevex.shop.model.CommodtyBean;
import com.ellevex.shop.model.Promotion;
import com.ellevex.shop.model.ShopBean;
import com.ellevex.shop.ui.UiPublishPromotion;
import com.ellevex.shop.web.NotNullUtil;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Passed as the host to ShopBannersAdapter in initRecyclerViewData; the two getters below expose
 * the store and the banner roller.
 */
public class SharePromotionFragment extends BaseFragment implements ShopBannersAdapter.BannerHost {

	private String mTitle;
	private View wholeView;
	private RelativeLayout save_promo_share_tv, yifabuhuodong_tv;
	private BaseUi baseUi;
	private View headView;
	private ImageView iconWhiteIv;

	private EditText promoDescriptionET;
	private RecyclerView commRecyclerView, shopBannerRecyclerView;
	/**
	 * Commodities and their ids, shared by reference with AddPromoionCommoAdapter; this fragment
	 * only creates them empty.
	 */
	private List<CommodtyBean> commodtyBeanList;
	private AddPromoionCommoAdapter addPromoionCommoAdapter;
	private List<String> commIdList;
	private ShopBean shopBean;
	private ShopBannersAdapter shopBannersAdapter;
	/**
	 * Banner picture URLs, refilled in place from shopBean so the banner adapter and roller keep
	 * seeing the same list object.
	 */
	private List<String> shopBannerPicList;
	private SegmentTabLayout mTabLayout;
	private RollViewPager bannerRollViewPager;
	private Button confirmCreateTv;
	private TextView endTimeTV, startTimeTV, editPromoTV, deleteChooseTV, add_shop_pic_tv, add_commo_tv2,
			add_shop_pic_tv2, share_tv;
	private LinearLayout yinchang;

	/**
	 * Either "start" or "end", set just before the picker is shown so its callback knows which
	 * date field to fill.
	 */
	private String startend;
	private TimePickerView pvTime;

	private ListView xlistview;

	private LinearLayoutManager mLinearLayoutManager, mLinearLayoutManagerShop;

	private PromoListAdapter promoListAdapter;

	/**
	 * All promotions, a deletion list, and the expired subset of the first; the adapter holds
	 * references to all three, so responses refill them in place rather than replacing them.
	 */
	private List<Promotion> allProList, delproList, guoqiProList;

	public ShopBean getShopBean() {
		return shopBean;
	}

	public RollViewPager getBannerRollViewPager() {
		return bannerRollViewPager;
	}



	/**
	 * The values live only in fields, not in an arguments Bundle; baseUi must be set before
	 * onCreateView, since the title bar handlers and both adapters use it.
	 */
	public static SharePromotionFragment createInstance(String title, BaseUi baseUi, ShopBean shopbean) {
		SharePromotionFragment sf = new SharePromotionFragment();
		sf.mTitle = title;
		sf.baseUi = baseUi;
		sf.shopBean = shopbean;
		return sf;
	}

	private void initTabLayout() {
		// Needs headView, so this runs after initHead.
		mTabLayout = (SegmentTabLayout) ViewFindUtils.find(headView, R.id.shop_detail_seg);

		mTabLayout.setTabData(Contents.promotion);

		mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				// Tab 0 clears the adapter's expired flag and every other tab sets it;
				// promoListAdapter itself is only created by NetPromoListRequest.
				if (position == 0) {
					promoListAdapter.setGuoqi(false);
				} else {
					promoListAdapter.setGuoqi(true);
				}

			}

			@Override
			public void onTabReselect(int position) {
			}
		});
	}

	private void initHead() {
		commodtyBeanList = new ArrayList<>();
		commIdList = new ArrayList<>();
		shopBannerPicList = new ArrayList<>();
		// The list lives in the outer layout while every other widget is looked up in the header,
		// which is inflated without a parent and then attached as the list's header view.
		xlistview = (ListView) wholeView.findViewById(R.id.add_comm_list);
		share_tv = (TextView) wholeView.findViewById(R.id.share_tv);
		headView = LayoutInflater.from(getContext()).inflate(R.layout.add_promo_header, null);
		iconWhiteIv = (ImageView) headView.findViewById(R.id.comm_whiteicon_iv);
		yifabuhuodong_tv = (RelativeLayout) headView.findViewById(R.id.yifabuhuodong_tv);
		editPromoTV = (TextView) headView.findViewById(R.id.edit_promo_tv);
		deleteChooseTV = (TextView) headView.findViewById(R.id.delete_choose);
		yinchang = (LinearLayout) headView.findViewById(R.id.yinchang);
		add_shop_pic_tv = (TextView) headView.findViewById(R.id.add_shoppic_tv);
		add_commo_tv2 = (TextView) headView.findViewById(R.id.add_commo_tv2);
		add_shop_pic_tv2 = (TextView) headView.findViewById(R.id.add_shop_pic_tv2);
		startTimeTV = (TextView) headView.findViewById(R.id.start_promo_time_et);
		endTimeTV = (TextView) headView.findViewById(R.id.end_promo_time_et);
		promoDescriptionET = (EditText) headView.findViewById(R.id.promo_introduce_et);
		confirmCreateTv = (Button) headView.findViewById(R.id.save_promo_share_tv);
		bannerRollViewPager = (RollViewPager) headView.findViewById(R.id.promo_roller);
		commRecyclerView = (RecyclerView) headView.findViewById(R.id.comm_pic_recyclerView);
		shopBannerRecyclerView = (RecyclerView) headView.findViewById(R.id.shop_pic_recyclerView);
		xlistview.addHeaderView(headView);

		// Runs last because it needs share_tv, looked up above.
		initTitleBar();
	}

	private void initTitleBar() {
		ImageView left_back = (ImageView) wholeView.findViewById(R.id.left_back);
		TextView title = (TextView) wholeView.findViewById(R.id.title_text);
		title.setText("推活动");

		share_tv.setText("发布新的店铺活动");
		share_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("button", "publish_activity");
				// Opens the publish screen on top of the host, tagging the request with a "button"
				// entry in the Bundle.
				baseUi.overlay(UiPublishPromotion.class, b);
			}
		});

		left_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				baseUi.doFinish();
			}
		});
	}

	private void initRecyclerViewData() {

		// Both adapters receive the lists created in initHead, so initHead must run first.
		addPromoionCommoAdapter = new AddPromoionCommoAdapter(baseUi, commodtyBeanList, commIdList, shopBean);
		shopBannersAdapter = new ShopBannersAdapter(this, shopBannerPicList);

		mLinearLayoutManager = new LinearLayoutManager(getContext());
		mLinearLayoutManagerShop = new LinearLayoutManager(getContext());
		// Each RecyclerView needs its own layout manager; both scroll sideways.
		mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mLinearLayoutManagerShop.setOrientation(LinearLayoutManager.HORIZONTAL);

		commRecyclerView.setLayoutManager(mLinearLayoutManager);
		shopBannerRecyclerView.setLayoutManager(mLinearLayoutManagerShop);

		commRecyclerView.setItemAnimator(new DefaultItemAnimator());
		shopBannerRecyclerView.setItemAnimator(new DefaultItemAnimator());

		commRecyclerView.setAdapter(addPromoionCommoAdapter);
		shopBannerRecyclerView.setAdapter(shopBannersAdapter);

	}


	private void initData() {

		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				switch (v.getId()) {

				
				case R.id.start_promo_time_et:
					startend = "start";
					pvTime.show();
					break;
				case R.id.end_promo_time_et:
					startend = "end";
					pvTime.show();
					break;
				case R.id.edit_promo_tv:
					editPromotions();

					break;
				}
			}
		};

		// One listener is attached to five views; its switch only acts on the two date fields and
		// the edit button.
		confirmCreateTv.setOnClickListener(mOnClickListener);
		editPromoTV.setOnClickListener(mOnClickListener);
		deleteChooseTV.setOnClickListener(mOnClickListener);
		startTimeTV.setOnClickListener(mOnClickListener);
		endTimeTV.setOnClickListener(mOnClickListener);

	}

	private void editPromotions() {
		// Entering edit mode shows the delete control and relabels the button; leaving it hides
		// the delete control while keeping its space and restores the label. notifyDataSetChanged
		// then redraws the rows for the new mode.
		if (!promoListAdapter.isEditOrNot()) {
			promoListAdapter.setEditOrNot(true);
			editPromoTV.setText("完成");
			deleteChooseTV.setVisibility(View.VISIBLE);
		} else {
			promoListAdapter.setEditOrNot(false);
			editPromoTV.setText("编辑");
			deleteChooseTV.setVisibility(View.INVISIBLE);
		}
		promoListAdapter.notifyDataSetChanged();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so events can arrive while the view is
		// torn down and rebuilt; the handlers below use lists and an adapter built during view
		// creation.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e("onDestroyView", "onDestroyView");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// After recreation, createInstance was not called, so shopBean is reloaded from
		// ShopBeanSingle and baseUi is the new host screen, before any view setup reads them.
		if (savedInstanceState != null) {
			baseUi = (BaseUi) getActivity();
			shopBean = ShopBeanSingle.getShopBean(getActivity());
			ShopBeanSingle.setShopBean(shopBean);
			Log.e("onCreateView", "shopbean");
			Log.e("onCreateView", shopBean.toString());
		}

		// initHead creates the lists and header views the next steps use; initData and
		// initTimePick only wire handlers, and NetPromoListRequest comes last since it sets the
		// tab, edit button and list adapter prepared above.
		wholeView = inflater.inflate(R.layout.activity_add_comm, null);
		initHead();
		initTabLayout();
		initRecyclerViewData();

		initData();

		initTimePick();
		NetPromoListRequest();

		return wholeView;
	}

	/**
	 * 推活动，时间控制
	 */
	private void initTimePick() {
		// Date-only picker that starts at today, does not wrap around, and can be dismissed.
		pvTime = new TimePickerView(getContext(), TimePickerView.Type.YEAR_MONTH_DAY);
		pvTime.setTime(new Date());
		pvTime.setCyclic(false);
		pvTime.setCancelable(true);
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				// Any value other than "start" fills the end date.
				if (startend.equals("start")) {
					startTimeTV.setText(NotNullUtil.getyyyyMMddTime(date));
				} else {
					endTimeTV.setText(NotNullUtil.getyyyyMMddTime(date));
				}
			}
		});
	}


	/*****************
	 * 获取店铺活动列表
	 ************/

	public void NetPromoListRequest() {

		// A store with at least one banner hides the yinchang block.
		if (shopBean != null && shopBean.getBanners() != null && shopBean.getBanners().size() > 0) {
			yinchang.setVisibility(View.GONE);
		}

		// Each call builds fresh promotion lists and a new adapter, so a refresh always starts on
		// the non-expired view out of edit mode, and the tab and the edit button are set to match.
		if (shopBean != null) {
			// Clear then addAll keeps the same list object that the banner adapter holds.
			shopBannerPicList.clear();
			shopBannerPicList.addAll(shopBean.getBanners());
			bannerRollViewPager.initImageUrlsSize(shopBannerPicList);
			bannerRollViewPager.startRoll("?size=700x300");
			if (shopBannerPicList.size() > 0) {
				add_shop_pic_tv2.setVisibility(View.GONE);
			}

			// 活动列表

			delproList = new ArrayList<>();
			allProList = new ArrayList<>();
			guoqiProList = new ArrayList<>();

			promoListAdapter = new PromoListAdapter(baseUi, guoqiProList, delproList, shopBean,allProList);
			promoListAdapter.setGuoqi(false);
			xlistview.setAdapter(promoListAdapter);
			mTabLayout.setCurrentTab(0);
			editPromoTV.setText("编辑");
			deleteChooseTV.setVisibility(View.INVISIBLE);

			// Requests the store with expired promotions included and promotions embedded; the
			// response is cached with the URL as its key.
			OkHttpUtils.get().url("https://shop.example/api/v1/stores/" + shopBean.get_id())
					.addHeader("Content-type", "application/json").addParams("show_expired", "true")
					.addParams("embedding_promotions", "true").buildRequest().saveCache(true).cacheMode(3)
					.cacheKeyAsUrl().expire(20000).build().execute(new StringCallback() {

						// On failure the freshly built lists stay empty and a toast says why.
						@Override
						public void onError(Call call, Exception e) {
							AppUtil.toast("网络请求失败,快到有网的地方试试吧", getContext());
						}

						@Override
						public void onResponse(String response) {
							// Clearing first means a repeated response replaces the lists rather
							// than appending to them.
							allProList.clear();
							guoqiProList.clear();

							// Parsed into a local ShopBean that shadows the field; only its
							// promotions are used, and the field keeps the earlier store.
							ShopBean shopBean = JsonUtil.fromJson(response, ShopBean.class);
							if (shopBean != null) {

								allProList.addAll(shopBean.getPromotions());
								// 已过期的活动
								for (Promotion promotion : allProList) {

									// A promotion counts as expired when the text
									// Expired2TimeCount returns for its end time contains a minus
									// sign; guoqiProList then holds the same objects as
									// allProList.
									if (TimeUtil.Expired2TimeCount(promotion.getDuration().getTo()).contains("-")) {
										guoqiProList.add(promotion);
									}

								}

								promoListAdapter.notifyDataSetChanged();

								// yifabuhuodong_tv is hidden when no promotions came back and
								// shown otherwise.
								if (allProList.size() < 1) {
									yifabuhuodong_tv.setVisibility(View.GONE);
								} else {
									yifabuhuodong_tv.setVisibility(View.VISIBLE);
								}
							}
						}
					});
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMainThread(HashMap<String, String> event) {
		// Only a map whose "refreshMe" entry equals "refreshPromotion" triggers a reload; a
		// missing key gives null, which the constant-first equals treats as no match.
		String refresh = event.get("refreshMe");
		if ("refreshPromotion".equals(refresh)) {
			NetPromoListRequest();
		}
	}

	// 替换列表中同一id的活动
	
	@Subscribe
	public void onEventMainThread(Promotion promotion) {
		
		// Replaces the first promotion with the same id in each list; because the expired list
		// holds the same objects as allProList, both must be updated to stay in step. A promotion
		// with no matching id is not added.
		for (int i = 0; i < allProList.size(); i++) {
			Promotion p = allProList.get(i);
			if (p.get_id().equals(promotion.get_id())) {
				allProList.set(i, promotion);
				break;
			}
		}
		
		for (int i = 0; i < guoqiProList.size(); i++) {
			Promotion p = guoqiProList.get(i);
			if (p.get_id().equals(promotion.get_id())) {
				guoqiProList.set(i, promotion);
				break;
			}
		}
		promoListAdapter.notifyDataSetChanged();
	}
}
