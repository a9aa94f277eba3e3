/*
 * Entity for one row of USER_INFO: a text key and the user's JSON, read and written field by field
 * by UserInfoDao.
 */
package com.app.demos.sqlite;

/**
 * @类说明：UserInfo
 */
public class UserInfo {

	/**
	 * Primary key; it must be non-null when saved, because UserInfoDao binds it as a string.
	 */
	private String _id;
	/**
	 * Raw JSON text of the user; UserInfoDao binds it into a NOT NULL column, so it must be set
	 * before saving.
	 */
	private String userjson;

	public UserInfo() {
	}

	public UserInfo(String _id) {
		this._id = _id;
	}

	public UserInfo(String _id,String userjson) {
		super();
		this._id = _id;
		this.userjson = userjson;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getUserjson() {
		return userjson;
	}

	public void setUserjson(String userjson) {
		this.userjson = userjson;
	}

}
