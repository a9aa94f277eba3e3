/*
 * A serializable holder with a single read-only picture URL field.
 */
package com.ellevex.shop.model;

import java.io.Serializable;

/**
 * One banner; only its picture URL is shown.
 */
public class BannerOne implements Serializable {

	private String picture;

	public String getPicture() {
		return picture;
	}
}
