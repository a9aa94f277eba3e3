/*
 * Entity for one STORE row: a text id as primary key and the store kept whole as a JSON string,
 * read and written by StoreDao.
 */
package com.app.demos.sqlite;

/**
 * @类说明：Store
 */
public class Store {

	private String _id;
	private String storejson;

	public Store() {
	}
	
	public Store(String _id) {
		this._id = _id;
	}

	public Store(String _id,String storejson) {
		super();
		this._id = _id;
		this.storejson = storejson;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getStorejson() {
		return storejson;
	}

	public void setStorejson(String storejson) {
		this.storejson = storejson;
	}

}
