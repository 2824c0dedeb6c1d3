package com.amap.api.maps2d.model;

/**
 * Stand-in for AMap's coordinate pair. The stand-in map places nothing by coordinates, so they are
 * not kept.
 */
public final class LatLng {
    public LatLng(double latitude, double longitude) {
    }
}
