package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for AMap's location result: a fix with its city, or an error code (0 means a fix).
 */
public class AMapLocation extends Location {
    private final String city;
    private final int errorCode;
    private final String errorInfo;

    AMapLocation(String city, int errorCode, String errorInfo) {
        super("amap");
        this.city = city;
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public String getCity() {
        return city;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
