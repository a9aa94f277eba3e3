/*
 * Pairs the User with its token. Both start null and are set through the setters or by reflection.
 */
package com.ellevex.shop.model;

import java.io.Serializable;

/**
 * The login: the user and the bearer token (kept as SP "userjson").
 */
public class UserBean implements Serializable {

	private User user;

	private String token;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
