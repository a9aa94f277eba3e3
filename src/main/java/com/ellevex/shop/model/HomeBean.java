/*
 * Carries a list of ShopBean entries with Links and Meta objects through getter and setter pairs;
 * unlike BannerBean it extends BaseModel and types its list as ArrayList.
 */
package com.ellevex.shop.model;

import com.app.demos.base.BaseModel;

import java.util.ArrayList;

public class HomeBean extends BaseModel{
	ArrayList<ShopBean> _items;

	Links _links;

	Meta _meta;

	public ArrayList<ShopBean> get_items() {
		return _items;
	}

	public void set_items(ArrayList<ShopBean> _items) {
		this._items = _items;
	}

	public Links get_links() {
		return _links;
	}

	public void set_links(Links _links) {
		this._links = _links;
	}

	public Meta get_meta() {
		return _meta;
	}

	public void set_meta(Meta _meta) {
		this._meta = _meta;
	}
}
