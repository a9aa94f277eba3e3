/*
 * Entity for one COMMODITY row: a text id as primary key and the commodity stored whole as a JSON
 * string, which CommodityDao reads and writes.
 */
package com.app.demos.sqlite;

/**
 * @类说明：Commodity
 */
public class Commodity {

	private String _id;
	private String commodityjson;

	public Commodity() {
	}
	
	public Commodity(String _id) {
		this._id = _id;
	}

	public Commodity(String _id,String commodityjson) {
		super();
		this._id = _id;
		this.commodityjson = commodityjson;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getCommodityjson() {
		return commodityjson;
	}

	public void setCommodityjson(String commodityjson) {
		this.commodityjson = commodityjson;
	}

}
