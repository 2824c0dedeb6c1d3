package com.amap.api.maps2d.model;

/**
 * Stand-in for AMap's marker description. The stand-in map has no coordinates to place a marker
 * by, so only the title is kept.
 */
public final class MarkerOptions {
    private String title;

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }
}
