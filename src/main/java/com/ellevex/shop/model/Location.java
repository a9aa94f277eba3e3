/*
 * Holds one GeoJSON point as a list of doubles, where index 0 is the longitude and index 1 the
 * latitude. Only type has a setter.
 */
package com.ellevex.shop.model;

import java.io.Serializable;
import java.util.List;

/**
 * A GeoJSON point: type "Point", coordinates longitude first, then latitude.
 */
public class Location implements Serializable {

	/**
	 * Meant to hold two entries, but the constructor stores the given list as is, without checking
	 * its size.
	 */
	private List<Double> coordinates;

	private String type;

	public Location() {
	}

	public Location(List<Double> coordinates, String type) {
		this.coordinates = coordinates;
		this.type = type;
	}

	public List<Double> getCoordinates() {
		return coordinates;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
