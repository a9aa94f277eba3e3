/*
 * Holds a list of StaffOne entries with Links and Meta objects through getter and setter pairs, on
 * top of BaseModel.
 */
package com.ellevex.shop.model;

import com.app.demos.base.BaseModel;

import java.util.ArrayList;

public class StaffsBean extends BaseModel{
	 /**
	  * Private, unlike _links and _meta, so the list is reached only through get_items and
	  * set_items.
	  */
	 private ArrayList<StaffOne> _items;

	Links _links;

	Meta _meta;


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

	public ArrayList<StaffOne> get_items() {
		return _items;
	}

	public void set_items(ArrayList<StaffOne> _items) {
		this._items = _items;
	}
}
