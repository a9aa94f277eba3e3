/*
 * Holds one response made of a list of BannerOne entries together with Links and Meta objects,
 * each exposed through a plain getter and setter pair.
 */
package com.ellevex.shop.model;

import java.util.List;

public class BannerBean {

	List<BannerOne> _items;

	Links _links;

	Meta _meta;

	public List<BannerOne> get_items() {
		return _items;
	}

	public void set_items(List<BannerOne> _items) {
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
