/*
 * Holds a promotion's start and end texts; the no-argument constructor leaves both null, and the
 * other sets both at once.
 */
package com.ellevex.shop.model;

import java.io.Serializable;

/**
 * A promotion's time span; both ends are UTC texts like 2017-03-01T00:00:00Z.
 */
public class Duration implements Serializable {

	private String from;

	private String to;

	public Duration() {
	}

	public Duration(String from, String to) {
		this.from = from;
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}
}
