/*
 * A page wrapper whose _items list holds DelOneItem entries. One class serves two responses, so on
 * any item only the fields its response carries are filled and the rest stay null.
 */
package com.ellevex.shop.model;

import com.app.demos.base.BaseModel;

import java.util.List;

/**
 * One page of the delivery server's couriers (/deliveries) or delivered parcels
 * (/my_deliveried).
 */
public class ChooseDelBean extends BaseModel {

	List<DelOneItem> _items;

	public List<DelOneItem> get_items() {
		return _items;
	}

	/**
	 * A courier (name and picture) or a delivered parcel (shop, count, fee, time, commodity,
	 * colour, receiver).
	 */
	public static class DelOneItem extends BaseModel {

		/**
		 * delivery_name and delivery_pic are the courier fields; the remaining fields describe a
		 * delivered parcel.
		 */
		private String delivery_name;
		private String delivery_pic;
		private String store_name;
		/**
		 * The count is kept as text, not as a number.
		 */
		private String delivery_count;
		/**
		 * Boxed, so it is null when absent, and unboxing it directly would throw a
		 * NullPointerException.
		 */
		private Double delivery_fee;
		private String delivery_time;
		private String vender_id;
		private String commo_name;
		private String color_name;
		private String receiver_name;
		private String receiver_phone;

		public String getDelivery_name() {
			return delivery_name;
		}

		public String getDelivery_pic() {
			return delivery_pic;
		}

		public String getStore_name() {
			return store_name;
		}

		public String getDelivery_count() {
			return delivery_count;
		}

		public Double getDelivery_fee() {
			return delivery_fee;
		}

		public String getDelivery_time() {
			return delivery_time;
		}

		public String getVender_id() {
			return vender_id;
		}

		public String getCommo_name() {
			return commo_name;
		}

		public String getColor_name() {
			return color_name;
		}

		public String getReceiver_name() {
			return receiver_name;
		}

		public String getReceiver_phone() {
			return receiver_phone;
		}
	}
}
