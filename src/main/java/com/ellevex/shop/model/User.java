/*
 * Carries the logged-in user's id, mobile, nickname and avatar URI, all plain strings with getters
 * and setters. UserBean nests one of these together with its token.
 */
package com.ellevex.shop.model;

import java.io.Serializable;

/**
 * The logged-in user. Every field stays null until set, so a new User holding one field is a
 * PATCH body that changes only that field.
 */
public class User implements Serializable {

	private String _id;

	private String mobile;

	private String nickname;

	private String avatar_uri;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar_uri() {
		return avatar_uri;
	}

	public void setAvatar_uri(String avatar_uri) {
		this.avatar_uri = avatar_uri;
	}
}
