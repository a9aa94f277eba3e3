/*
 * Represents one order as read from the backend and written back to it. It holds the id and etag,
 * the store, the status, the address, the commodity lines and the amounts in fen. Setters cover
 * the fields the app writes, while comment and commodity_list have getters only. CommodityLine
 * pairs a CommodtyBean with its quantity.
 */
package com.ellevex.shop.model;

import com.app.demos.base.BaseModel;

import java.util.List;

/**
 * An order to the shop. Amounts are in fen. Status runs created -> confirmed (or rejected) ->
 * delivered -> completed. Every field stays null until set, so a new OrderItem holding a few
 * fields is a PATCH body or a where filter naming only those.
 */
public class OrderItem extends BaseModel {

	private String _id;
	private String _etag;
	private String created_at;
	private String store_id;
	private String status;
	/**
	 * The customer's remark.
	 */
	private String comment;
	private AddressBean.AddressOne address;
	/**
	 * Has no setter and stays null until filled, so callers must check it before iterating.
	 */
	private List<CommodityLine> commodity_list;
	/**
	 * The amounts are boxed, so an unset amount stays null and is left out of a partial body.
	 * Because they are in fen, 1234 means 12.34 yuan.
	 */
	private Integer price_fen;
	private Integer postage_fen;
	private Integer total_fen;
	private String tracking_id;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String get_etag() {
		return _etag;
	}

	public void set_etag(String _etag) {
		this._etag = _etag;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getStore_id() {
		return store_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getComment() {
		return comment;
	}

	public AddressBean.AddressOne getAddress() {
		return address;
	}

	public void setAddress(AddressBean.AddressOne address) {
		this.address = address;
	}

	public List<CommodityLine> getCommodity_list() {
		return commodity_list;
	}

	public Integer getPrice_fen() {
		return price_fen;
	}

	public void setPrice_fen(Integer price_fen) {
		this.price_fen = price_fen;
	}

	public Integer getPostage_fen() {
		return postage_fen;
	}

	public void setPostage_fen(Integer postage_fen) {
		this.postage_fen = postage_fen;
	}

	public Integer getTotal_fen() {
		return total_fen;
	}

	public void setTotal_fen(Integer total_fen) {
		this.total_fen = total_fen;
	}

	public String getTracking_id() {
		return tracking_id;
	}

	public void setTracking_id(String tracking_id) {
		this.tracking_id = tracking_id;
	}

	/**
	 * One line of an order: the commodity and how many.
	 */
	public static class CommodityLine extends BaseModel {

		private CommodtyBean commodity;
		/**
		 * Boxed, so this may be null, and unboxing it into an int throws in that case.
		 */
		private Integer quantity;

		public CommodtyBean getCommodity() {
			return commodity;
		}

		public Integer getQuantity() {
			return quantity;
		}
	}
}
