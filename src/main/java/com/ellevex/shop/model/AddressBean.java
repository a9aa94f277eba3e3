/*
 * A page wrapper whose _items list carries AddressOne entries. AddressOne also serves as a request
 * body, and getPrimary turns its nullable flag into a plain boolean.
 */
package com.ellevex.shop.model;

import com.app.demos.base.BaseModel;

import java.util.List;

/**
 * One page of the user's delivery addresses.
 */
public class AddressBean extends BaseModel {

	List<AddressOne> _items;

	public List<AddressOne> get_items() {
		return _items;
	}

	/**
	 * One delivery address. Every field stays null until set, so a new AddressOne is a POST or
	 * PATCH body holding only what was set.
	 */
	public static class AddressOne extends BaseModel {

		/**
		 * user_id has only a getter, so it can be read but never put into a body built here.
		 */
		private String _id;
		private String _etag;
		private String user_id;
		private String recipient;
		private String telephone;
		private String address;
		/**
		 * The user's default address.
		 */
		private Boolean primary;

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

		public String getUser_id() {
			return user_id;
		}

		public String getRecipient() {
			return recipient;
		}

		public void setRecipient(String recipient) {
			this.recipient = recipient;
		}

		public String getTelephone() {
			return telephone;
		}

		public void setTelephone(String telephone) {
			this.telephone = telephone;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		/**
		 * False when the backend gave no flag.
		 */
		public boolean getPrimary() {
			// A null flag reads as false, so a stored false and a missing flag look the same to
			// callers.
			return primary != null && primary;
		}

		public void setPrimary(Boolean primary) {
			this.primary = primary;
		}
	}
}
