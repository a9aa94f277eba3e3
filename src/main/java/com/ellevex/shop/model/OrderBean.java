/*
 * Wraps a list of OrderItem entries plus Links and Meta objects in getter and setter pairs, on top
 * of BaseModel.
 */
package com.ellevex.shop.model;

import com.app.demos.base.BaseModel;

import java.util.List;

public class OrderBean extends BaseModel{

	List<OrderItem> _items;

	Links _links;

	Meta _meta;

	public List<OrderItem> get_items() {
		return _items;
	}

	public void set_items(List<OrderItem> _items) {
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
