// Stands in for the map SDK's place search (AMap services): one place found, read from
// /amap/places.json (name, address, city, latitude and longitude in degrees).
package com.amap.api.services.poisearch;

public class PoiItem {

    private String title;
    private String snippet;
    private String city;
    private double latitude;
    private double longitude;

    /** The place's name. */
    public String getTitle() {
        return title;
    }

    /** The place's address. */
    public String getSnippet() {
        return snippet;
    }

    public String getCityName() {
        return city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
