/*
 * Holds a shop's opening and closing time texts; the empty constructor leaves both null, and there
 * are no setters.
 */
package com.ellevex.shop.model;

import java.io.Serializable;

/**
 * A shop's opening hours, texts like 10:00:00.
 */
public class TradingHours implements Serializable {

	private String from;

	private String to;

	public TradingHours() {
	}

	public TradingHours(String from, String to) {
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
