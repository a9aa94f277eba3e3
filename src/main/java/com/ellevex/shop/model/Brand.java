/*
 * A serializable logo URL and brand name, both given at construction; afterwards only the name can
 * be replaced, through setText.
 */
package com.ellevex.shop.model;

import java.io.Serializable;

/**
 * A shop's brand: the logo picture's URL and the brand name.
 */
public class Brand implements Serializable {

	private String logo;

	private String text;

	public Brand() {
	}

	public Brand(String logo, String text) {
		this.logo = logo;
		this.text = text;
	}

	public String getLogo() {
		return logo;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
