/*
 * Entity for one DISCUSS row: a review reference tied to a store, with the item id, item name,
 * promotion id and last update time held as strings. The store id is the primary key, so the table
 * keeps at most one row per store.
 */
package com.app.demos.sqlite;

/**
 * @类说明：Discuss
 */
public class Discuss {

	//店铺id 主键
	private String store_id;
	
	//点评id 
	private String discuss_id;
	//商品id 
	private String item_id;
	//商品名称 
	private String item_name;
	//promotion_id
	private String promotion_id;
	//最新更新时间
	private String last_update;
	

	public Discuss() {
	}
	
	public Discuss(String store_id) {
		this.store_id = store_id;
	}

	/**
	 * Argument order matches the DISCUSS column order, which DiscussDao.readEntity relies on.
	 * item_name and promotion_id may be null; the other values fill NOT NULL columns.
	 */
	public Discuss(String store_id, String discuss_id, String item_id,
			String item_name, String promotion_id, String last_update) {
		this.store_id = store_id;
		this.discuss_id = discuss_id;
		this.item_id = item_id;
		this.item_name = item_name;
		this.promotion_id = promotion_id;
		this.last_update = last_update;
	}


	public String getStore_id() {
		return store_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

	public String getDiscuss_id() {
		return discuss_id;
	}

	public void setDiscuss_id(String discuss_id) {
		this.discuss_id = discuss_id;
	}

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public String getPromotion_id() {
		return promotion_id;
	}

	public void setPromotion_id(String promotion_id) {
		this.promotion_id = promotion_id;
	}

	public String getLast_update() {
		return last_update;
	}

	public void setLast_update(String last_update) {
		this.last_update = last_update;
	}

	
}
