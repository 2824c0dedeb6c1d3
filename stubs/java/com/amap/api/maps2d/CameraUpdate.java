package com.amap.api.maps2d;

/**
 * Stand-in for AMap's camera move; the stand-in map has no camera, so it carries nothing.
 */
public final class CameraUpdate {
    CameraUpdate() {
    }
}
