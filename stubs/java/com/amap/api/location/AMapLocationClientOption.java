package com.amap.api.location;

/**
 * Stand-in for AMap's location options. The stand-in client has a single way of locating, so the
 * mode is accepted and not used.
 */
public class AMapLocationClientOption {
    public void setLocationMode(AMapLocationMode mode) {
    }

    public enum AMapLocationMode {
        Hight_Accuracy
    }
}
