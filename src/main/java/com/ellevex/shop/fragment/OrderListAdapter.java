/*
 * Renders a seller's orders as an expandable list: each group is one order showing recipient,
 * note, creation time and controls that depend on its status, and each child is one ordered
 * commodity with prices, first colour and size, quantity and a thumbnail. All group controls share
 * one click listener, which reads the GroupHolder stored as each view's tag to find the order's
 * position. That listener then opens scanning, dials the recipient, or confirms through a dialog
 * and calls patchOrder. patchOrder picks the next status, sends a PATCH guarded by the order's
 * etag, and on success removes the order from itemList, posts a status map on EventBus and
 * refreshes the list. The accept flow needs the dialog's price fields stored in the adapter before
 * patchOrder reads them.
 */
package com.ellevex.shop.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.demos._3rdparty.kuaidi100.ZXing.CaptureActivity;
import com.app.demos.base.BaseUi;
import com.app.demos.receive.FastClickUtils;
import com.app.demos.single.UserSingle;
import com.app.demos.ui.AppImageLoad;
import com.app.demos.util.AppUtil;
import com.app.demos.util.JsonUtil;
import com.app.demos.util.TimeUtil;
import com.ellevex.R;
import com.ellevex.shop.model.OrderItem;
import com.ellevex.shop.web.WebActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>描述：订单列表适配器</p>
 */
class OrderListAdapter extends BaseExpandableListAdapter {

	/**
	 * Held by reference from the constructor, so the caller's list is the one that patchOrder
	 * shrinks after a successful update.
	 */
	public List<OrderItem> itemList;
	private BaseUi baseUi;

	/**
	 * Set each time the accept-order dialog is built, and read by patchOrder when a created order
	 * is confirmed; before any such dialog it is null.
	 */
	private EditText comm_total_price;

	private EditText postage_price;

	private AppImageLoad appImageLoad;

	/**
	 * One map is reused for every successful update and posted to EventBus, so its two keys are
	 * overwritten each time rather than a new map being sent.
	 */
	private HashMap<String, String> hashMap = new HashMap<>();

	/**
	 * baseUi serves as the Context for inflating layouts, dialogs, toasts, calls and page
	 * navigation.
	 */
	public OrderListAdapter(BaseUi baseUi, List<OrderItem> lists) {
		this.baseUi = baseUi;
		appImageLoad = new AppImageLoad();
		this.itemList = lists;
	}

	@Override
	public int getGroupCount() {
		return itemList.size();
	}

	/**
	 * Requires each order's commodity list to be non-null, because size() is called on it
	 * directly.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return itemList.get(groupPosition).getCommodity_list().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return itemList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return itemList.get(groupPosition).getCommodity_list().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions, and they shift when patchOrder removes an order, so they are not
	 * reported as stable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Reuses recycled rows through the holder kept in the view tag. Address, note and time are
	 * written only when the order has at least one commodity.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(baseUi).inflate(R.layout.order_group, null);
			holder = new GroupHolder();
			holder.address_shouhuo_name = (TextView) convertView.findViewById(R.id.address_shouhuo_name);
			holder.address_phone = (TextView) convertView.findViewById(R.id.address_phone);
			holder.address_tv = (TextView) convertView.findViewById(R.id.address_tv);
			holder.go_chat_ly = (LinearLayout) convertView.findViewById(R.id.go_chat_ly);
			holder.mKuaidiDanhao = (TextView) convertView.findViewById(R.id.kuaidi_danhao_left_down);
			holder.total_youfei_comm = (TextView) convertView.findViewById(R.id.total_youfei_comm);
			holder.baoyou_price = (TextView) convertView.findViewById(R.id.baoyou_price);
			holder.make_sure_delivered = (Button) convertView.findViewById(R.id.make_sure_delivered);
			holder.bt_qrcode = (Button) convertView.findViewById(R.id.bt_qrcode);
			holder.track_number = (EditText) convertView.findViewById(R.id.track_number);
			holder.shop_name = (TextView) convertView.findViewById(R.id.shop_name);
			holder.create_time_tv = (TextView) convertView.findViewById(R.id.create_time_tv);
			holder.refuse = (TextView) convertView.findViewById(R.id.refuse);
			holder.makeSureReceiveOrder = (TextView) convertView.findViewById(R.id.make_sure_receive_order);
			holder.fa_huo = (LinearLayout) convertView.findViewById(R.id.fa_huo_rl);

			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		//填充控件数据
		if (itemList.get(groupPosition).getCommodity_list() != null && itemList.get(groupPosition).getCommodity_list().size() > 0) {
			holder.address_shouhuo_name.setText(itemList.get(groupPosition).getAddress().getRecipient());
			holder.address_phone.setText(itemList.get(groupPosition).getAddress().getTelephone());
			holder.address_tv.setText(itemList.get(groupPosition).getAddress().getAddress());
			holder.shop_name.setText(String.valueOf("备注:" + itemList.get(groupPosition).getComment()));
			// Parses the server's UTC time, which has literal 'T' and 'Z', and formats it in local
			// time with a space between date and time.
			String time = TimeUtil.UTC2Local(itemList.get(groupPosition).getCreated_at(), "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd' 'HH:mm:ss");
			holder.create_time_tv.setText(time);
		}
		// Rewritten on every bind because a recycled row may have shown a different order; the
		// shared listener reads this to find its order.
		holder.position = groupPosition;

		// Each clickable view carries the holder, so onClick can recover the row from v.getTag()
		// alone.
		holder.bt_qrcode.setTag(holder);
		holder.make_sure_delivered.setTag(holder);
		holder.track_number.setTag(holder);
		holder.refuse.setTag(holder);
		holder.makeSureReceiveOrder.setTag(holder);
		holder.go_chat_ly.setTag(holder);


		//控件监听事件绑定
		holder.bt_qrcode.setOnClickListener(mOnClickListener);
		holder.make_sure_delivered.setOnClickListener(mOnClickListener);
		holder.refuse.setOnClickListener(mOnClickListener);
		holder.makeSureReceiveOrder.setOnClickListener(mOnClickListener);
		holder.go_chat_ly.setOnClickListener(mOnClickListener);

		// Requires a non-null status. created shows reject and accept; confirmed shows the
		// tracking input and ship button; delivered and completed show tracking id, postage and
		// total; rejected hides every control. Any other status keeps whatever visibility the
		// recycled row had.
		String status = itemList.get(groupPosition).getStatus();

		if (status.equals("created")) {
			holder.mKuaidiDanhao.setVisibility(View.GONE);
			holder.total_youfei_comm.setVisibility(View.GONE);
			holder.baoyou_price.setVisibility(View.GONE);
			holder.make_sure_delivered.setVisibility(View.GONE);
			holder.track_number.setVisibility(View.GONE);
			holder.refuse.setVisibility(View.VISIBLE);
			holder.makeSureReceiveOrder.setVisibility(View.VISIBLE);
			holder.fa_huo.setVisibility(View.VISIBLE);
		} else if (status.equals("rejected")) {
			holder.mKuaidiDanhao.setVisibility(View.GONE);
			holder.total_youfei_comm.setVisibility(View.GONE);
			holder.baoyou_price.setVisibility(View.GONE);
			holder.make_sure_delivered.setVisibility(View.GONE);
			holder.track_number.setVisibility(View.GONE);
			holder.refuse.setVisibility(View.GONE);
			holder.makeSureReceiveOrder.setVisibility(View.GONE);
			holder.fa_huo.setVisibility(View.GONE);
		} else if (status.equals("confirmed")) {
			holder.mKuaidiDanhao.setVisibility(View.GONE);
			holder.total_youfei_comm.setVisibility(View.GONE);
			holder.baoyou_price.setVisibility(View.GONE);
			holder.make_sure_delivered.setVisibility(View.VISIBLE);
			holder.track_number.setVisibility(View.VISIBLE);
			holder.refuse.setVisibility(View.GONE);
			holder.makeSureReceiveOrder.setVisibility(View.GONE);
			holder.fa_huo.setVisibility(View.VISIBLE);
		} else if (status.equals("delivered")) {
			holder.mKuaidiDanhao.setVisibility(View.VISIBLE);
			holder.total_youfei_comm.setVisibility(View.VISIBLE);
			holder.baoyou_price.setVisibility(View.VISIBLE);
			holder.mKuaidiDanhao.setText("运单号: " + itemList.get(groupPosition).getTracking_id());
			// Integer division drops the fen below one yuan, e.g. 1250 fen shows as 12.
			holder.baoyou_price.setText("邮费:￥" + itemList.get(groupPosition).getPostage_fen() / 100 + "");
			holder.total_youfei_comm.setText("合计:￥" + itemList.get(groupPosition).getTotal_fen() / 100 + "");
			holder.make_sure_delivered.setVisibility(View.GONE);
			holder.track_number.setVisibility(View.GONE);
			holder.refuse.setVisibility(View.GONE);
			holder.makeSureReceiveOrder.setVisibility(View.GONE);
			holder.fa_huo.setVisibility(View.VISIBLE);
		} else if (status.equals("completed") || status.equals("rejected")) {
			holder.mKuaidiDanhao.setVisibility(View.VISIBLE);
			holder.total_youfei_comm.setVisibility(View.VISIBLE);
			holder.baoyou_price.setVisibility(View.VISIBLE);
			holder.mKuaidiDanhao.setText("运单号: " + itemList.get(groupPosition).getTracking_id());
			holder.baoyou_price.setText("邮费:￥" + itemList.get(groupPosition).getPostage_fen() / 100 + "");
			holder.total_youfei_comm.setText("合计:￥" + itemList.get(groupPosition).getTotal_fen() / 100 + "");
			holder.make_sure_delivered.setVisibility(View.GONE);
			holder.track_number.setVisibility(View.GONE);
			holder.refuse.setVisibility(View.GONE);
			holder.makeSureReceiveOrder.setVisibility(View.GONE);
			holder.fa_huo.setVisibility(View.VISIBLE);
		}

		return convertView;
	}


	/**
	 * Child rows reuse views through ItemHolder, and fields are filled only when the order's
	 * commodity list is non-empty.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(baseUi).inflate(R.layout.order_child, null);
			holder = new ItemHolder();
			holder.mShopName = (TextView) convertView.findViewById(R.id.shop_name);
			holder.mSaveProductImage = (ImageView) convertView.findViewById(R.id.save_product_image);
			holder.huohao_tv = (TextView) convertView.findViewById(R.id.huohao_tv);
			holder.mProductName = (TextView) convertView.findViewById(R.id.product_name);
			holder.mColorDesc = (TextView) convertView.findViewById(R.id.color_desc);
			holder.mSizeDesc = (TextView) convertView.findViewById(R.id.size_desc);
			holder.mProductYuanPrice = (TextView) convertView.findViewById(R.id.product_yuan_price);
			holder.mProductDiscPrice = (TextView) convertView.findViewById(R.id.product_disc_price);
			holder.mNumber = (TextView) convertView.findViewById(R.id.number);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		//填充控件数据
		if (itemList.get(groupPosition).getCommodity_list() != null && itemList.get(groupPosition).getCommodity_list().size() > 0) {
			// Both prices become whole yuan by integer division, e.g. 9990 fen becomes 99.
			int oldp = itemList.get(groupPosition).getCommodity_list().get(childPosition).getCommodity().getLabeled_price_fen() / 100;
			int newp = itemList.get(groupPosition).getCommodity_list().get(childPosition).getCommodity().getRetail_price_fen() / 100;
			holder.mProductName.setText(itemList.get(groupPosition).getCommodity_list().get(childPosition).getCommodity().getName());
			holder.mProductYuanPrice.setText("￥" + String.valueOf(oldp));
			holder.mProductDiscPrice.setText("￥" + String.valueOf(newp));
			holder.huohao_tv.setText(itemList.get(groupPosition).getCommodity_list().get(childPosition).getCommodity().getVendor_id());
			// Only the first colour is shown. The empty-string branch also clears text left from a
			// recycled row.
			if (itemList.get(groupPosition).getCommodity_list().get(childPosition).getCommodity().getColors() != null && itemList.get(groupPosition).getCommodity_list().get(childPosition).getCommodity().getColors().size() >= 1)
				holder.mColorDesc.setText(itemList.get(groupPosition).getCommodity_list().get(childPosition).getCommodity().getColors().get(0));
			else
				holder.mColorDesc.setText("");
			if (itemList.get(groupPosition).getCommodity_list().get(childPosition).getCommodity().getSizes() != null && itemList.get(groupPosition).getCommodity_list().get(childPosition).getCommodity().getSizes().size() >= 1)
				holder.mSizeDesc.setText(itemList.get(groupPosition).getCommodity_list().get(childPosition).getCommodity().getSizes().get(0));
			else
				holder.mSizeDesc.setText("");
			// Stored so the child click listener can locate this commodity without a position
			// argument.
			holder.cposition = childPosition;
			holder.gposition = groupPosition;
			holder.mNumber.setText(String.valueOf(itemList.get(groupPosition).getCommodity_list().get(childPosition).getQuantity()));
			// Loads the first picture with a size query appended, or falls back to the default
			// drawable, which also replaces a recycled image.
			if (itemList.get(groupPosition).getCommodity_list().get(childPosition).getCommodity().getPictures() != null && itemList.get(groupPosition).getCommodity_list().get(childPosition).getCommodity().getPictures().size() >= 1)
				appImageLoad.showImageAsyn10(holder.mSaveProductImage, itemList.get(groupPosition).getCommodity_list().get(childPosition).getCommodity().getPictures().get(0) + "?size=200x200", R.drawable.face, baseUi);
			else
				holder.mSaveProductImage.setImageResource(R.drawable.face);
		}

		// Clicking anywhere on a child row opens the commodity's web page.
		convertView.setOnClickListener(mOnClickListenerChild);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


	/**
	 * Handles every group control; which action runs is chosen by the clicked view's id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			FastClickUtils.isFastClick(v);
			final GroupHolder groupHolder = (GroupHolder) v.getTag();
			// Captured when the click happens and used later by the dialog callbacks.
			final int po = groupHolder.position;
			View view;
			switch (v.getId()) {
				case R.id.bt_qrcode:
					//二维码扫描
					baseUi.overlay(CaptureActivity.class);
					break;
				case R.id.make_sure_delivered:
					//确认出货
					//判断快递单号是否填写
					if (groupHolder.track_number.getText().toString().length() > 1) {
						// The confirm button passes the tracking text as read at confirm time, so
						// edits made while the dialog is open are included.
						AppUtil.AlertDialog(null, baseUi, "确认发货", "请在发货后填写运单号码!", "确认发货", "取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//确定
								patchOrder(groupHolder.position, groupHolder.track_number.getText().toString());
							}
						});
					} else {
						AppUtil.toast("请填写快递单号后再试！", baseUi);

					}
					break;
				case R.id.refuse:
					//拒绝接单
					AppUtil.AlertDialog(null, baseUi, "拒绝接单", "拒绝接单前请及时联系消费者告知原因，方便消费者重新选择!", "拒绝接单", "取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A null track tells patchOrder to reject a created order.
							patchOrder(po, null);
						}
					});
					break;
				case R.id.make_sure_receive_order:
					//确认接单
					view = View.inflate(baseUi, R.layout.alert_edits, null);
					comm_total_price = (EditText) view.findViewById(R.id.comm_total_price);
					postage_price = (EditText) view.findViewById(R.id.postage_price);
					AppUtil.AlertDialog(view, baseUi, "温馨提示", "请在确认订单前联系顾客,确认收货人、电话、地址，说明具体费用（费用为0即为包邮）。顾客同意交易后再确认订单。",
							"确认订单", "取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// A non-null, empty track tells patchOrder to accept a created
									// order.
									patchOrder(po, "");
								}
							});
					break;
				case R.id.go_chat_ly:
					//拨打收货人电话
					AppUtil.doCallPhone(baseUi, itemList.get(po).getAddress().getTelephone());
					break;
			}
		}
	};

	/**
	 * Builds the commodity page address from the commodity id and passes it to WebActivity under
	 * the "downurl" key.
	 */
	private View.OnClickListener mOnClickListenerChild = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ItemHolder mholder = (ItemHolder) v.getTag();
			int gp = mholder.gposition;
			int cp = mholder.cposition;

			String download_url = "https://m.shopapp.example/commodities/" + itemList.get(gp).getCommodity_list().get(cp).getCommodity().get_id();
			Bundle bundle = new Bundle();
			bundle.putString("downurl", download_url);
			baseUi.overlay(WebActivity.class, bundle);
		}
	};

	/**
	 * Maps the order's current status to the next one. For created, a null track gives rejected,
	 * and any other value gives confirmed with fees read from the dialog. Confirmed becomes
	 * delivered, carrying track as the tracking id. Delivered returns with no request. For any
	 * other status newStatus stays null and is still sent.
	 */
	public void patchOrder(final int position, String track) {

		String token = UserSingle.getTokenNoUi(baseUi);

		//判断当前订单的状态
		String newStatus = null;
		String tracknumber = null;
		final OrderItem changeOrder = itemList.get(position);
		OrderItem newOrder = new OrderItem();
		if (changeOrder.getStatus().equals("created")) {
			if (track == null) {
				newStatus = "rejected";
			} else {
				newStatus = "confirmed";
				// If either price field is empty, the method shows a toast and returns before any
				// request is sent. Non-numeric text makes parseFloat throw NumberFormatException.
				if (postage_price.getEditableText().toString().length() < 1 || comm_total_price.getEditableText().toString().length() < 1) {
					AppUtil.toast("请填写商品总价和邮费后再试！", baseUi);
					return;
				}
				// Yuan input becomes rounded fen, e.g. postage "8.5" gives 850 and price "120"
				// gives 12000, so the total is 12850.
				newOrder.setPostage_fen(Math.round(Float.parseFloat(postage_price.getEditableText().toString()) * 100));
				newOrder.setPrice_fen(Math.round(Float.parseFloat(comm_total_price.getEditableText().toString()) * 100));
				newOrder.setTotal_fen(newOrder.getPostage_fen() + newOrder.getPrice_fen());
			}
		} else if (changeOrder.getStatus().equals("confirmed")) {
			newStatus = "delivered";
			tracknumber = track;
		} else if (changeOrder.getStatus().equals("delivered")) {
			return;
		}

		// The body comes from a fresh OrderItem, so only status, tracking id and, when accepting,
		// the three fee fields are set.
		newOrder.setStatus(newStatus);
		newOrder.setTracking_id(tracknumber);


		String json = JsonUtil.toJson(newOrder);
		// newStatus is assigned in several places, so it cannot be captured by the callback; this
		// copy can.
		final String finalStatus = newStatus;
		// If-Match carries the order's etag, so under HTTP conditional rules the update applies
		// only if the order has not changed since it was loaded.
		OkHttpUtils
				.patch()
				.url("https://standby.shopapp.example/api/v1/orders/" + changeOrder.get_id())
				.addHeader("Authorization", "Bearer " + token)
				.addHeader("Content-type", "application/json")
				.addHeader("If-Match", changeOrder.get_etag())
				.requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
				.buildRequest()
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						// On failure only a toast is shown; the list and the order are left
						// unchanged.
						AppUtil.toast("订单编辑失败", baseUi.getContext());
					}

					@Override
					public void onResponse(String response) {
						AppUtil.toast("订单编辑成功", baseUi.getContext());
						// The updated order leaves this list whatever its new status. Subscribers
						// get the "patchorder" marker with the new status, and the list then
						// redraws.
						itemList.remove(changeOrder);
						hashMap.put("patchorder", "patchorder");
						hashMap.put("status", finalStatus);
						EventBus.getDefault().post(hashMap);
						notifyDataSetChanged();
					}
				});


	}

	/**
	 * Per-row view cache for a group, plus the group position that the click listener needs.
	 */
	class GroupHolder {
		public int position;
		public TextView address_shouhuo_name;
		public TextView address_phone;
		public TextView address_tv;
		public TextView mKuaidiDanhao;
		public TextView total_youfei_comm;
		public TextView baoyou_price;
		public Button make_sure_delivered;
		public Button bt_qrcode;
		public EditText track_number;
		public TextView shop_name;
		public TextView create_time_tv;
		public TextView refuse;
		public TextView makeSureReceiveOrder;
		public LinearLayout go_chat_ly;
		public LinearLayout fa_huo;
	}

	/**
	 * Per-row view cache for a child, plus the group and child positions used to find the
	 * commodity on click.
	 */
	class ItemHolder {
		public TextView mShopName;
		public ImageView mSaveProductImage;
		public TextView huohao_tv;
		public TextView mProductName;
		public TextView mColorDesc;
		public TextView mSizeDesc;
		public TextView mProductYuanPrice;
		public TextView mProductDiscPrice;
		public TextView mNumber;
		int cposition;
		int gposition;
	}

}
