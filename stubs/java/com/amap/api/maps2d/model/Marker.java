// Stand-in for the AMap 2D map library (com.amap.api.maps2d): a marked place (name, address
// text, position); the place search hands the chosen one to the app.
package com.amap.api.maps2d.model;

public class Marker {

    private final String title;
    private final String snippet;
    private final LatLng position;

    public Marker(String title, String snippet, LatLng position) {
        this.title = title;
        this.snippet = snippet;
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLng getPosition() {
        return position;
    }
}
