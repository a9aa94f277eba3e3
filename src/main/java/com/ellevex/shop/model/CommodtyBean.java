/*
 * A commodity record that is read whole and also built in part as an update body. Every field is a
 * boxed value or a list left null until set, and each getter returns the field as stored, lists
 * included.
 */
package com.ellevex.shop.model;

import com.app.demos.base.BaseModel;

import java.util.List;

/**
 * A commodity (commodities_v2). Prices are in fen. Every field stays null until set, so a new
 * CommodtyBean holding a few fields is a PATCH body that changes only those.
 */
public class CommodtyBean extends BaseModel {

	private String _id;
	private String _etag;
	private String store_id;
	private String name;
	/**
	 * The shop's own article number (货号).
	 */
	private String vendor_id;
	/**
	 * category, tags, colors and sizes are plain strings, with no checking here.
	 */
	private String category;
	private String description;
	/**
	 * Both prices are whole fen, so 12.50 yuan is 1250. Null means not set, which is different
	 * from a price of 0.
	 */
	private Integer labeled_price_fen;
	private Integer retail_price_fen;
	/**
	 * The setters store the caller's list itself, so later changes to that list show through this
	 * object.
	 */
	private List<String> tags;
	private List<String> colors;
	private List<String> sizes;
	/**
	 * Picture URLs; the first is the cover.
	 */
	private List<String> pictures;
	private String share_link;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVendor_id() {
		return vendor_id;
	}

	public void setVendor_id(String vendor_id) {
		this.vendor_id = vendor_id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getLabeled_price_fen() {
		return labeled_price_fen;
	}

	public void setLabeled_price_fen(Integer labeled_price_fen) {
		this.labeled_price_fen = labeled_price_fen;
	}

	public Integer getRetail_price_fen() {
		return retail_price_fen;
	}

	public void setRetail_price_fen(Integer retail_price_fen) {
		this.retail_price_fen = retail_price_fen;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public List<String> getColors() {
		return colors;
	}

	public void setColors(List<String> colors) {
		this.colors = colors;
	}

	public List<String> getSizes() {
		return sizes;
	}

	public void setSizes(List<String> sizes) {
		this.sizes = sizes;
	}

	public List<String> getPictures() {
		return pictures;
	}

	public void setPictures(List<String> pictures) {
		this.pictures = pictures;
	}

	public String getShare_link() {
		return share_link;
	}

	public void setShare_link(String share_link) {
		this.share_link = share_link;
	}
}
