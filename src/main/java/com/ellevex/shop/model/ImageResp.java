/*
 * Holds a response of CommodtyBean items, Links and Meta objects, and status, etag and uri
 * strings, each with its own getter and setter; like BannerBean, it does not extend BaseModel.
 */
package com.ellevex.shop.model;

import java.util.List;

public class ImageResp {
	Links _links;
	Meta _meta;

	/**
	 * Private, unlike the package-visible _links and _meta, so even classes in this package reach
	 * the items only through the accessors.
	 */
	private List<CommodtyBean> _items;
	private String _etag;
	private String uri;
	private String _status;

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

	public void set_items(List<CommodtyBean> _items) {
		this._items = _items;
	}

	public List<CommodtyBean> get_items() {
		return _items;
	}

	public void set_status(String _status) {
		this._status = _status;
	}

	public String get_status() {
		return _status;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	public String get_etag() {
		return _etag;
	}

	public void set_etag(String _etag) {
		this._etag = _etag;
	}
}
