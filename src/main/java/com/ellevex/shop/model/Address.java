/*
 * A serializable pair of a map Location and the address text; after construction only the text can
 * change.
 */
package com.ellevex.shop.model;

import java.io.Serializable;

/**
 * A shop's address: where it is on the map and the address text.
 */
public class Address implements Serializable {

	private Location location;

	private String text;

	public Address() {
	}

	public Address(Location location, String text) {
		this.location = location;
		this.text = text;
	}

	public Location getLocation() {
		return location;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
