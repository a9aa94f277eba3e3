/*
 * Describes one staff member: ids and etag, store, an optional user account, alias, mobile, avatar
 * and sharing counts. Setters cover the fields the app writes, while user_id and both counts are
 * read-only here.
 */
package com.ellevex.shop.model;

import com.app.demos.base.BaseModel;

/**
 * A staff member of a shop. Every field stays null until set, so a new StaffOne is a POST or
 * PATCH body holding only what was set.
 */
public class StaffOne extends BaseModel {

	private String _id;
	private String _etag;
	private String store_id;
	/**
	 * The staff member's user account, when there is one.
	 */
	private String user_id;
	private String alias_name;
	private String mobile;
	private String avatar_uri;
	/**
	 * The counts are boxed, so an unset count stays null and is left out of a body. The int
	 * getters turn null into 0, so callers can't tell an absent count from zero.
	 */
	private Integer sharing_count;
	private Integer sharing_count_today;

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

	public String getStore_id() {
		return store_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getAlias_name() {
		return alias_name;
	}

	public void setAlias_name(String alias_name) {
		this.alias_name = alias_name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAvatar_uri() {
		return avatar_uri;
	}

	public void setAvatar_uri(String avatar_uri) {
		this.avatar_uri = avatar_uri;
	}

	/**
	 * Shares so far; 0 when the backend gave no count.
	 */
	public int getSharing_count() {
		return sharing_count == null ? 0 : sharing_count;
	}

	/**
	 * Shares today; 0 when the backend gave no count.
	 */
	public int getSharing_count_today() {
		return sharing_count_today == null ? 0 : sharing_count_today;
	}
}
