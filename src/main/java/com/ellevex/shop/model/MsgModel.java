/*
 * Reads the store id, item id and item name from a chat message's extra. It has no setters or
 * constructor, so only reflection, such as a JSON mapper uses, can fill it.
 */
package com.ellevex.shop.model;

/**
 * The extra of a commodity card chat message: {"store_id", "item_id", "item_name"}, all strings.
 */
public class MsgModel {

	private String store_id;

	private String item_id;

	private String item_name;

	public String getStore_id() {
		return store_id;
	}

	public String getItem_id() {
		return item_id;
	}

	public String getItem_name() {
		return item_name;
	}
}
