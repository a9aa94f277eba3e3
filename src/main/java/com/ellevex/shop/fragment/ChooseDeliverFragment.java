/*
 * Lists couriers fetched from the server and marks the one tapped. It then opens a dialog whose
 * rows collect delivery details and posts them with the shop name, the courier kind and the chosen
 * courier. onCreateView first runs initData, which builds the single click listener shared by the
 * list rows and the dialog. It then runs initListView, which builds the dialog and the list and
 * starts the first load. The click handler and the network callbacks share delOneItemList,
 * choosed_po, kuaidi and currentpages; a refresh replaces the list and a load-more appends to it.
 */
package com.ellevex.shop.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

public class ChooseDeliverFragment extends BaseFragment {

	private String mTitle;
	private BaseUi baseUi;
	private View wholeView;
	private ShopBean shopBean;
	private View.OnClickListener mOnClickListener;

	private ListView choose_deliver_listview;

	private List<ChooseDelBean.DelOneItem> delOneItemList;
	private CommonBaseAdapter<ChooseDelBean.DelOneItem> chooseDelListAdapter;
	/**
	 * The next page for load-more. A refresh sends no page parameter and resets this to 2, so the
	 * first load-more after a refresh asks for page 2.
	 */
	private int currentpages = 2;// 当前页数

	/**
	 * The position in delOneItemList of the selected courier. Its row shows tv_choosed, and
	 * confirm reads that courier's name and picture.
	 */
	private int choosed_po;

	/**
	 * The shopBean given here is replaced with ShopBeanSingle's in onCreateView.
	 */
	public static ChooseDeliverFragment createInstance(String title, BaseUi baseUi, ShopBean shopBean, List<CommodtyBean> lchooseCommList, List<CommodtyBean> chooseCommList) {
		ChooseDeliverFragment sf = new ChooseDeliverFragment();
		sf.mTitle = title;
		sf.baseUi = baseUi;
		sf.shopBean = shopBean;
		return sf;
	}

	private ArrayList<String> procateList;
	private CommonBaseAdapter<String> proListAdapter;
	private View courierDialogView;
	private ListView procate_listview;
	private Dialog courierDialog;
	/**
	 * The courier kind, "dianpu" or "geren", set by the two toggle labels. It stays null until one
	 * is tapped and is sent as it is.
	 */
	private String kuaidi;

	/**
	 * Builds the courier dialog, shown when a courier is chosen. mOnClickListener must already
	 * exist (initData runs first), since it is attached here.
	 */
	private void initProCate() {
		procateList = new ArrayList<String>();

		// The dialog gets one row per entry, in array order; the confirm handler reads the first
		// six rows by position.
		procateList.addAll(Arrays.asList(Contents.mKuaidi));

		courierDialog = new Dialog(baseUi, R.style.ActionSheetDialogStyle);
		courierDialogView = LayoutInflater.from(baseUi).inflate(R.layout.pro_cate_dialog, null);
		courierDialogView.findViewById(R.id.kuaidi).setVisibility(View.VISIBLE);
		((Button) courierDialogView.findViewById(R.id.bt_confirm)).setText("确认呼叫快递");

		courierDialogView.findViewById(R.id.bt_confirm).setOnClickListener(mOnClickListener);

		courierDialogView.findViewById(R.id.gerenkuaidi).setOnClickListener(mOnClickListener);

		courierDialogView.findViewById(R.id.dianpukuaidi).setOnClickListener(mOnClickListener);

		procate_listview = (ListView) courierDialogView.findViewById(R.id.procate_listview);
		proListAdapter = new CommonBaseAdapter<String>(baseUi, procateList, R.layout.pro_cate_item) {

			@Override
			public void convert(ViewHolder holder, final int position) {
				holder.getViewById(R.id.tv_name).setEnabled(true);
				// The label appears only as a hint, so a row left empty shows its label but
				// submits an empty string.
				holder.getEditText(R.id.tv_name).setHint(procateList.get(position));

				holder.setOnclickListener(R.id.procate_rl, mOnClickListener).setTag(R.id.procate_rl, position);
			}

		};
		procate_listview.setAdapter(proListAdapter);

		courierDialog.setContentView(courierDialogView);
		Window dialogWindow = courierDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		// 获得窗口属性
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// With CENTER gravity, y is an offset from the centred position, not from the top of the
		// screen.
		lp.y = 20;// 设置y坐标
		dialogWindow.setAttributes(lp);
	}

	private void initListView() {

		// The dialog is built first, so courierDialog and proListAdapter exist before any row
		// click or confirm uses them.
		initProCate();

		delOneItemList = new ArrayList<ChooseDelBean.DelOneItem>();
		// The first courier counts as selected until a row is tapped.
		choosed_po = 0;
		choose_deliver_listview = (ListView) wholeView.findViewById(R.id.quick_edit_listview);
		choose_deliver_listview.setVisibility(View.VISIBLE);
		chooseDelListAdapter = new CommonBaseAdapter<ChooseDelBean.DelOneItem>(baseUi, delOneItemList, R.layout.item_cdeliver) {

			@Override
			public void convert(ViewHolder holder, final int position) {

				holder.setText(R.id.tv_commo_name, delOneItemList.get(position).getDelivery_name());
				// Only the row at choosed_po shows the marker; every other row hides it.
				if (position == choosed_po) {
					holder.setVisibility(R.id.tv_choosed, View.VISIBLE);
				}

				else {
					holder.setVisibility(R.id.tv_choosed, View.INVISIBLE);
				}
				// The picture URL gets a "?size=200x200" suffix before it is loaded.
				holder.setImageResource8(delOneItemList.get(position).getDelivery_pic() + "?size=200x200", R.id.deliver_pic_iv, R.drawable.face);

				// The tag holds the adapter position, which the click handler copies into
				// choosed_po. The header view added below does not shift it.
				holder.setOnclickListener(R.id.deliver_l, mOnClickListener).setTag(R.id.deliver_l, position);

			}

		};

		choose_deliver_listview.setAdapter(chooseDelListAdapter);

		// 添加listview的头部headview
		View view = LayoutInflater.from(baseUi).inflate(R.layout.choose_deliver_header, null);
		choose_deliver_listview.addHeaderView(view);

		PullToRefreshLayout pull_to_refresh = (PullToRefreshLayout) wholeView.findViewById(R.id.refresh_view);
		pull_to_refresh.setOnRefreshListener(new ProCommoListener());
		// The first load passes no layout, so no refresh indicator needs finishing.
		onRefreshMe(null);
	}

	/**
	 * Sends a pull-down to a full reload and a pull-up to the next page.
	 */
	public class ProCommoListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			onRefreshMe(pullToRefreshLayout);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			onLoadMoreMe(pullToRefreshLayout);
		}
	}

	private void initData() {

		mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FastClickUtils.isFastClick(v);
				switch (v.getId()) {
				case R.id.deliver_l:
					// The tag was set in convert. Notifying the adapter moves the marker to this
					// row before the dialog opens.
					choosed_po = (Integer) v.getTag();
					chooseDelListAdapter.notifyDataSetChanged();
					// The courier dialog calls the courier just chosen.
					courierDialog.show();
					break;

				case R.id.dianpukuaidi:
					// Choosing one kind turns its label blue and the other label grey.
					kuaidi = "dianpu";
					((TextView) v).setTextColor(getResources().getColor(R.color.blue));
					((TextView) courierDialogView.findViewById(R.id.gerenkuaidi)).setTextColor(getResources().getColor(R.color.gray3));
					break;

				case R.id.gerenkuaidi:
					kuaidi = "geren";
					((TextView) v).setTextColor(getResources().getColor(R.color.blue));
					((TextView) courierDialogView.findViewById(R.id.dianpukuaidi)).setTextColor(getResources().getColor(R.color.gray3));
					break;

				case R.id.bt_confirm:

					// Rows 0 to 5 of the dialog list, in Contents.mKuaidi order, are read as
					// address, phone, vender_id, size_name, color_name and delivery_count.
					View view0 = proListAdapter.getOneVuew(0);
					View view1 = proListAdapter.getOneVuew(1);
					View view2 = proListAdapter.getOneVuew(2);
					View view3 = proListAdapter.getOneVuew(3);
					View view4 = proListAdapter.getOneVuew(4);
					View view5 = proListAdapter.getOneVuew(5);

					String receiver_address = ((EditText) view0.findViewById(R.id.tv_name)).getText().toString();
					String receiver_phone = ((EditText) view1.findViewById(R.id.tv_name)).getText().toString();
					String vender_id = ((EditText) view2.findViewById(R.id.tv_name)).getText().toString();
					String size_name = ((EditText) view3.findViewById(R.id.tv_name)).getText().toString();
					String color_name = ((EditText) view4.findViewById(R.id.tv_name)).getText().toString();

					String delivery_count = ((EditText) view5.findViewById(R.id.tv_name)).getText().toString();
					// What was typed, the courier kind and the chosen courier go to the delivered list.
					HashMap<String, String> params = new HashMap<String, String>();
					// Each row goes under the key the delivered list reads for its label (Contents.mKuaidi).
					params.put("receiver_address", receiver_address);
					params.put("receiver_phone", receiver_phone);
					params.put("vender_id", vender_id);
					params.put("size_name", size_name);
					params.put("color_name", color_name);
					params.put("delivery_count", delivery_count);
					params.put("store_name", shopBean.getName());
					params.put("kuaidi", kuaidi);
					// The courier comes from choosed_po, which is 0 unless a row was tapped.
					params.put("delivery_name", delOneItemList.get(choosed_po).getDelivery_name());
					params.put("delivery_pic", delOneItemList.get(choosed_po).getDelivery_pic());
					// The map is sent as a JSON body. The dialog closes only when a response
					// arrives and stays open on error.
					OkHttpUtils.postString().url("http://192.168.31.203:5000/my_deliveried").addHeader("Accept", "application/json").addHeader("Content-type", "application/json")

							.mediaType(MediaType.parse("application/json; charset=utf-8")).content(JsonUtil.toJson(params)).buildRequest().build().execute(new StringCallback() {

								@Override
								public void onError(Call call, Exception e) {

								}

								@Override
								public void onResponse(String response) {
									courierDialog.dismiss();
								}

							});

					break;

				default:
					break;
				}
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		wholeView = inflater.inflate(R.layout.deliverlist_frag, null);
		shopBean = ShopBeanSingle.getShopBean();

		initData();
		initListView();

		return wholeView;
	}

	/**
	 * Load-more handler. It asks for the next page of onRefreshMe's URL and appends the result
	 * after the existing rows.
	 */
	private void onLoadMoreMe(final PullToRefreshLayout pullToRefreshLayout) {
		OkHttpUtils.get().url("http://192.168.31.203:5000/deliveries").addParams("page", String.valueOf(currentpages)).buildRequest().build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				if (pullToRefreshLayout != null) {
					// The indicator is finished with 1 on failure and 0 on success.
					pullToRefreshLayout.loadmoreFinish(1);
				}
				AppUtil.toast("网络请求失败,快到有网的地方试试吧", baseUi.getContext());

			}

			@Override
			public void onResponse(String response) {
				if (pullToRefreshLayout != null) {
					pullToRefreshLayout.loadmoreFinish(0);
				}
				
				ChooseDelBean chooseDelBean = JsonUtil.fromJson(response, ChooseDelBean.class);
				// New items go after the existing rows, so choosed_po still points at the same
				// courier.
				delOneItemList.addAll(chooseDelBean.get_items());
				chooseDelListAdapter.notifyDataSetChanged();
				// currentpages advances only for a page with items: after pages 2 and 3 return
				// items, it is 4. An empty page leaves it unchanged, so the same page is requested
				// again next time.
				if (!chooseDelBean.get_items().isEmpty()) currentpages++;

			}

		});
	}

	private void onRefreshMe(final PullToRefreshLayout pullToRefreshLayout) {
		OkHttpUtils.get().url("http://192.168.31.203:5000/deliveries").buildRequest().build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				if (pullToRefreshLayout != null) {
					// The indicator is finished with 1 on failure and 0 on success; both calls are
					// skipped on the first load, where the layout is null.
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
				// Clearing and then adding changes the list in place, so the adapter built on this
				// same list object sees the new rows. choosed_po is kept, so it now points at
				// whichever courier is at that position.
				delOneItemList.clear();
				delOneItemList.addAll(chooseDelBean.get_items());
				chooseDelListAdapter.notifyDataSetChanged();
				// Pages restart after a refresh, so load-more continues from page 2.
				currentpages = 2;

			}

		});

	}
}
