package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

/**
 * Stand-in for AMap's camera moves (see CameraUpdate).
 */
public class CameraUpdateFactory {
    public static CameraUpdate changeLatLng(LatLng latLng) {
        return new CameraUpdate();
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate();
    }
}
