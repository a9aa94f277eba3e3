/*
 * A Fragment that manages one store's promotions. Its ListView header holds a banner roller, two
 * horizontal image lists and a form with a description, start and end dates and the chosen
 * commodities; below it, the list shows the store's promotions. NetPromoListRequest fetches the
 * store with its promotions and copies the expired ones into a second list, and the segmented tab
 * switches between the two. Creating and deleting promotions go through POST and DELETE requests,
 * then refresh that list. EventBus events, received between onCreate and onDestroy, supply picked
 * commodities, edited promotions, refresh requests and new banner URLs; banners are PATCHed to the
 * store with its etag.
 */
package com.ellevex.shop.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.app.demos.receive.FastClickUtils;
import com.app.demos.single.ShopBeanSingle;
import com.app.demos.single.UserSingle;
import com.app.demos.util.AppUtil;
import com.app.demos.util.JsonUtil;
import com.app.demos.util.SPUtils;
import com.app.demos.util.ShareUtil;
import com.app.demos.util.TimeUtil;
import com.app.demos.util.ViewFindUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.ellevex.R;
import com.ellevex.shop.customview.RollViewPager;
import com.ellevex.shop.list.AddPromoionCommoAdapter;
import com.ellevex.shop.list.PromoListAdapter;
import com.ellevex.shop.list.ShopBannersAdapter;
import com.ellevex.shop.model.CommodtyBean;
import com.ellevex.shop.model.Duration;
import com.ellevex.shop.model.ImageResp;
import com.ellevex.shop.model.Promotion;
import com.ellevex.shop.model.ShopBean;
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
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * ShopBannersAdapter receives this fragment as its host in initRecyclerViewData; the public
 * getters below expose the shop bean and the banner views.
 */
public class ShopPromotionFragment extends BaseFragment implements ShopBannersAdapter.BannerHost {

	private EditText promoDescriptionET;
	private LinearLayoutManager mLinearLayoutManager;
	private AddPromoionCommoAdapter yixuanadapter;
	private RecyclerView commRecyclerView;
	private LinearLayoutManager mLinearLayoutManagerShop;
	private ShopBannersAdapter shopbanneradapter;
	private RecyclerView shopBannerRecyclerView;
	private Button confirmCreateTv;
	/**
	 * Ids of the chosen commodities, kept in step with commlist by the Promotion event handler;
	 * shared with AddPromoionCommoAdapter and sent as the new promotion's commodities.
	 */
	private List<String> commIdList;
	private List<CommodtyBean> commlist;
	private List<String> shopBannerPicList;
	private View headView;
	private TimePickerView pvTime;
	private TextView startTimeTV;
	private TextView endTimeTV;
	private BaseUi baseUi;
	private ImageView iconWhiteIv;
	private RelativeLayout yifabuhuodong_tv;
	private TextView editPromoTV;
	private TextView deleteChooseTV;
	private LinearLayout yinchang;
	/**
	 * Promotions marked for deletion; it is passed to PromoListAdapter, and delProNetRequest sends
	 * one DELETE for each entry.
	 */
	private List<Promotion> delproList;
	private ListView xlistview;
	private RollViewPager bannerRollViewPager;
	/**
	 * Every promotion from the last store fetch, plus those created since; the adapter shows it on
	 * the first tab.
	 */
	private List<Promotion> allProList;
	/**
	 * Subset of allProList whose end time has already passed, rebuilt on each fetch.
	 */
	private List<Promotion> guoqiProList;
	private SegmentTabLayout mTabLayout;
	private TextView add_shop_pic_tv;
	private TextView add_shop_pic_tv2;
	private TextView add_commo_tv2;
	private View wholeView;
	private PromoListAdapter promoListAdapter;
	private ShopBean shopBean;
	/**
	 * Either "start" or "end", set just before the picker opens so onTimeSelect knows which field
	 * to fill; null until a date field is tapped.
	 */
	private String startend;
	private String mTitle;

	public ShopBean getShopBean() {
		return shopBean;
	}

	public RollViewPager getBannerRollViewPager() {
		return bannerRollViewPager;
	}

	public TextView getAdd_shop_pic_tv2() {
		return add_shop_pic_tv2;
	}

	public TextView getAdd_shoppic_tv() {
		return add_shop_pic_tv;
	}

	public ImageView getIconWhiteIv() {
		return iconWhiteIv;
	}

	/**
	 * Fragment recreation calls the no-arg constructor, so these values live only in fields and
	 * onCreateView reloads them when state is restored.
	 */
	public static ShopPromotionFragment createInstance(String title, BaseUi baseUi, ShopBean shopbean) {
		ShopPromotionFragment sf = new ShopPromotionFragment();
		sf.mTitle = title;
		sf.baseUi = baseUi;
		sf.shopBean=shopbean;
		return sf;
	}

	/**
	 * A promotion's share link: the store and promotion ids put into the link template.
	 */
	public static String shareLink(String storeId, String promotionId) {
		// Example: shareLink("s1", "p9") yields the template with "s1" in the stores segment and
		// "p9" in the promotions segment.
		return "https://m.promo.example/stores/stores_id/promotions/promotions_id".replace("promotions_id", promotionId).replace("stores_id", storeId);
	}

	private void initTabLayout() {
		mTabLayout = (SegmentTabLayout) ViewFindUtils.find(headView, R.id.shop_detail_seg);
		mTabLayout.setTabData(Contents.promotion);
		// The listener reads the promoListAdapter field when a tab is tapped, so it reaches the
		// adapter that the latest refresh created.
		mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				// Tab 0 clears the adapter's guoqi flag to show all promotions; any other tab sets
				// it to show only the expired list.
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

	/**
	 * Must run before the other init steps: it creates the lists the adapters share and finds
	 * every header view they use.
	 */
	private void initHead() {
		commlist = new ArrayList<>();
		commIdList = new ArrayList<>();
		shopBannerPicList = new ArrayList<>();
		xlistview = (ListView) wholeView.findViewById(R.id.add_promo_list);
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

		// As a ListView header, the form scrolls together with the promotion rows under it.
		xlistview.addHeaderView(headView);
	}

	/**
	 * The adapters hold the same list objects as the fields, so later clear and addAll calls on
	 * commlist or shopBannerPicList appear after notifyDataSetChanged.
	 */
	private void initRecyclerViewData() {
		yixuanadapter = new AddPromoionCommoAdapter(baseUi, commlist, commIdList, shopBean);
		shopbanneradapter = new ShopBannersAdapter(this, shopBannerPicList);
		mLinearLayoutManager = new LinearLayoutManager(getContext());
		mLinearLayoutManagerShop = new LinearLayoutManager(getContext());
		mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mLinearLayoutManagerShop.setOrientation(LinearLayoutManager.HORIZONTAL);
		commRecyclerView.setLayoutManager(mLinearLayoutManager);
		shopBannerRecyclerView.setLayoutManager(mLinearLayoutManagerShop);
		commRecyclerView.setItemAnimator(new DefaultItemAnimator());
		shopBannerRecyclerView.setItemAnimator(new DefaultItemAnimator());
		commRecyclerView.setAdapter(yixuanadapter);
		shopBannerRecyclerView.setAdapter(shopbanneradapter);
	}

	private void initData() {
		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Quick repeated taps are dropped, so one tap cannot trigger two creates or two
				// delete rounds.
				if (FastClickUtils.isFastClick(v)) {
					return;
				}
				switch (v.getId()) {
					case R.id.save_promo_share_tv:
						checkEditText();
						break;
					// startend is set before show() so the pick callback writes to the right
					// field.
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
					case R.id.delete_choose:
						delProNetRequest();
						break;
				}
			}
		};

		confirmCreateTv.setOnClickListener(mOnClickListener);

		editPromoTV.setOnClickListener(mOnClickListener);
		deleteChooseTV.setOnClickListener(mOnClickListener);
		startTimeTV.setOnClickListener(mOnClickListener);
		endTimeTV.setOnClickListener(mOnClickListener);
	}

	//删除活动
	private void delProNetRequest() {
		// The counter sits in a one-element array because the anonymous callbacks can only capture
		// effectively final locals but must update it.
		final int[] count = {0};

		for (Promotion promotion : delproList) {

			OkHttpUtils
					.delete()
					.url("https://api.promo.example/api/v1/promotions/" + promotion.get_id())
					.addHeader("Authorization", "Bearer " + SPUtils.get(getContext(), "token", ""))
					.addHeader("If-Match", promotion.get_etag())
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
							// The final step runs once the success count reaches the number
							// selected; with three marked, only the third success removes them
							// from shopBean, clears the selection, leaves edit mode and refetches.
							if (count[0] == delproList.size()) {
								shopBean.getPromotions().removeAll(delproList);
								delproList.clear();
								count[0] = 0;
								editPromotions();
								promoListAdapter.notifyDataSetChanged();
								NetPromoListRequest();
							}
							// This toast appears once for each successful delete, not once per
							// round.
							AppUtil.toast("删除活动成功", getContext());
						}
					});
		}
	}

	/**
	 * Flips edit mode: entering it shows the delete button and relabels the toggle, leaving it
	 * hides the button again.
	 */
	private void editPromotions() {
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
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy, so the subscriber methods below receive events for
		// the whole life of the fragment, not just of its view.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e("onDestroyView", "onDestroyView");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// A recreated fragment is built with the no-arg constructor, so fields set in
		// createInstance are gone. shopBean is reloaded from ShopBeanSingle instead, and baseUi is
		// the new host screen.
		if (savedInstanceState != null) {
			baseUi = (BaseUi) getActivity();
			shopBean = ShopBeanSingle.getShopBean(getActivity());
			ShopBeanSingle.setShopBean(shopBean);
			Log.e("onCreateView", "shopbean");
			Log.e("onCreateView", shopBean.toString());
		}

		// The view is inflated with no parent; its header is built separately by initHead and
		// attached to the ListView.
		wholeView = inflater.inflate(R.layout.activity_add_promo, null);
		// Order matters: initHead creates headView and the lists that the later init steps and
		// adapters use. NetPromoListRequest creates promoListAdapter, which the tab and edit handlers
		// need.
		initHead();
		initTabLayout();
		initRecyclerViewData();
		initData();
		initTimePick();
		NetPromoListRequest();
		return wholeView;
	}

	/**
	 * The picker shows year, month and day, opens at today's date, does not wrap around, and can
	 * be dismissed.
	 */
	private void initTimePick() {
		//时间选择器
		pvTime = new TimePickerView(getContext(), TimePickerView.Type.YEAR_MONTH_DAY);
		pvTime.setTime(new Date());
		pvTime.setCyclic(false);
		pvTime.setCancelable(true);
		//时间选择后回调
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				// Any value other than "start" fills the end field.
				if (startend.equals("start")) {
					startTimeTV.setText(NotNullUtil.getyyyyMMddTime(date));
				} else {
					endTimeTV.setText(NotNullUtil.getyyyyMMddTime(date));
				}
			}
		});

	}

	/**
	 * First check on the form; CreatePromoRequest repeats these checks and also enforces the
	 * commodity count.
	 */
	private void checkEditText() {
		if (promoDescriptionET.getEditableText().toString().length() < 1) {
			AppUtil.toast("请输入活动内容", getContext());
		} else if (startTimeTV.getText().length() < 1) {
			AppUtil.toast("请输入开始时间", getContext());
		} else if (endTimeTV.getText().length() < 1) {
			AppUtil.toast("请输入结束时间", getContext());
		} else {
			CreatePromoRequest();
		}
	}

	private Promotion setModelFromUI() {
		Promotion promotion = new Promotion();
		promotion.setText(promoDescriptionET.getText().toString());
		// Each picked day string gets a midnight UTC time appended, so both ends of the duration
		// start at the beginning of their day.
		Duration duration = new Duration(startTimeTV.getText().toString() + "T00:00:00Z", endTimeTV.getText().toString() + "T00:00:00Z");
		promotion.setDuration(duration);
		promotion.setStore_id(shopBean.get_id());
		promotion.setCommoditiestr(commIdList);
		return promotion;
	}

	private void CreatePromoRequest() {

		// At least two commodities are required; with one chosen, the toast reports a count of 1
		// and nothing is sent.
		if (commIdList.size() < 2) {
			AppUtil.toast("发布活动最少选择2个商品,您已经选择" + commIdList.size() + "个商品", getContext());
		} else if (promoDescriptionET.getText().toString().length() < 1) {
			AppUtil.toast("请输入活动内容描述", getContext());
		} else if (startTimeTV.getText().toString().length() < 1) {
			AppUtil.toast("请选择活动开始时间", getContext());
		} else if (endTimeTV.getText().toString().length() < 1) {
			AppUtil.toast("请选择活动结束时间", getContext());
		} else {
			final Promotion promo = setModelFromUI();
			// The id list is serialized under the field name commoditiestr, and the key is renamed
			// in the JSON text to commodities before posting.
			String promoJson = JsonUtil.toJson(promo).replace("commoditiestr", "commodities");
			OkHttpUtils.postString()
					.url("https://api.promo.example/api/v1/promotions")
					.addHeader("Authorization", "Bearer " + UserSingle.getTokenNoUi(baseUi))
					.addHeader("Content-type", "application/json")
					.mediaType(MediaType.parse("application/json; charset=utf-8"))
					.content(promoJson)
					.buildRequest()
					.build()
					.execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e) {
							AppUtil.toast("网络请求失败,快到有网的地方试试吧", getContext());
						}

						@Override
						public void onResponse(String response) {
							// The server's reply supplies only the id, etag and creation time; all
							// other fields of the listed promotion come from the local model.
							Promotion promotion = JsonUtil.fromJson(response, Promotion.class);
							if (promotion != null) {
								promo.set_etag(promotion.get_etag());
								promo.set_id(promotion.get_id());
								promo.setCreated_at(promotion.getCreated_at());
								// Commodities are copied into a new list because commlist is
								// cleared at the end of this callback, and the listed promotion
								// must keep them.
								final List<CommodtyBean> commodities = new ArrayList<>();
								commodities.addAll(commlist);
								promo.setCommodities(commodities);

								String link = shareLink(shopBean.get_id(), promotion.get_id());

								promo.setShare_link(link);
								allProList.add(promo);

								promoListAdapter.notifyDataSetChanged();
								yixuanadapter.notifyDataSetChanged();

								promoDescriptionET.setText("");
								startTimeTV.setText("");
								endTimeTV.setText("");
								AppUtil.toast("创建店铺活动成功", getContext());

								// refreshShop goes to other subscribers; this fragment refetches
								// only on refreshPromotion, so creating a promotion does not
								// refetch here.
								HashMap<String, String> event = new HashMap<>();
								event.put("refreshMe", "refreshShop");
								EventBus.getDefault().post(event);
								// The share preview uses the first picture of the first chosen
								// commodity, requested at 300x300.
								ShareUtil.doShare(baseUi
										, promo.getShare_link()
										, promo.getCommodities().get(0).getPictures().get(0) + "?size=300x300"
										, promo.getText()
										, promo.getText());

								commlist.clear();
								commIdList.clear();
							}
						}
					});
		}
	}

	/**
	 * Public so other code can trigger a refetch; onCreateView and the refreshPromotion event also
	 * call it.
	 */
	public void NetPromoListRequest() {   //刷新某个特定商户的活动

		//先要判断有没有图片
		if (shopBean.getBanners() != null && shopBean.getBanners().size() > 0) {
			// The placeholder section is hidden once the store has at least one banner.
			yinchang.setVisibility(View.GONE);
		}
		if (shopBean != null) {
			// Banners replace the shown list on every call, so a refresh does not repeat them.
			shopBannerPicList.clear();
			shopBannerPicList.addAll(shopBean.getBanners());
			bannerRollViewPager.initImageUrlsSize(shopBannerPicList);
			bannerRollViewPager.startRoll("?size=700x300");
			if (shopBannerPicList.size() > 0) {
				add_shop_pic_tv2.setVisibility(View.GONE);
			}

			// Lists and adapter are rebuilt on every refresh, which drops any selection for
			// deletion made before; the tab and the edit button return to the all view out of edit
			// mode, as the new adapter shows.
			delproList = new ArrayList<>();
			allProList = new ArrayList<>();
			guoqiProList = new ArrayList<>();
			promoListAdapter = new PromoListAdapter(baseUi, guoqiProList, delproList, shopBean, allProList);
			promoListAdapter.setGuoqi(false);
			xlistview.setAdapter(promoListAdapter);
			mTabLayout.setCurrentTab(0);
			editPromoTV.setText("编辑");
			deleteChooseTV.setVisibility(View.INVISIBLE);

			// Fetches the store with expired promotions embedded. The response is cached under its
			// URL for 20 seconds (20 * 1000 ms).
			OkHttpUtils
					.get()
					.url("https://api.promo.example/api/v1/stores/" + shopBean.get_id())
					.addHeader("Content-type", "application/json")
					.addParams("show_expired", "true")
					.addParams("embedding_promotions", "true")
					.buildRequest()
					.saveCache(true)           //打开缓存
					.cacheMode(3)
					.cacheKeyAsUrl()    //使用url作为缓存key
					.expire(20 * 1000)
					.build()
					.execute(new StringCallback() {

						@Override
						public void onError(Call call, Exception e) {
							AppUtil.toast("网络请求失败,快到有网的地方试试吧", getContext());
						}

						@Override
						public void onResponse(String response) {
							// The lists are cleared first because the adapter holds these same
							// objects; appending would repeat promotions on each response.
							allProList.clear();
							guoqiProList.clear();
							ShopBean store = JsonUtil.fromJson(response, ShopBean.class);
							if (store != null) {
								allProList.addAll(store.getPromotions());
								for (Promotion promotion : allProList) {
									// A promotion counts as expired when TimeUtil's remaining-time
									// string for its end time contains a minus sign.
									if (TimeUtil.Expired2TimeCount(promotion.getDuration().getTo()).contains("-")) {   //如果已经超过了时间的话,
										guoqiProList.add(promotion);
									}
								}
								promoListAdapter.notifyDataSetChanged();
								// The header section is hidden when the store has no promotions.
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
	public void onEventMainThread(ShopBean uploaded) {
		final List<String> picstrList = uploaded.getBanners();
		if (picstrList.size() < 1 || !picstrList.get(0).contains("jpg")) {
		} else {
			if (shopBean.getBanners() != null) {
				shopBean.getBanners().addAll(picstrList);
			}
            // The body holds a ShopBean with only banners set, so the PATCH sends the banner list
            // rather than the whole store.
            ShopBean bannersOnly = new ShopBean();
            bannersOnly.setBanners(shopBean.getBanners());

            String content = JsonUtil.toJson(bannersOnly);
			OkHttpUtils
					.patch()
					.url("https://api.promo.example/api/v1/stores/" + shopBean.get_id())
					.addHeader("Authorization", "Bearer " + UserSingle.getTokenNoUi(baseUi))
					.addHeader("Content-Type", "application/json")
					.addHeader("If-Match", shopBean.get_etag())
					.requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content))
					.buildRequest()
					.build()
					.execute(new StringCallback() {

						@Override
						public void onError(Call call, Exception e) {
							AppUtil.toast("编辑商店图片失败,再试一次吧", getContext());

						}

						@Override
						public void onResponse(String response) {
							ImageResp imageResp = JsonUtil.fromJson(response, ImageResp.class);
							if (imageResp != null && imageResp.get_etag() != null) {
								yinchang.setVisibility(View.GONE);
								add_shop_pic_tv2.setVisibility(View.GONE);
								add_shop_pic_tv.setVisibility(View.GONE);
								// The new etag is stored so the next conditional PATCH or DELETE
								// matches the server's current version.
								shopBean.set_etag(imageResp.get_etag());
								AppUtil.toast("编辑商店图片成功", getContext());
								// The shown banner list grows only after the server accepts the
								// change, while shopBean's list was extended before the request.
								shopBannerPicList.addAll(picstrList);
								bannerRollViewPager.startRoll("?size=700x300");
								shopbanneradapter.notifyDataSetChanged();
								HashMap<String, String> event = new HashMap<>();
								event.put("refreshMe", "refreshShop");
								EventBus.getDefault().post(event);
							}
						}
					});
		}
	}

	@Subscribe
	public void onEventMainThread(HashMap<String, String> event) {
		String refresh = event.get("refreshMe");

		if ("refreshPromotion".equals(refresh)) {
			NetPromoListRequest();
		}
	}

	@Subscribe
	public void onEventMainThread(final Promotion promotion) {  //当编辑promotion时

		// A promotion without an id is the picker's choice: it fills the form, unless a
		// promotion screen (modpro "1") picked it for itself.
		if (promotion.get_id() == null) {
			if (!"1".equals(ShopBeanSingle.getShopBean().modpro)) {
				commlist.clear();
				commIdList.clear();
				commlist.addAll(promotion.getCommodities());
				for (CommodtyBean co : commlist) {
					commIdList.add(co.get_id());
				}
				yixuanadapter.notifyDataSetChanged();
			}
			return;
		}
		// An edited promotion replaces its old entry by id in the full list and, below, in the
		// expired list, so both tabs show the new data.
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


	@Subscribe
	public void onEventMainThread(String bannerUrl) {

		if (shopBean.getBanners() != null) {
			shopBean.getBanners().add(bannerUrl);
		}
        ShopBean bannersOnly = new ShopBean();
        bannersOnly.setBanners(shopBean.getBanners());

        String content = JsonUtil.toJson(bannersOnly);
		OkHttpUtils
				.patch()
				.url("https://api.promo.example/api/v1/stores/" + shopBean.get_id())
				.addHeader("Authorization", "Bearer " + UserSingle.getTokenNoUi(baseUi))
				.addHeader("Content-Type", "application/json")
				.addHeader("If-Match", shopBean.get_etag())
				.requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content))
				.buildRequest()
				.build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						AppUtil.toast("编辑商店图片失败,再试一次吧", getContext());

					}

					@Override
					public void onResponse(String response) {
						ImageResp imageResp = JsonUtil.fromJson(response, ImageResp.class);
						if (imageResp != null && imageResp.get_etag() != null) {
							shopBean.set_etag(imageResp.get_etag());
							AppUtil.toast("编辑商店图片成功", getContext());
							HashMap<String, String> event = new HashMap<>();
							event.put("refreshMe", "refreshShop");
							EventBus.getDefault().post(event);
						}
					}
				});
	}
}
